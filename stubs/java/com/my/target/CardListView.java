package com.my.target;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.interstitial.model.PromoSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for myTarget's card list: a horizontal scroll of cards (image over title, 160dp wide).
 * A card click reaches the listener while the list is clickable.
 */
public class CardListView extends HorizontalScrollView implements CardSlider {
	private final LinearLayout row;
	private Listener listener;

	public CardListView(Context context) {
		super(context);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setupCards(List<PromoSlot> slots) {
		release();
		int width = Math.round(160 * getResources().getDisplayMetrics().density);
		for (PromoSlot slot : slots) {
			LinearLayout card = new LinearLayout(getContext());
			card.setOrientation(LinearLayout.VERTICAL);
			AdImageView image = new AdImageView(getContext());
			image.setImageData(slot.getImageData());
			if (slot.getImageData() != null && slot.getImageData().getBitmap() == null) ImageHelper.loadImage(slot.getImageData(), image);
			TextView title = new TextView(getContext());
			title.setText(slot.title);
			card.addView(image);
			card.addView(title);
			card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && isClickable()) listener.onClick(v);
				}
			});
			row.addView(card, new LinearLayout.LayoutParams(width, -2));
		}
	}

	@Override
	public void setPromoCardSliderListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Parcelable getState() {
		return onSaveInstanceState();
	}

	@Override
	public void restoreState(Parcelable state) {
		onRestoreInstanceState(state);
	}

	@Override
	public void release() {
		row.removeAllViews();
	}

	@Override
	public int[] getVisibleCardNumbers() {
		ArrayList<Integer> visible = new ArrayList<>();
		Rect rect = new Rect();
		for (int i = 0; i < row.getChildCount(); i++) {
			View card = row.getChildAt(i);
			if (card.getGlobalVisibleRect(rect) && rect.width() * 2 >= card.getWidth()) visible.add(i);
		}
		int[] numbers = new int[visible.size()];
		for (int i = 0; i < numbers.length; i++) numbers[i] = visible.get(i);
		return numbers;
	}
}
