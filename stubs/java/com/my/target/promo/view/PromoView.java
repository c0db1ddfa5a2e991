package com.my.target.promo.view;

import com.my.target.interstitial.html.HtmlView;

/** Stand-in name: myTarget's promo view interface is HtmlView under another name (joined, not copied). */
public interface PromoView extends HtmlView {
}
