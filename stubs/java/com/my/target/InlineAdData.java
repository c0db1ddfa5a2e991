package com.my.target;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for myTarget's dialog of an embedded ad. When first shown it gives its listener a
 * container (showEmbedded); when dismissed it tells it to dispose; focus changes are visibility.
 */
public final class InlineAdData extends Dialog {
	public interface DialogListener {
		void showEmbedded(InlineAdData dialog, FrameLayout container);

		void dispose();

		void onVisibilityChanged(boolean isVisible);
	}

	private final DialogListener listener;

	public InlineAdData(DialogListener listener, Context context) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout container = new FrameLayout(getContext());
		setContentView(container);
		listener.showEmbedded(this, container);
	}

	/** Readies the window for a video (its texture view needs hardware acceleration). */
	public void prepare() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		listener.onVisibilityChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();
		listener.dispose();
	}
}
