/*
 * Drives InterstitialAd through AdFiles with two promos, and shows each one twice: first in
 * MyTargetActivity, then through showDialog on the same loaded ad. Each time it checks the order
 * of listener events, the stat and tracking requests that reach the local server, and which views
 * appear. The image test clicks the image and closes the dialog. The video test checks the delayed
 * close button, pausing with the activity, the mute toggle, a card click and completion.
 */
package com.my.target;

import android.app.Dialog;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.my.target.AdFiles.find;
import static com.my.target.AdFiles.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image and video promos from InterstitialAd, fullscreen in MyTargetActivity and embedded in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAdTest {
	@Rule
	public AdFiles ads = new AdFiles();

	@Test
	public void imagePromoClicksAndCloses() throws Exception {
		ads.file("i.png", 300, 200);
		// 'url' is the page the click opens, and trackingLink is the local address the click is
		// reported to; the playbackStarted stat must arrive once the ad is shown.
		ads.write(1, "{'url': 'https://example.com/a', 'trackingLink': '" + ads.url("/track") + "', 'ageRestrictions': '16+', "
				+ "'image': {'file': 'i.png'}, 'stats': [{'type': 'playbackStarted', 'url': '" + ads.url("/start") + "'}]}");
		InterstitialAd ad = ads.interstitial(1);
		ad.show();
		ActivityController<MyTargetActivity> shown = ads.shown();
		assertEquals("[load, display]", ads.heard.toString());
		ads.hit("/start");
		PromoView view = find(shown.get().getWindow().getDecorView(), PromoView.class);
		// The age rating is the first TextView found under PromoView.
		assertEquals("16+", find(view, TextView.class).getText().toString());
		view.getImageView().performClick();
		// An image click opens the ad's url and finishes the activity, but "dismiss" is heard only
		// once the lifecycle is driven through destroy.
		assertEquals("https://example.com/a", shadowOf(shown.get()).getNextStartedActivity().getDataString());
		ads.hit("/track");
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();
		assertEquals("[load, display, click, dismiss]", ads.heard.toString());

		// Clearing heard lets the dialog's events be checked on their own, with the same ad object
		// shown a second time.
		ads.heard.clear();
		ad.showDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), PromoView.class).getCloseButton().performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[display, dismiss]", ads.heard.toString());
	}

	@Test
	public void videoPromoPlaysToTheEnd() throws Exception {
		ads.file("v.mp4", 1, 1);
		// closeDelay 1 with a 3 s video: the close button starts out GONE and is visible after
		// 1100 ms of idling, when the first TextView reads "2".
		ads.write(2, "{'kind': 'video', 'closeDelay': 1, 'video': {'file': 'v.mp4', 'duration': 3}, "
				+ "'cards': [{'url': 'https://example.com/card'}], 'stats': [{'type': 'click', 'url': '" + ads.url("/click")
				+ "'}, {'type': 'impression', 'url': '" + ads.url("/impression") + "'}]}");
		InterstitialAd ad = ads.interstitial(2);
		assertTrue(ad.isVideoAd());
		ad.show();
		ActivityController<MyTargetActivity> shown = ads.shown();
		View root = shown.get().getWindow().getDecorView();
		ads.hit("/impression");
		View close = find(root, IconButton.class);
		assertEquals(View.GONE, close.getVisibility());
		// While the close button is still hidden, back is ignored and the activity stays open.
		shown.get().onBackPressed();
		assertFalse(shown.get().isFinishing());
		idle(1100);
		assertEquals("2", find(root, TextView.class).getText().toString());
		assertEquals(View.VISIBLE, close.getVisibility());

		// Paused with the activity, resumed with it.
		shown.pause();
		// Five seconds while paused is more than the 3 s video, yet "video" is not heard, so
		// playback time stops with the activity.
		idle(5000);
		assertEquals("[load, display]", ads.heard.toString());
		shown.resume();
		Button mute = find(root, Button.class);
		assertEquals("Mute", mute.getText().toString());
		mute.performClick();
		assertEquals("Unmute", mute.getText().toString());

		// A click on the video surface opens the card's url and sends the click stat, but unlike
		// the image promo it leaves the activity open.
		find(root, TextureView.class).performClick();
		assertEquals("https://example.com/card", shadowOf(shown.get()).getNextStartedActivity().getDataString());
		ads.hit("/click");
		assertFalse(shown.get().isFinishing());
		// 1.1 s before the pause plus 2 s here makes 3.1 s, past the 3 s duration, so "video" is
		// now heard.
		idle(2000);
		assertEquals("[load, display, click, video]", ads.heard.toString());
		close.performClick();
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();
		assertEquals("[load, display, click, video, dismiss]", ads.heard.toString());

		ads.heard.clear();
		ad.showDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog window has to carry the hardware-acceleration flag, since a TextureView draws
		// only in a hardware-accelerated window.
		assertNotEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		root = dialog.getWindow().getDecorView();
		// The muted state carries over from the activity: the dialog's button still reads
		// "Unmute".
		assertEquals("Unmute", find(root, Button.class).getText().toString());
		// 3100 ms covers the whole 3 s video, so "video" comes before the close click's "dismiss".
		idle(3100);
		find(root, IconButton.class).performClick();
		assertEquals("[display, video, dismiss]", ads.heard.toString());
	}
}
