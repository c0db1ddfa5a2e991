package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.models.BannerData;
import com.my.target.common.models.ImageData;
import com.my.target.interstitial.model.PromoBase;
import com.my.target.interstitial.model.PromoCardSet;
import com.my.target.interstitial.model.PromoGroup;
import com.my.target.interstitial.model.PromoImages;
import com.my.target.interstitial.model.PromoMediaCopy;
import com.my.target.interstitial.model.PromoSlot;
import com.my.target.interstitial.model.PromoText;
import com.my.target.promo.model.section.EventSink;
import com.my.target.promo.model.section.PromoGroupCollection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the myTarget ad service (the SDK's request and its reply). A load for slot N runs on
 * one worker thread: it collects the fingerprint (FingerprintDataProvider.collectData, as a request
 * would), logs the request with the consent given to MyTargetPrivacy.setUserConsent, and reads the
 * ad from the file "N.json" in the folder named by the Java system property "mytarget.ads.dir", else
 * the environment variable "MYTARGET_ADS_DIR". No setting or no file: "No ad"; a file that does not
 * parse: "Invalid ad: ...". The model goes to the caller on the main thread.
 *
 * File format (one JSON object; every key is optional):
 *   "id"            ad id (default "slot-N")
 *   "kind"          fullscreen kind (InterstitialAd only): "image" (default) → PromoImages,
 *                   "html" or "mraid" → PromoText, "video" → PromoCardSet
 *   "title", "description", "ctaText", "domain", "category", "ageRestrictions" (e.g. "12+"),
 *   "navigationType" ("store" or "web", default "web"), "rating" (number, stars),
 *   "url", "deeplink", "trackingLink"           click targets (ClickHandler)
 *   "icon", "image", "media"                    images: {"file": path, "width": w, "height": h};
 *                                               a relative path is read from the ads folder;
 *                                               a missing size is taken from the decoded file
 *   "stats"         [{"type": event, "url": url}, ...]; with "point" (seconds) or "percent"
 *                   it is a ProgressStat. Events the code sends: "click", "playbackStarted",
 *                   "impression" (video); a page's "onStat" message names its own.
 *   "html"          page of an html/mraid ad; the EventSink payload is {"html": html}
 *   "baseUrl"       base URL of the page (default "http://127.0.0.1/")
 *   "closeDelay"    seconds before the close control may be used (PromoBase.setDuration)
 *   "video"         {"file": path, "width": w, "height": h, "duration": seconds}: the banner
 *                   source (BannerHolder of BannerData) of a native ad or a "video" ad
 *   "cards"         [{same keys: title, description, ctaText, url, image, ...}, ...]: a native
 *                   ad's slots (PromoSlot) or a "video" ad's cards (PromoMediaCopy)
 * A native ad becomes a PromoGroupCollection with one PromoGroup; a fullscreen ad an EventSink
 * holding the promo, the payload, the base URL and the stats.
 */
public final class AdSource {

	public interface Callback<T> {
		/** On the main thread: the model, or null and the reason. */
		void onResult(T model, String reason);
	}

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "myTarget-loader");
		t.setDaemon(true);
		return t;
	});

	private AdSource() {
	}

	/** Loads a native ad (loadImages: decode its images now) or a fullscreen ad. */
	public static void load(int slot, Context context, boolean nativeAd, boolean loadImages, Callback<Object> callback) {
		final Context app = context.getApplicationContext();
		WORKER.execute(() -> {
			Object model = null;
			String reason = "No ad";
			FingerprintDataProvider data = FingerprintDataProvider.getInstance();
			data.collectData(app);
			Logger.log("request: slot " + slot + ", consent " + MyTargetPrivacy.isConsent() + ", " + data.getData());
			try {
				String dir = System.getProperty("mytarget.ads.dir", System.getenv("MYTARGET_ADS_DIR"));
				File file = dir == null ? null : new File(dir, slot + ".json");
				if (file != null && file.isFile()) {
					JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
					Reader reader = new Reader(new File(dir), loadImages || !nativeAd);
					model = nativeAd ? reader.nativeAd(json, slot) : reader.fullscreen(json, slot);
				}
			} catch (Exception e) {
				reason = "Invalid ad: " + e.getMessage();
			}
			final Object result = model;
			final String why = reason;
			new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result, result == null ? why : null));
		});
	}

	private static final class Reader {
		private final File dir;
		private final boolean decode;
		private final ArrayList<Stat> stats = new ArrayList<>();

		Reader(File dir, boolean decode) {
			this.dir = dir;
			this.decode = decode;
		}

		PromoGroupCollection nativeAd(JSONObject json, int slot) throws Exception {
			PromoGroup group = PromoGroup.create();
			fill(group, json, slot);
			group.setBannerSource(video(json));
			JSONArray cards = json.optJSONArray("cards");
			for (int i = 0; cards != null && i < cards.length(); i++) {
				PromoGroup card = PromoGroup.create();
				fill(card, cards.getJSONObject(i), slot);
				PromoSlot copy = PromoSlot.copyFrom(card);
				copyImage(card, copy);
				group.addSlot(copy);
			}
			PromoGroupCollection collection = PromoGroupCollection.create();
			collection.addGroup(group);
			collection.addItems(stats);
			return collection;
		}

		EventSink fullscreen(JSONObject json, int slot) throws Exception {
			String kind = json.optString("kind", "image");
			PromoBase promo;
			if ("video".equals(kind)) {
				PromoCardSet set = PromoCardSet.create();
				set.setImage(image(json.optJSONObject("image")));
				set.setBannerSource(video(json));
				JSONArray cards = json.optJSONArray("cards");
				for (int i = 0; cards != null && i < cards.length(); i++) {
					PromoText card = PromoText.create();
					fill(card, cards.getJSONObject(i), slot);
					PromoMediaCopy copy = PromoMediaCopy.copyFrom(card);
					copyImage(card, copy);
					set.addCard(copy);
				}
				promo = set;
			} else if ("html".equals(kind) || "mraid".equals(kind)) {
				promo = PromoText.create();
			} else {
				PromoImages images = PromoImages.create();
				images.setIcon(image(json.optJSONObject("icon")));
				images.setImage(image(json.optJSONObject("image")));
				if (images.getImage() != null) images.addImage(images.getImage());
				promo = images;
			}
			stats.clear();
			fill(promo, json, slot);
			((AdObject) promo).sourceType = kind;
			promo.setMedia(image(json.optJSONObject("media")));
			promo.setDuration((float) json.optDouble("closeDelay", 0));
			EventSink sink = EventSink.create();
			sink.setPromo(promo);
			sink.setBaseUrl(json.optString("baseUrl", "http://127.0.0.1/"));
			if (json.has("html")) sink.setPayload(new JSONObject().put("html", json.getString("html")));
			sink.addItems(stats);
			return sink;
		}

		private void fill(AdObject ad, JSONObject json, int slot) throws Exception {
			ad.id = json.optString("id", "slot-" + slot);
			ad.title = json.optString("title", "");
			ad.description = json.optString("description", "");
			ad.ctaText = json.optString("ctaText", "");
			ad.domain = json.optString("domain", "");
			ad.category = json.optString("category", null);
			ad.navigationType = json.optString("navigationType", "web");
			ad.url = json.optString("url", null);
			ad.deeplink = json.optString("deeplink", null);
			ad.trackingLink = json.optString("trackingLink", null);
			ad.rating = (float) json.optDouble("rating", 0);
			ad.ageRestrictions = json.optString("ageRestrictions", null);
			ad.sourceUrl = json.optString("baseUrl", null);
			ad.icon = image(json.optJSONObject("icon"));
			ad.imageData = image(json.optJSONObject("image"));
			JSONArray list = json.optJSONArray("stats");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject s = list.getJSONObject(i);
				Stat stat = s.has("point") || s.has("percent")
						? new ProgressStat(s.getString("url"), s.getString("type"), (float) s.optDouble("point", -1), (float) s.optDouble("percent", -1))
						: new Stat(s.getString("url"), s.getString("type"));
				ad.getStats().add(stat);
				stats.add(stat);
			}
		}

		private static void copyImage(AdObject from, AdObject to) {
			to.imageData = from.imageData;
		}

		private BannerHolder<BannerData> video(JSONObject json) {
			JSONObject v = json.optJSONObject("video");
			if (v == null) return null;
			BannerData data = new BannerData(path(v), v.optInt("width"), v.optInt("height"), (float) v.optDouble("duration", 0));
			return new BannerHolder<>(data, data.getWidth(), data.getHeight());
		}

		private ImageData image(JSONObject json) {
			if (json == null) return null;
			ImageData image = new ImageData(path(json), json.optInt("width"), json.optInt("height"));
			if (decode) {
				Bitmap bitmap = BitmapFactory.decodeFile(image.getUrl());
				image.setBitmap(bitmap);
			}
			return image;
		}

		private String path(JSONObject json) {
			File f = new File(json.optString("file"));
			return (f.isAbsolute() ? f : new File(dir, f.getPath())).getPath();
		}
	}
}
