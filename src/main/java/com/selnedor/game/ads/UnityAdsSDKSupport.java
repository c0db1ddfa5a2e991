/*
 * Wraps the Unity Ads SDK to offer one interstitial and one rewarded video placement to the game.
 * The constructor reads the game id from a string resource, initializes the SDK and records in
 * m_initialized whether that succeeded; each public method except isRewardedAdShowing returns
 * early when it did not. Show requests are posted to the UI thread, and the inner listener reports
 * rewarded-video outcomes to native code through the activity's GL-thread runners. It also keeps
 * rewardedVideoAdShowing in step with those events. SDK exceptions are swallowed, so failures show
 * up as "not ready" or as a silent no-op.
 */
package com.selnedor.game.ads;

import android.content.res.Resources;

import com.selnedor.game.shared.GameActivityBase;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsSDKSupport 
	implements IRewardedAdSupport
{
    private static final String TAG = UnityAdsSDKSupport.class.getName();
    
    /**
     * Drives both SDK debug logging and the test-mode flag passed to initialize.
     */
    private static final boolean IS_TEST_MODE = false;
    
    private static final String PLACEMENT_INTERSTITIAL_VIDEO = "video";
    /**
     * Placement ids are used for isReady and show, and are compared with listener callbacks; only
     * the rewarded id leads to native notifications.
     */
    private static final String PLACEMENT_REWARDED_VIDEO = "rewardedVideo";
    
    private final GameActivityBase gameActivity;
    
    private final SDKConfiguration sdkConfig;
    private final UnityAdsListener adsListener;
    
    /**
     * Becomes true only when initialize returns without throwing.
     */
    private boolean m_initialized = false;
    
    /**
     * Set before show is queued and again by onUnityAdsStart; cleared when show throws, on a
     * matching error, or on finish.
     */
    private boolean rewardedVideoAdShowing = false;
    
    public UnityAdsSDKSupport(GameActivityBase activity) {
    	this.gameActivity = activity;
    	// Must follow the gameActivity assignment, because SDKConfiguration reads resources
    	// through the outer activity.
    	this.sdkConfig = new SDKConfiguration();
    	this.adsListener = new UnityAdsListener();

        try {
			UnityAds.setDebugMode(IS_TEST_MODE);
			UnityAds.initialize(this.gameActivity, this.sdkConfig.getGameId(), this.adsListener, IS_TEST_MODE);
        	m_initialized = true;
        } catch (Throwable t) {
        	m_initialized = false;
        }
        
        // Runs after initialization because reconfigureOptions does nothing while m_initialized is
        // false.
        this.reconfigureOptions();
    }

    public boolean isInterstitialVideoAdAvailable() {
		if (!m_initialized) return false;
    	
		try {
			return UnityAds.isReady(PLACEMENT_INTERSTITIAL_VIDEO);
        } catch (Throwable t) {
        }
		
		return false;
    }
    
    @Override
    public boolean isRewardedAdShowing() {
    	return this.rewardedVideoAdShowing;
    }
    
    public boolean isRewardedVideoAdAvailable()	{
		if (!m_initialized) return false;
    	
		try {
			return UnityAds.isReady(PLACEMENT_REWARDED_VIDEO);
        } catch (Throwable t) {
        }
		
		return false;
    }
    
    public void reconfigureOptions() {
		if (!m_initialized) return;
		
        try {
	        // GDPR is checked first, so a region flagged for both only gets the gdpr.consent key.
	        if (this.gameActivity.isGDPRRegion()) {
				final MetaData gdprConsentMetaData = new MetaData(this.gameActivity);
				gdprConsentMetaData.set("gdpr.consent", this.gameActivity.isAdPersonalizationEnabled());
				gdprConsentMetaData.commit();
	        }  
	        else if (this.gameActivity.isCCPARegion()) {
				final MetaData ccpaConsentMetaData = new MetaData(this.gameActivity);
				ccpaConsentMetaData.set("privacy.consent", this.gameActivity.isAdPersonalizationEnabled());
				ccpaConsentMetaData.commit();
        	}
        } catch (Throwable t) {
        }
    }
    
    public void showInterstitialVideoAd() {
		if (!m_initialized) return;
    	
		this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	UnityAds.show(gameActivity, PLACEMENT_INTERSTITIAL_VIDEO);
                } catch (Throwable t) {
                }
            }
		});

    }
    
    public void showRewardedVideoAd() {
		if (!m_initialized) return;
		
		// Set before the runnable is queued, so isRewardedAdShowing reports true even before the
		// UI thread calls show.
		this.rewardedVideoAdShowing = true;

		this.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                	UnityAds.show(gameActivity, PLACEMENT_REWARDED_VIDEO);
                } catch (Throwable t) {
	        		// Cleared here only when show throws; otherwise the listener callbacks clear
	        		// it.
	        		rewardedVideoAdShowing = false;
                }
            }
		});    	
    }
    
	private class UnityAdsListener implements IUnityAdsListener {
		    
	    @Override
	    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			// Only errors whose message text equals the rewarded placement id trigger the native
			// failure callback.
			if (message.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
	    		try {
	    			gameActivity.runOnGlThreadUICritical(new Runnable() {  			
	    				public void run() {
		    				nativeUnityAdsFailedRewardedVideo();
	                    }
	                });
	    		} catch (Throwable t) {
	    		}

	    		// Cleared even if posting the native callback threw.
	    		rewardedVideoAdShowing = false;
			}
	    }   

		@Override  
		public void onUnityAdsStart(String placementId) {
			if (placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0)
			{
	    		rewardedVideoAdShowing = true;
			}
	    }    
	    
		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
			if (placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
	    		try {
	    			// COMPLETED reports success after a 1000 ms delay; any other finish state
	    			// reports failure at once.
	    			if (state == UnityAds.FinishState.COMPLETED) {
	    				gameActivity.runOnGlThreadDelayed(new Runnable() {  	   		
		    				public void run() {
		    					nativeUnityAdsDidCompleteRewardedVideo();
		                    }
		                }, 1000L);
	    			} else {
		    			gameActivity.runOnGlThreadUICritical(new Runnable() {  	   		
		    				public void run() {
		    		            nativeUnityAdsFailedRewardedVideo();
		                    }
		                });
	    			}
	    		} catch (Throwable t) {
	    		}

	    		rewardedVideoAdShowing = false;
			}
	    }   
	    
		@Override  
		public void onUnityAdsReady(String placementId) {
	    }
	}

	/**
	 * Implemented in native code and invoked only from the GL-thread runnables above.
	 */
	public native void nativeUnityAdsFailedRewardedVideo();
	public native void nativeUnityAdsDidCompleteRewardedVideo();	

    private class SDKConfiguration {
    	private final static String RES_TYPE_STRING = "string";
    	private final static String RES_GAME_ID = "unityads_game_id";
    	
    	private final Resources resources;
    	private final String packageName;
    	private final String gameId;
    	
    	public SDKConfiguration()
    	{
    		this.resources = gameActivity.getResources();
    		this.packageName = gameActivity.getPackageName();
    		// The resource must exist: an unresolved identifier of 0 makes getString throw, and
    		// because this runs before the constructor's try block, construction fails.
    		this.gameId = resources.getString(
    				resources.getIdentifier(
    						RES_GAME_ID, RES_TYPE_STRING, packageName));
    	}
    	
    	public String getGameId()
    	{
    		return this.gameId;
    	}
    }
}
