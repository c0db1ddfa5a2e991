package com.my.target;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for myTarget's image loader: decodes an ImageData's file on a worker thread, keeps the
 * bitmap in it and shows it in the view on the main thread, unless cancelled or replaced meanwhile.
 */
public final class ImageHelper {
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "myTarget-images");
		t.setDaemon(true);
		return t;
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** The image each view waits for; main thread only. */
	private static final WeakHashMap<ImageView, ImageData> PENDING = new WeakHashMap<>();

	private ImageHelper() {}

	public static void loadImage(final ImageData data, final ImageView view) {
		PENDING.put(view, data);
		WORKER.execute(() -> {
			final Bitmap bitmap = BitmapFactory.decodeFile(data.getUrl());
			MAIN.post(() -> {
				data.setBitmap(bitmap);
				if (PENDING.get(view) != data) return;
				PENDING.remove(view);
				view.setImageBitmap(bitmap);
			});
		});
	}

	public static void cancelLoading(ImageData data, ImageView view) {
		if (PENDING.get(view) == data) PENDING.remove(view);
	}
}
