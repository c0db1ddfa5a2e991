/*
 * Loads native ads through AdFiles, binds each with registerView on a layout holding a
 * NativeAdView, and reads the ad's private binder field to check its state, viewability and
 * visible cards. Three tests cover a three-card ad, a video ad, and a plain image loaded with
 * auto-loading off. Each test checks that unregisterView takes back what binding added.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.target.interstitial.views.NativeViewBinder;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.views.CardSliderView;
import com.my.target.nativeads.views.NativeAdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.my.target.AdFiles.find;
import static com.my.target.AdFiles.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** NativeAd.registerView binds a layout holding a NativeAdView through NativeViewBinder: cards, a video, a plain image. */
@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
	@Rule
	public AdFiles ads = new AdFiles();

	/**
	 * Replaced by every bind call; the tests read the image, play button and card list from it.
	 */
	private NativeAdView adView;

	private NativeViewBinder bind(NativeAd ad) {
		FrameLayout root = new FrameLayout(ads.host);
		adView = new NativeAdView(ads.host);
		// -1 is MATCH_PARENT, so the ad view fills the root in both directions.
		root.addView(adView, -1, -1);
		ads.host.setContentView(root);
		ad.registerView(root);
		// Runs the tasks that binding posted, so the asserts see finished views.
		idle(0);
		// The binder is private, so it is read by reflection; its type comes from the method's
		// return type.
		return ReflectionHelpers.getField(ad, "binder");
	}

	private Bitmap image() {
		return ((BitmapDrawable) adView.getImageView().getDrawable()).getBitmap();
	}

	@Test
	public void cards() throws Exception {
		ads.write(5, "{'url': 'https://example.com/a', 'cards': [{'title': 'A'}, {'title': 'B'}, {'title': 'C'}]}");
		NativeAd ad = ads.nativeAd(5, true);
		NativeViewBinder binder = bind(ad);
		assertEquals(3, binder.getState());
		assertEquals(1, binder.getViewability());
		// Of the three cards, 0 and 1 count as visible.
		assertArrayEquals(new int[]{0, 1}, binder.getVisibleCardNumbers());
		CardListView cards = find(adView, CardListView.class);
		((ViewGroup) cards.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("[load, click]", ads.heard.toString());
		// Unregistering hides the card list and sets viewability to -1.
		ad.unregisterView();
		assertEquals(View.GONE, cards.getVisibility());
		assertEquals(-1, binder.getViewability());

		// A layout with its own slider, then the ad view again: its list is set up once more.
		binder.registerView(new CardSliderView(ads.host), null);
		binder.unregisterViews();
		binder.registerView((View) adView.getParent(), null);
		idle(0);
		assertEquals(View.VISIBLE, cards.getVisibility());
		assertArrayEquals(new int[]{0, 1}, binder.getVisibleCardNumbers());
	}

	@Test
	public void video() throws Exception {
		ads.file("v.mp4", 1, 1);
		ads.write(6, "{'video': {'file': 'v.mp4', 'width': 160, 'height': 90, 'duration': 2}}");
		NativeAd ad = ads.nativeAd(6, true);
		NativeViewBinder binder = bind(ad);
		assertEquals(1, binder.getState());
		assertEquals(View.GONE, adView.getProgressBarView().getVisibility());
		// A click on the video surface counts as the ad click.
		find(adView, TextureView.class).performClick();
		// Stopping playback shows the play button, and a click on it hides the button again.
		binder.setPlaybackActive(false);
		idle(0);
		assertEquals(View.VISIBLE, adView.getPlayButtonView().getVisibility());
		adView.getPlayButtonView().performClick();
		idle(0);
		assertEquals(View.GONE, adView.getPlayButtonView().getVisibility());
		assertEquals("[load, click]", ads.heard.toString());
		ad.unregisterView();
		// Unregistering removes the video surface from the ad view.
		assertNull(find(adView, TextureView.class));
	}

	@Test
	public void plainImageLoadsOffTheMainThread() throws Exception {
		ads.file("i.png", 120, 60);
		ads.write(7, "{'url': 'https://example.com/a', 'image': {'file': 'i.png'}}");
		NativeAd ad = ads.nativeAd(7, false);
		NativeViewBinder binder = bind(ad);
		assertEquals(0, binder.getState());
		// Auto-loading is off, yet the image still arrives later on another thread, so waitFor
		// polls for it.
		AdFiles.waitFor(() -> image() != null);
		assertEquals(120, image().getWidth());
		adView.performClick();
		assertEquals("[load, click]", ads.heard.toString());
		assertEquals(1, binder.getViewability());
		ad.unregisterView();
		// Unregistering removes the click listener and clears the image.
		assertFalse(adView.hasOnClickListeners());
		assertNull(image());
	}
}
