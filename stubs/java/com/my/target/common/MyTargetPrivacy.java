package com.my.target.common;

/**
 * Stands in for myTarget's privacy settings: setUserConsent(boolean) gives the user's consent to
 * personalised ads; every ad request carries it.
 */
public final class MyTargetPrivacy {
	private static volatile boolean consent;

	public static void setUserConsent(boolean userConsent) {
		consent = userConsent;
	}

	public static boolean isConsent() {
		return consent;
	}
}
