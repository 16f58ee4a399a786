/*
 * Plays a local video file whose path arrives in the VIDEO_PATH_EXTRA intent extra, with a media
 * controller attached. On a playback error it logs the codes and closes itself.
 */
package com.sysavan.gemorolib.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.utils.ClassUtils;

import java.io.File;

import roboguice.util.Ln;

public class VideoPlayerActivity extends SysavanActivity implements MediaPlayer.OnErrorListener {

	public static final String VIDEO_PATH_EXTRA = "VIDEO_PATH_EXTRA";

	private String path = "";

	private VideoView videoView;
	private MediaController controller;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.video_player_activity);

		// Callers must supply this extra, because new File(null) throws a NullPointerException.
		path = getIntent().getStringExtra(VIDEO_PATH_EXTRA);

		Ln.e("Play video from: [%s]", path);

		videoView = (VideoView) findViewById(R.id.videoElement);
		videoView.setOnErrorListener(this);

		final File clip = new File(path);

		Ln.e("Play video from: [%s]", clip.getAbsolutePath());

		// If the file does not exist, nothing plays and the screen stays empty.
		if (clip.exists()) {
			videoView.setVideoPath(clip.getAbsolutePath());

			controller = new MediaController(this);
			controller.setMediaPlayer(videoView);
			videoView.setMediaController(controller);

			videoView.requestFocus();
			videoView.start();
		}

	}

	@Override
	public String getScreenName() {
		return ClassUtils.getClassName(VideoPlayerActivity.class);
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		Ln.e("Error: what=[%d], extra=[%d]", what, extra);
		// Any playback error closes the player instead of leaving a broken view on screen.
		finish();
		return false;
	}

}
