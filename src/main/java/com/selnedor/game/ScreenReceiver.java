/*
 * Forwards screen-off broadcasts to the one IScreenOffReaction given at construction; the action
 * is checked on each receive, so any other broadcast it gets calls nothing.
 */
package com.selnedor.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for Intent.ACTION_SCREEN_OFF; hands the event on to its reaction.
 */
public class ScreenReceiver extends BroadcastReceiver {
	private final IScreenOffReaction m_reaction;

	public ScreenReceiver(IScreenOffReaction reaction) {
		m_reaction = reaction;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			m_reaction.onScreenOff();
	}
}
