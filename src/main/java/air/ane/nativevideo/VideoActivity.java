/*
 * Sets up a full-screen VideoView over the app's raw video and routes all three ways out to
 * endVideo: normal completion, a player error, or a missing resource. endVideo sends the callback
 * before finishing, so AIR hears init_complete whichever way the video ends.
 */
package air.ane.nativevideo;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the app's intro video (raw resource "video") full screen. When it ends or cannot play,
 * "init_complete" is sent and the activity finishes with RESULT_OK.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so the title bar is removed while
		// no view is set yet.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// getIdentifier returns 0 when the app has no raw resource of that name, which is what the
		// check below tests.
		int videoId = getResources().getIdentifier("video", "raw", getPackageName());
		if (videoId == 0) {
			Log.w("ANE", "VideoActivity: no raw resource video");
			endVideo();
			return;
		}
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoId));
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		endVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("ANE", "VideoActivity error " + what + "," + extra);
		endVideo();
		// Returning true marks the error handled, so the player does not also call onCompletion
		// and endVideo runs once.
		return true;
	}

	private void endVideo() {
		SDKExtension.callback(SDKContext.INIT_COMPLETE);
		setResult(RESULT_OK);
		finish();
	}
}
