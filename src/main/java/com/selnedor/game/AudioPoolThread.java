package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;

import com.selnedor.game.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sound effects (SoundPool) and background music (MediaPlayer) read from asset folders. Every call
 * is queued to this thread's looper, so the engine and UI threads never wait on audio. Sounds and
 * tracks are keyed by their asset path, e.g. "sounds/click.wav".
 */
public class AudioPoolThread extends HandlerThread {
	/**
	 * SoundPool stops the oldest stream once this many play. soundPlay also caps each name's list
	 * at this size.
	 */
	private static final int MAX_STREAMS = 8;

	/**
	 * Created lazily by post. synchronized makes sure there is only one.
	 */
	private Handler m_handler = null;
	private SoundPool m_soundPool = null;
	/**
	 * Sound ids from SoundPool.load. These maps are touched only on the audio thread.
	 */
	private final Map<String, Integer> m_sounds = new HashMap<String, Integer>();
	// Streams played "to the pool", kept so that soundStop can stop them by name.
	private final Map<String, List<Integer>> m_streams = new HashMap<String, List<Integer>>();
	/**
	 * Descriptors stay open until reset, so each musicPlay can reuse them.
	 */
	private final Map<String, AssetFileDescriptor> m_music = new HashMap<String, AssetFileDescriptor>();
	/**
	 * volatile because isMusicPlaying reads it on the caller's thread.
	 */
	private volatile MediaPlayer m_player = null;
	private boolean m_musicPaused = false;

	public AudioPoolThread() {
		super("AudioPoolThread");
	}

	/**
	 * The thread must be started first: getLooper gives null for a thread that is not alive.
	 */
	private synchronized void post(Runnable task) {
		// getLooper() waits until the started thread has prepared its looper.
		if(m_handler == null)
			m_handler = new Handler(getLooper());
		m_handler.post(task);
	}

	/** Files under folder, its subfolders included, as asset paths. */
	private static List<String> listAssets(AssetManager assets, String folder, List<String> result) {
		try {
			for(String name : assets.list(folder)) {
				// Folder "sounds" gives "sounds/click.wav". The root "" gives "click.wav".
				String path = folder.isEmpty() ? name : folder + "/" + name;
				if(assets.list(path).length > 0)
					listAssets(assets, path, result);
				else
					result.add(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** Loads every sound of the asset folder into the pool. */
	public void soundLoad(final Context context, final String folder) {
		post(new Runnable() {
			public void run() {
				// Created on the first load and shared by every folder. Only reset frees it.
				if(m_soundPool == null) {
					AudioAttributes attributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
					m_soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
				}
				AssetManager assets = context.getAssets();
				for(String path : listAssets(assets, StringUtils.trimPathSeparators(folder), new ArrayList<String>())) {
					try {
						AssetFileDescriptor afd = assets.openFd(path);
						// load returns at once and decodes later. A play before decoding is done
						// gives no sound.
						m_sounds.put(path, m_soundPool.load(afd, 1));
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** Plays a loaded sound; one played to the pool can be stopped later by soundStop. */
	public void soundPlay(final String path, final boolean toPool, final float left, final float right) {
		post(new Runnable() {
			public void run() {
				// Trimmed as soundLoad trims the folder, so the keys compare alike.
				String key = StringUtils.trimPathSeparators(path);
				Integer sound = m_sounds.get(key);
				// An unknown path, or any path after reset, is ignored. This also keeps a null
				// pool from being used.
				if(sound == null)
					return;
				// Priority 1, no loop, normal rate.
				int stream = m_soundPool.play(sound, left, right, 1, 0, 1.0f);
				// A stream that is not kept cannot be stopped by soundStop.
				if(!toPool)
					return;
				List<Integer> streams = m_streams.get(key);
				if(streams == null)
					m_streams.put(key, streams = new ArrayList<Integer>());
				streams.add(stream);
				// The pool never plays more than MAX_STREAMS at once; older ids are gone already.
				if(streams.size() > MAX_STREAMS)
					streams.remove(0);
			}
		});
	}

	/** Stops the pool streams of the sound with this path or file name. */
	public void soundStop(final String name) {
		post(new Runnable() {
			public void run() {
				Iterator<Map.Entry<String, List<Integer>>> it = m_streams.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry<String, List<Integer>> entry = it.next();
					// "click.wav" matches "sounds/click.wav" and "sfx/click.wav" alike. A partial
					// file name matches nothing.
					if(entry.getKey().equals(name) || entry.getKey().endsWith("/" + name)) {
						for(int stream : entry.getValue())
							m_soundPool.stop(stream);
						it.remove();
					}
				}
			}
		});
	}

	/** Opens every track of the asset folder, ready for musicPlay. */
	public void musicLoad(final Context context, final String folder) {
		post(new Runnable() {
			public void run() {
				AssetManager assets = context.getAssets();
				for(String path : listAssets(assets, StringUtils.trimPathSeparators(folder), new ArrayList<String>())) {
					try {
						// A track that is already open keeps its descriptor, so loading a folder
						// twice opens nothing new.
						if(!m_music.containsKey(path))
							m_music.put(path, assets.openFd(path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** Replaces the current track with a loaded one. */
	public void musicPlay(final String path, final float volume, final boolean looping) {
		post(new Runnable() {
			public void run() {
				// The current track stops even when path is unknown, so an unknown path acts as a
				// stop.
				releasePlayer();
				AssetFileDescriptor afd = m_music.get(StringUtils.trimPathSeparators(path));
				if(afd == null)
					return;
				MediaPlayer player = new MediaPlayer();
				try {
					player.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
					// The descriptor covers the whole package file, so the offset and length
					// select the track.
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					player.setLooping(looping);
					player.setVolume(volume, volume);
					// Preparing synchronously blocks only this audio thread.
					player.prepare();
					player.start();
					// Set only after start succeeds. A failed track leaves no player.
					m_player = player;
				} catch (IOException e) {
					player.release();
					e.printStackTrace();
				}
			}
		});
	}

	public void musicPause() {
		post(new Runnable() {
			public void run() {
				if(m_player != null && m_player.isPlaying()) {
					m_player.pause();
					// The flag keeps musicResume from starting a track that was stopped or never
					// played.
					m_musicPaused = true;
				}
			}
		});
	}

	/** Resumes only a track that musicPause paused. */
	public void musicResume() {
		post(new Runnable() {
			public void run() {
				if(m_player != null && m_musicPaused) {
					m_player.start();
					m_musicPaused = false;
				}
			}
		});
	}

	public void musicStop() {
		post(new Runnable() {
			public void run() {
				releasePlayer();
			}
		});
	}

	/**
	 * Answered on the caller's thread, so it may lag behind calls still queued.
	 */
	public boolean isMusicPlaying() {
		// Read once, since the audio thread may clear the field meanwhile.
		MediaPlayer player = m_player;
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			// Released on the audio thread meanwhile.
			return false;
		}
	}

	public void setMusicVolume(final float volume) {
		post(new Runnable() {
			public void run() {
				if(m_player != null)
					m_player.setVolume(volume, volume);
			}
		});
	}

	/** Frees the pool, the player and the tracks, then ends the thread once the queue is done. */
	public void reset() {
		post(new Runnable() {
			public void run() {
				releasePlayer();
				if(m_soundPool != null)
					m_soundPool.release();
				m_soundPool = null;
				m_sounds.clear();
				m_streams.clear();
				for(AssetFileDescriptor afd : m_music.values()) {
					try {
						afd.close();
					} catch (IOException e) {
					}
				}
				m_music.clear();
			}
		});
		// Tasks already queued, this reset included, run first. A quit thread cannot be restarted.
		quitSafely();
	}

	/**
	 * Runs only on the audio thread.
	 */
	private void releasePlayer() {
		MediaPlayer player = m_player;
		// Cleared before stop so isMusicPlaying stops seeing the player early.
		m_player = null;
		m_musicPaused = false;
		if(player != null) {
			player.stop();
			player.release();
		}
	}
}
