package com.my.target;

import android.app.Dialog;
import android.view.View;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static com.my.target.AdFiles.find;
import static com.my.target.AdFiles.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An HTML promo: its page's messages through BannerWebView, the commands sent back, the close button. */
@RunWith(RobolectricTestRunner.class)
public class HtmlBannerTest {
	@Rule
	public AdFiles ads = new AdFiles();

	private BannerWebView page(View root) {
		// The bridge registered as "AdBridge" is the BannerWebView itself. Calling send acts as
		// the page's script.
		return (BannerWebView) shadowOf(find(root, BannerWebView.class)).getJavascriptInterface("AdBridge");
	}

	@Test
	public void pageMessagesAndCommands() throws Exception {
		ads.write(3, "{'kind': 'html', 'html': '<p>ad</p>', 'baseUrl': 'https://ads.example.com/', 'closeDelay': 30, "
				+ "'stats': [{'type': 'playbackStarted', 'url': '" + ads.url("/start") + "'}]}");
		InterstitialAd ad = ads.interstitial(3);
		ad.show();
		ActivityController<MyTargetActivity> shown = ads.shown();
		View root = shown.get().getWindow().getDecorView();
		ShadowWebView web = shadowOf(find(root, BannerWebView.class));
		assertEquals("https://ads.example.com/", web.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>ad</p>", web.getLastLoadDataWithBaseURL().data);
		BannerWebView page = page(root);

		page.send("{'event': 'onReady'}");
		// Replies run on the main looper, so it is idled before the evaluated script is read.
		idle(0);
		// onReady is answered with the start command for a fullscreen promo.
		assertEquals("window.onAdCommand({\"command\":\"start\",\"format\":\"fullscreen\",\"orientation\":1})",
				web.getLastEvaluatedJavascript());
		page.send("{'event': 'onAdStart'}");
		ads.hit("/start");
		// onAdClick opens the given url and is heard as a click.
		page.send("{'event': 'onAdClick', 'url': 'https://example.com/x'}");
		idle(0);
		assertEquals("https://example.com/x", shadowOf(shown.get()).getNextStartedActivity().getDataString());
		// The urls in onStat are requested as given.
		page.send("{'event': 'onStat', 'stats': ['" + ads.url("/custom") + "']}");
		ads.hit("/custom");
		// Pausing and resuming the activity reach the page as commands.
		shown.pause();
		assertTrue(web.getLastEvaluatedJavascript().contains("{\"command\":\"pause\"}"));
		shown.resume();
		assertTrue(web.getLastEvaluatedJavascript().contains("{\"command\":\"resume\"}"));

		// The tree keeps the deadline by the wall clock, the delay by the looper's: 30 s is safe.
		View close = find(root, IconButton.class);
		assertEquals(View.GONE, close.getVisibility());
		idle(30000);
		assertEquals(View.VISIBLE, close.getVisibility());

		// A JS error is reported with its message to the report url and closes the promo.
		page.send("{'event': 'onError', 'message': 'boom'}");
		idle(0);
		assertTrue(ads.hit("/report").contains("JS error: boom"));
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();
		// The web view is destroyed along with the activity.
		assertTrue(web.wasDestroyCalled());
		assertEquals("[load, display, click, dismiss]", ads.heard.toString());
	}

	@Test
	public void pageClosesOnCompleteTheCloseButtonOrWhenMissing() throws Exception {
		ads.write(4, "{'kind': 'html', 'html': '<p>ad</p>'}");
		InterstitialAd ad = ads.interstitial(4);
		ad.showDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// onComplete alone closes the dialog.
		page(dialog.getWindow().getDecorView()).send("{'event': 'onComplete'}");
		idle(0);
		assertFalse(dialog.isShowing());

		// Each showDialog makes a new dialog, so the latest one is fetched again.
		ad.showDialog();
		dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), IconButton.class).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[load, display, dismiss, display, dismiss]", ads.heard.toString());

		ads.heard.clear();
		ads.write(5, "{'kind': 'html'}"); // no page to load: the promo closes
		ads.interstitial(5).show();
		ActivityController<MyTargetActivity> empty = ads.shown();
		// The activity finishes at once, yet both display and dismiss are still heard.
		assertTrue(empty.get().isFinishing());
		empty.pause().stop().destroy();
		assertEquals("[load, display, dismiss]", ads.heard.toString());
	}
}
