package com.my.target.common;

/**
 * Stands in for myTarget's privacy settings as the game sees them (obfuscated): d(boolean) gives
 * the user's consent to personalised ads; every ad request carries it.
 */
public final class c_2 {
	private static volatile boolean consent;

	public static void d(boolean userConsent) {
		consent = userConsent;
	}

	public static boolean isConsent() {
		return consent;
	}
}
