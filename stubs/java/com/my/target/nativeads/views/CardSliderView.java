package com.my.target.nativeads.views;

import android.content.Context;

import com.my.target.CardListView;

/** Stand-in for myTarget's public card slider view, which an app puts in its ad layout: a card list. */
public class CardSliderView extends CardListView {
	public CardSliderView(Context context) {
		super(context);
	}
}
