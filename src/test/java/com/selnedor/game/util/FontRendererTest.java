package com.selnedor.game.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.*;

/** Legacy graphics draw no text, so this class draws natively; it keeps clear of the engine's classes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontRendererTest {
	/** Whether a pixel of rows from (inclusive) to (exclusive) has alpha. */
	private static boolean inked(ImageBuffer b, int from, int to) {
		// Starts at the fourth byte of row from's first pixel and steps 4 bytes per pixel; for
		// width 10 and rows 1 to 2, i runs 43, 47, ... 79.
		for (int i = from * b.width * 4 + 3; i < to * b.width * 4; i += 4)
			if (b.data[i] != 0)
				return true;
		return false;
	}

	@Test
	public void rendersTextIntoA8R8G8B8BuffersWithTheChosenTypeface() {
		FontRenderer renderer = new FontRenderer();
		ImageBuffer score = renderer.renderA8R8G8B8Text("Score", 1f, 0, false);
		ImageBuffer over = renderer.renderA8R8G8B8Text("Game over", 2f, 0, false);
		// The last argument stacks the characters one under another.
		ImageBuffer column = renderer.renderA8R8G8B8Text("Game", 2f, 0, true);
		for (ImageBuffer b : new ImageBuffer[] { score, over, column }) {
			assertEquals(ImageBuffer.FORMAT_A8R8G8B8, b.format);
			assertEquals(b.width * b.height * 4, b.data.length);
		}
		assertTrue(inked(score, 0, score.height) && inked(over, 0, over.height));
		// Scale 2 gives exactly twice the height of scale 1.
		assertTrue(over.width > score.width && over.height == 2 * score.height);
		// Four stacked characters: four rows high and narrower than the row of text.
		assertTrue(column.width < over.width && column.height == 4 * over.height);
		for (int i = 0; i < 4; i++) // one character under the other
			assertTrue(inked(column, i * over.height, (i + 1) * over.height));
		assertNull(renderer.renderA8R8G8B8Text("", 1f, 0, false).data); // nothing to draw

		assertTrue(renderer.hasSymbol('A'));
		assertFalse(renderer.hasSymbol('\uFFFF'));
		renderer.initTypeface("serif");
		// The switched typeface must change the rendered pixels.
		assertFalse(Arrays.equals(score.data, renderer.renderA8R8G8B8Text("Score", 1f, 0, false).data));
	}
}
