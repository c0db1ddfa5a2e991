/*
 * Robolectric tests for the launcher activity's audio, which runs on an AudioPoolThread with its
 * own looper. Calls on the activity queue work there, and audio() runs that queue before anything
 * is checked. A custom SoundPool shadow hands out stream ids and records stops, and players()
 * makes MediaPlayer accept any source. The tests cover sound effects stopped by name, music
 * volume, looping, pause and resume, audio focus, screen-off, and music paused during GL setup
 * until the splash hides.
 */
package com.selnedor.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/** Runs what was queued to the activity's audio thread; returns the thread. */
	private static AudioPoolThread audio(LauncherActivity a) {
		// The thread is private to the activity, so it is read by reflection.
		AudioPoolThread audio = ReflectionHelpers.getField(a, "m_audioPool");
		shadowOf(audio.getLooper()).idle();
		return audio;
	}

	/** Every MediaPlayer made from now on plays any source; returns them. */
	private static List<MediaPlayer> players() {
		final List<MediaPlayer> players = new ArrayList<>();
		// Every source gets a 60000 ms duration and no preparation delay, so players prepare at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Players are added as they are created, so index 0 is the first one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	/** SoundPool's shadow, with a new id for each stream played and the streams stopped. */
	@Implements(SoundPool.class)
	public static class StreamsSoundPool extends ShadowSoundPool {
		/**
		 * The stream id of each stop call, in call order.
		 */
		private final List<Integer> stopped = new ArrayList<>();
		private int streams;

		@Implementation
		protected int _play(int sound, float left, float right, int priority, int loop, float rate, int player) {
			super._play(sound, left, right, priority, loop, rate, player);
			// Ids count from 1 for each pool: the first play returns 1, the second returns 2.
			return ++streams;
		}

		@Implementation
		protected void stop(int stream) {
			// The parent is not called; the stop is only recorded.
			stopped.add(stream);
		}
	}

	@Test
	@Config(shadows = StreamsSoundPool.class)
	public void soundEffectsPlayFromTheSoundsFolderAndStopByName() throws Exception {
		LauncherActivity a = Launch.startAndDraw().get(); // its start loads the sounds folder
		a.playSoundEffect("sounds/click.wav", false, 1f, 1f); // stream 1: not kept for a stop
		a.playSoundEffect("sounds/click.wav", true, 0.25f, 0.75f); // stream 2
		a.playSoundEffect("sounds/none.wav", true, 1f, 1f); // not in the folder: nothing plays
		// The pool belongs to the audio thread and is reached by reflection; running its queue
		// first makes sure the plays have happened.
		StreamsSoundPool pool = Shadow.extract(ReflectionHelpers.getField(audio(a), "m_soundPool"));
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
		// Only 2 entries, since none.wav never played.
		assertEquals(2, played.size());
		// Index 1 is the second play, stream 2, with its uneven volumes.
		assertEquals(0.25f, played.get(1).leftVolume, 0f);
		assertEquals(0.75f, played.get(1).rightVolume, 0f);

		a.stopAllSoundEffectsWithName("click.wav");
		// The stop is queued to the audio thread, so the queue must run before stopped is read.
		audio(a);
		assertEquals(Collections.singletonList(2), pool.stopped);
	}

	@Test
	public void musicPlaysPausesOnFocusLossAndStopsOnScreenOff() {
		List<MediaPlayer> players = players();
		LauncherActivity a = Launch.start().get();
		a.preloadAllMusic();
		a.playBackgroundMusic("music/theme.wav", 0.5f, true);
		audio(a);
		assertTrue(a.isMusicActuallyPlaying());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		assertTrue(players.get(0).isLooping());

		// The volume is set before the pause; once the queue runs, the right channel shows 0.2 as
		// well.
		a.setMusicVolume(0.2f);
		a.pauseMusicPlayback();
		audio(a);
		assertEquals(0.2f, player.getRightVolume(), 0f);
		assertFalse(a.isMusicActuallyPlaying());
		a.resumeMusicPlaybackIfPaused();
		assertTrue(audio(a).isMusicPlaying());

		AudioManager manager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// The listener from the last focus request, the one made when the music started.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(manager).getLastAudioFocusRequest().listener;
		// A transient loss pauses the music, and a later gain resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(audio(a).isMusicPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(audio(a).isMusicPlaying());

		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast; the player ends up in state END.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audio(a).isMusicPlaying());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		// Asking for music again after screen-off creates no new player, so the count stays 1.
		a.playBackgroundMusic("music/theme.wav", 1f, false); // the screen is off: no music
		assertFalse(audio(a).isMusicPlaying());
		assertEquals(1, players.size());
	}

	@Test
	public void musicWaitsForTheSplashToHide() throws Exception {
		players();
		LauncherActivity a = Launch.start().get();
		// Gives the GL view's shadow a 720 by 1280 surface frame for the frames drawn below.
		ReflectionHelpers.setField(Shadow.extract(ReflectionHelpers.getField(a, "m_glSurfaceView")), "fakeSurfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 720, 1280); }
		});
		a.preloadAllMusic();
		a.playBackgroundMusic("music/theme.wav", 1f, true);
		// The music starts before GL is ready.
		assertTrue(audio(a).isMusicPlaying());
		long end = System.currentTimeMillis() + 5000;
		// The main looper is pumped and frames drawn until the activity reports ready; all three
		// loops share one 5 s deadline.
		while (!a.isReady() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			a.drawFrame();
			Thread.sleep(10);
		}
		assertFalse(audio(a).isMusicPlaying()); // GL init pauses it
		while (a.isSplashScreenVisible() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			a.drawFrame();
			Thread.sleep(10);
		}
		while (!audio(a).isMusicPlaying() && System.currentTimeMillis() < end)
			Thread.sleep(10); // resumed on the GL thread once the splash is hidden
		// The final check uses the activity's own flag, not the audio thread's.
		assertTrue(a.isMusicActuallyPlaying());
	}
}
