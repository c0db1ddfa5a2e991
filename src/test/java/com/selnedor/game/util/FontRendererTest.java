package com.selnedor.game.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.selnedor.game.Launch;
import com.selnedor.game.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontRendererTest {
	@Test
	public void rendersTextIntoA8R8G8B8BuffersWithTheChosenTypeface() {
		LauncherActivity a = Launch.start().get();
		ImageBuffer score = a.renderA8R8G8B8Text("Score", 1f, 0, false);
		ImageBuffer over = a.renderA8R8G8B8Text("Game over", 2f, 0, false);
		ImageBuffer column = a.renderA8R8G8B8Text("Game", 2f, 0, true);
		for (ImageBuffer b : new ImageBuffer[] { score, over, column }) {
			assertEquals(ImageBuffer.FORMAT_A8R8G8B8, b.format);
			assertEquals(b.width * b.height * 4, b.data.length);
		}
		assertFalse(Arrays.equals(score.data, over.data));
		assertTrue(over.width > score.width && over.height == 2 * score.height);
		assertTrue(column.width < over.width && column.height == 4 * over.height);
		assertNull(a.renderA8R8G8B8Text("", 1f, 0, false).data); // nothing to draw

		assertEquals(new Paint().hasGlyph("\u0416"), a.canRenderSymbol('\u0416'));
		assertNotNull(a.enumSysFontNames());
		a.initRenderTypeface("serif");
		Paint paint = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "m_fontRenderer"), "m_paint");
		Typeface face = paint.getTypeface();
		assertEquals("serif", shadowOf(face).getFontDescription().getFamilyName());
	}
}
