package com.my.target;

import android.os.Parcelable;
import android.view.View;

/** Stand-in for myTarget's card slider: a row of an ad's cards that can say which are on screen. */
public interface CardSlider {
	/** Hears of a click on a card (the card's view). */
	interface Listener extends View.OnClickListener {
	}

	void setPromoCardSliderListener(Listener listener);

	/** The scroll position, for restoreState. */
	Parcelable getState();

	void restoreState(Parcelable state);

	/** Drops the cards. */
	void release();

	/** Indices of the cards at least half on screen. */
	int[] getVisibleCardNumbers();
}
