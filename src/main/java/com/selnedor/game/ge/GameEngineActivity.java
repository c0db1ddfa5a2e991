/*
 * Routes FCM registration tokens, notification payloads and launch-intent extras into the native
 * engine, and hosts an optional full-screen "paper" WebView. startGame captures the current
 * intent's extras and whether its action marks an FCM message; the next onResume hands the extras'
 * keys to native code once. If native reports them unhandled, onSplashHidden retries once. The two
 * local broadcast receivers are registered in onResume and unregistered in onPause, so broadcasts
 * are handled only while the activity is resumed. Shared-preference flags gec_app_is_running and
 * gec_app_in_front mirror lifecycle state for the receivers.
 */
package com.selnedor.game.ge;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.instantapps.InstantApps;
import com.selnedor.game.GameActivity;
import com.selnedor.game.shared.GameActivityBaseCore;
import com.selnedor.game.shared.PaperWebViewClient;

import java.util.Set;

public abstract class GameEngineActivity extends GameActivity {
	
	private static final String TAG = GameEngineActivity.class.getSimpleName();
	
	/**
	 * Latest FCM token, set from a successful registration broadcast or from preferences in
	 * onSplashHidden.
	 */
	private String m_fcm_regID;

	/**
	 * Retry flag: set in onResume when native returns false, consumed in onSplashHidden.
	 */
	private boolean m_start_game_mode_on_splash_hidden = false;
	
	/**
	 * One-shot trigger: set by startGame and consumed by the next onResume, so extras are
	 * delivered once per intent.
	 */
	private boolean m_call_native_start_trigger = false;

	/**
	 * Extras of the launching intent or of the latest foreground notification; may be null.
	 */
	private Bundle m_fcm_msg_data = null;
	private boolean m_is_fcm_data = false;

	protected WebView m_paperWebView = null;
	
	final int SHOW_INSTALL_PROMPT_REQUEST_CODE = 9999;
	
	// Abstract Methods //
	protected abstract Intent getPostInstallIntent();
	
	private BroadcastReceiver m_fcm_registration_broadcast_receiver = null;
	private BroadcastReceiver m_fcm_notification_broadcast_receiver = null;
	
	private void startGame() {		
		//	The following will ensure onResume will notify engine
		m_call_native_start_trigger = true;
		// With no extras this stays null, and onResume takes the normal-mode branch.
		m_fcm_msg_data = getIntent().getExtras();
		
		//	FCM check
		String action = getIntent().getAction();
		// Only the exact action "shs_action_handle_fcm" selects the FCM route; any other action,
		// including null, selects the URI route.
		m_is_fcm_data = (action != null && action.compareTo("shs_action_handle_fcm") == 0);
	}	
	
	public String getFCMData(String key) {
		// Requires m_fcm_msg_data to be non-null; with no extras this call throws
		// NullPointerException.
		return m_fcm_msg_data.getString(key);
	}
	
	protected void hidePaperWebView() {
		if (this.m_paperWebView != null) {
			// Posted to the WebView's handler so exitWebView runs on the UI thread.
			m_paperWebView.post(new Runnable() {  	   		
				public void run() {
					exitWebView(m_paperWebView);
                }
            });
		}
	}
	
	protected boolean isPaperWebViewShown() {
		return isWebViewShown(this.m_paperWebView);
	}
	
	public void loadInsidePaperWebView(String strImageFile, String strJavascriptFile) {
		if (this.m_paperWebView != null) {
			loadInsideWebView(this.m_paperWebView, 
					strImageFile, 
					strJavascriptFile);	
		}		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each receiver is created once per instance, so onResume and onPause always register and
		// unregister the same objects.
		if (m_fcm_registration_broadcast_receiver == null) {
			m_fcm_registration_broadcast_receiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	Bundle b = intent.getExtras();
			    	if (b != null) {
				    	final boolean exec_result = b.getBoolean("fcm_registration_result", false);
				    	final String registration_id = b.getString("fcm_registration_token");
				    	
				        // The token is stored only on success, but native code is told about both
				        // outcomes.
				        if (exec_result) {
				        	m_fcm_regID = registration_id;
				        }
				        
				        // Native code hears about the token only when isReady() is true; otherwise
				        // this broadcast is not forwarded.
				        if (isReady()) {
				        	runOnGlSurface(new Runnable() {
		        				@Override
		        				public void run() {
		        					nativeOnTokenRefresh(exec_result, registration_id);
		        				}
		        			});
				        }
			    	} 
			    }
			};
		}
		
		if (m_fcm_notification_broadcast_receiver == null) {
			m_fcm_notification_broadcast_receiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameEngineActivity.this);
			    	// Falls back to the static GameActivityBaseCore.appInFront when the preference
			    	// key is absent.
			    	boolean appInFront = prefs.getBoolean("gec_app_in_front", GameActivityBaseCore.appInFront);
			    	
			    	if (appInFront) {
				    	// Overwrites any launch extras; native code receives the keys with true as
				    	// its second argument.
				    	m_fcm_msg_data = intent.getExtras();    
				    	if (m_fcm_msg_data != null) {
				    		runOnGlSurface(new Runnable() {
								@Override
								public void run() {
									nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), true);
								}
							});		    			
				    	}			    		
			    	} else {
			    		// Not in front: the broadcast intent is treated like a new launch and is
			    		// processed by the next onResume.
			    		setIntent(intent);
		    			startGame();
			    	}
			    }
			};
		}
		
    	//save changed environment notification
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("gec_app_is_running", true).apply();
        
		// Any creation failure leaves m_paperWebView null, and every paper-view method checks for
		// null.
		if (!inner_disable_web_view()) {
			try {
				m_paperWebView = new WebView(this);
				m_paperWebView.setId(View.NO_ID);
				m_paperWebView.getSettings().setJavaScriptEnabled(true);
				m_paperWebView.setWebViewClient(this.createPaperWebClient());
				// The view starts hidden and, once shown, fills the whole content area.
				m_paperWebView.setVisibility(View.GONE);
				
				addContentView(m_paperWebView, 
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,				
							ViewGroup.LayoutParams.MATCH_PARENT));				
			} catch (Exception e) {
				m_paperWebView = null;
			}
		}
        
		// Called last so the first onResume sees the trigger and the launch extras.
		startGame();
	}
	
	@Override
	protected void onDestroy() {
    	//save changed environment notification
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("gec_app_is_running", false).apply();
        
		// Destroyed and nulled so later paper-view calls on this instance do nothing.
		if (m_paperWebView != null) {
			m_paperWebView.removeAllViews();
			m_paperWebView.destroy();
			m_paperWebView = null;
		}
		
		super.onDestroy();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
                
        // Replacing the intent lets startGame read the new extras and action through getIntent.
        setIntent(intent);
        startGame();
    }
	
	@Override
	protected void onPause() {
		// Paired with the registrations in onResume; unregistering here stops broadcasts from
		// reaching a paused activity.
		if (m_fcm_registration_broadcast_receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_registration_broadcast_receiver);
		}
		if (m_fcm_notification_broadcast_receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(m_fcm_notification_broadcast_receiver);
		}
		
    	//save changed environment notification
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		//save appInFront status
        prefs.edit().putBoolean("gec_app_in_front", false).apply();
        
		if ((m_paperWebView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			m_paperWebView.onPause();
        }
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if ((m_paperWebView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			m_paperWebView.onResume();
        }		
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
		//save appInFront status
        prefs.edit().putBoolean("gec_app_in_front", true).apply();
		
        if (m_fcm_registration_broadcast_receiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_registration_broadcast_receiver, new IntentFilter("fcm_registration_complete"));
		}
		if (m_fcm_notification_broadcast_receiver != null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(m_fcm_notification_broadcast_receiver, new IntentFilter("fcm_notification_intent_filter"));
		}
		
		// Reset on every resume, so a retry flag from an earlier resume never carries over.
		m_start_game_mode_on_splash_hidden = false;
		// Example: a launch with the FCM action sets the trigger and m_is_fcm_data, so
		// nativeTryToProcessFCM(keys, false) runs here; if it returns false, onSplashHidden
		// retries once.
		if (m_fcm_msg_data != null) {
	        if (m_call_native_start_trigger) {
	        	m_call_native_start_trigger = false;
	        
	        	boolean resp = (m_is_fcm_data) ? 
	        			nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), false) : 
	        			nativeTryToProcessUri(toStringArray(m_fcm_msg_data.keySet()));
	        	
	        	// not handled yet: retry once the splash screen is hidden
	        	m_start_game_mode_on_splash_hidden = !resp;
	        }
		} else {
			logAnalyticsEvent(TAG + "::onResume - normal mode");
		}
	}
	
	@Override
	protected void onSplashHidden() {
		super.onSplashHidden();
		
      	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty default means no token is stored, so nothing is replayed.
        final String fcm_reg_token = prefs.getString("fcm_registration_token", "");
        if (!fcm_reg_token.isEmpty()) {
        	m_fcm_regID = fcm_reg_token;
        	
        	runOnGlSurface(new Runnable() {
        		@Override
        		public void run() {
        			nativeOnTokenRefresh(true, fcm_reg_token);
        		}
        	});
        }

        if (m_start_game_mode_on_splash_hidden) {
        	m_start_game_mode_on_splash_hidden = false;
        	if (m_fcm_msg_data != null) {
	        	runOnGlSurface(new Runnable() {
	        		@Override
	        		public void run() {
			        	// The retry's result is discarded; a second failure is not retried.
			        	boolean resp = (m_is_fcm_data) ? 
			        		nativeTryToProcessFCM(toStringArray(m_fcm_msg_data.keySet()), false) : 
			        		nativeTryToProcessUri(toStringArray(m_fcm_msg_data.keySet()));			        	
	        		}
	        	});
        	}
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void openURLInPaperWebView(String url, boolean bForceFullScreen) {
		if (this.m_paperWebView != null) {
			openHTMLFile(this.m_paperWebView, url, bForceFullScreen);
		}
	}
	
	protected PaperWebViewClient createPaperWebClient() {
		return new PaperWebViewClient(this);
	}
	
	protected void runJavascriptInPaperWebView(final String script) {
		if (this.m_paperWebView != null) {
			m_paperWebView.post(new Runnable() {
				public void run() {
					// evaluateJavascript exists from KitKat on; older versions run the script
					// through a javascript: URL instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						m_paperWebView.evaluateJavascript(script, null);
					} else {
						m_paperWebView.loadUrl("javascript:" + script);
					}
	            }
			});
		}		
	}
	
	public final void showInstallPrompt() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAnalyticsEvent("showInstallPrompt");

				// Subclasses supply the intent passed to the install prompt, together with
				// SHOW_INSTALL_PROMPT_REQUEST_CODE.
				Intent postInstallIntent = getPostInstallIntent();
				InstantApps.showInstallPrompt(GameEngineActivity.this, 
						postInstallIntent, 
						SHOW_INSTALL_PROMPT_REQUEST_CODE,
						"InstantApp");
			}
		});
	}
	
	protected void showPaperWebView(final String url) {
		if (this.m_paperWebView != null) {
			m_paperWebView.post(new Runnable() {  	   		
				public void run() {
					openHTMLFile(m_paperWebView, url, false);
                }
            });
		}
	}
	
	private String[] toStringArray(Set<String> set) {
		// A presized array lets toArray fill it in place, in the set's iteration order.
		final String[] array = new String[set.size()];
		return set.toArray(array);
	}
	
	/**
	 * Native code receives only the keys; the values stay in m_fcm_msg_data, readable through
	 * getFCMData.
	 */
	public native boolean nativeTryToProcessUri(String[] keys); 
	public native boolean nativeTryToProcessFCM(String[] keys, boolean bIsBackGround);
	public native void nativeOnTokenRefresh(boolean exec_result, String registration_id);
}
