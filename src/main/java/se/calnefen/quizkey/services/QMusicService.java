package se.calnefen.quizkey.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;

import se.calnefen.quizkey.library.R;

/**
 * Plays the app's raw music resources one after another, starting with the menu music. playFile
 * replaces what plays, enqueueFile plays after the current track, playPlaylist plays its list in
 * order, and the last track repeats; pauseMusic and resumeMusic pause and resume.
 */
public class QMusicService extends Service {

	public static final String LOG_TAG = "QMusicService";

	private final LinkedList<Integer> queue = new LinkedList<Integer>();
	private MediaPlayer player;
	private boolean paused = false;

	private final QMusicServiceInterface.Stub binder = new QMusicServiceInterface.Stub() {
		@Override
		public void resumeMusic() {
			paused = false;
			if (player != null) {
				player.start();
			} else {
				playNext();
			}
		}

		@Override
		public void pauseMusic() {
			paused = true;
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}

		@Override
		public void enqueueFile(int rawId) {
			queue.add(rawId);
			if (player == null && !paused) {
				playNext();
			}
		}

		@Override
		public void playFile(int rawId) {
			playPlaylist(new int[] { rawId });
		}

		@Override
		public void playPlaylist(int[] rawIds) {
			queue.clear();
			for (int id : rawIds) {
				queue.add(id);
			}
			paused = false;
			playNext();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		queue.add(R.raw.menu_256kbps);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Replaces the current track with the head of the queue; an empty queue leaves nothing playing.
	 */
	private void playNext() {
		release();
		Integer rawId = queue.poll();
		if (rawId == null) {
			return;
		}
		player = MediaPlayer.create(this, rawId);
		if (player == null) {
			Log.w(LOG_TAG, "Could not play raw resource " + rawId);
			playNext();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (queue.isEmpty()) {
					mp.start();
				} else {
					playNext();
				}
			}
		});
		player.start();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

}
