package com.selnedor.game.shared;

import android.os.Bundle;

import com.selnedor.game.ads.MyTargetSDKSupport;
import com.selnedor.game.ads.UnityAdsSDKSupport;

/**
 * Adds the ad layer to the core activity: creates the ad supports once the activity is created
 * and answers their consent and filter questions from the engine.
 */
public abstract class GameActivityBase extends GameActivityBaseCore {

	private UnityAdsSDKSupport m_unity_ads_sdk_support = null;
	private MyTargetSDKSupport m_mytarget_sdk_support = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built after the core's onCreate. Until then the fields are null and onDestroy skips
		// terminate.
		m_unity_ads_sdk_support = new UnityAdsSDKSupport(this);
		m_mytarget_sdk_support = new MyTargetSDKSupport(this,
				getPlacementId(MyTargetSDKSupport.R_NATIVE_INTERSTITIAL_ZONE_ID),
				getPlacementId(MyTargetSDKSupport.R_NATIVE_GAMEPLAY_BANNER_ZONE_ID),
				getPlacementId(MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID),
				getPlacementId(MyTargetSDKSupport.R_NATIVE_CUSTOM_AD_ZONE_ID),
				getPlacementId(MyTargetSDKSupport.R_REWARDED_VIDEO_AD_ZONE_ID));
	}

	@Override
	protected void onDestroy() {
		if (m_mytarget_sdk_support != null)
			m_mytarget_sdk_support.terminate();
		super.onDestroy();
	}

	// A missing or empty string resource gives 0, which disables the zone.
	private int getPlacementId(String name) {
		// getIdentifier gives 0 for a name with no resource.
		int res_id = getResources().getIdentifier(name, MyTargetSDKSupport.RESOURCE_TYPE, getPackageName());
		if (res_id == 0)
			return 0;
		String value = getString(res_id);
		// A value such as "123456" gives 123456. A non-numeric value throws NumberFormatException
		// out of onCreate.
		return value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	public boolean isAdPersonalizationEnabled() {
		return nativeIsAdPersonalizationEnabled();
	}

	public boolean isGDPRRegion() {
		return nativeIsGDPRRegion();
	}

	public boolean isCCPARegion() {
		return nativeIsCCPARegion();
	}

	protected native boolean nativeIsAdPersonalizationEnabled();
	protected native boolean nativeIsGDPRRegion();
	protected native boolean nativeIsCCPARegion();
	public native String nativeCheckIfAdIsAllowed(String title, int w, int h, float minStars, boolean allowVert, String provider);
}
