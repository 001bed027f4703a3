/*
 * Plays one clip full screen from the ClipInformation passed in the launching intent. onCreate
 * wires the video view's listeners through getClipView before loadVideoClip sets the source, so
 * the listeners are in place when preparation finishes. On Ice Cream Sandwich and newer the clip
 * URL is used directly; on older releases a background task resolves the server's redirect first,
 * and the result is applied on the UI thread. Playback starts when the player reports prepared,
 * and the activity finishes on completion or on the back key.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.pig.impl.util.Constants;

public class ClipPlayBack extends Activity implements View.OnClickListener {

	private VideoView playbackVideoView;
	private MediaController playbackMediaController;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoviewforclipplayback);
		Log.d("Activity_Create", "The onCreate() event");
		Intent intent = this.getIntent();
		ClipInformation clipInformation = (ClipInformation) intent
				.getSerializableExtra(Constants.EXTRA_INTENT_CLIP_INFO);
		// Falls back to -1 when the extra is absent.
		int nPosition = getIntent().getIntExtra(Constants.EXTRA_POSITION, -1);

		playbackVideoView = (VideoView) findViewById(R.id.videoView1);
		getClipView();
		loadVideoClip(clipInformation, nPosition);
	}
	@Override
	protected void onStart() {
		super.onStart();

		Log.d("Activity_Start", "The onStart() event");
	}

	public void getClipView() {
		playbackVideoView = (VideoView) findViewById(R.id.videoView1);
		// The loading image and hidden label stay until the player is prepared, when the listener
		// below shows the label and removes the image so the video becomes visible.
		playbackVideoView.setBackgroundResource(R.drawable.video_loading);
		findViewById(R.id.textView_clip).setVisibility(View.INVISIBLE);
		
		playbackVideoView.getBackground().setAlpha(255);
		playbackVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						findViewById(R.id.textView_clip).setVisibility(View.VISIBLE);
						playbackVideoView
								.setBackgroundDrawable(null);

						playbackMediaController = (MediaController) findViewById(R.id.mediaController1);
						// The controller is anchored to the video view and playback starts here,
						// not in loadVideoClip, which only pauses.
						playbackMediaController = new MediaController(ClipPlayBack.this);
						playbackVideoView.setMediaController(playbackMediaController);
						playbackMediaController.setAnchorView(playbackVideoView);
						playbackVideoView.start();
					}
				});
		playbackVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {

				finish(); // finish playback when completed.
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the controller only exists once the clip has been prepared
			if (playbackMediaController != null) {
				playbackMediaController.hide();
			}
			// Stops the player before finishing so the stream is released; the key event still
			// goes to the superclass afterwards.
			playbackVideoView.stopPlayback();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {

	}

	public void loadVideoClip(ClipInformation clipInformation, int nPosition) {
		String strVideoURL = clipInformation.CLIPURL;
		TextView txt_clipInfo = (TextView) findViewById(R.id.textView_clip);

		// Label text is the event kind and start time joined by a dash, so a Motion clip reads
		// Motion- followed by its start time.
		String strClipInfo = clipInformation.KINDOFEVENT+"-"+clipInformation.STARTTIMEDATE;
		txt_clipInfo.setText(strClipInfo );
		Log.d("VIDEO_URL", strVideoURL);

		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    	try
				{
					playbackVideoView.setVideoURI(Uri.parse(strVideoURL));
					// pause only sets the view's target state; playback still begins when
					// onPrepared calls start.
					playbackVideoView.pause();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

		    }
		    else {
		    	AsyncTask<String, Integer, String> videoThread = new AsyncTask<String, Integer, String>() {

					@Override
					protected String doInBackground(String... params) {

						String strRedirectURL = null;
						// Any failure, including a response with no Location header, where
						// getLastHeader yields null, is caught below and leaves the result null.
						try {

							DefaultHttpClient httpClient = (DefaultHttpClient) WebClientDevWrapper
									.getNewHttpClient();
							HttpClientParams.setRedirecting(
									httpClient.getParams(), false); // to disable
							// automatic
							// redirection

							HttpGet request = new HttpGet(params[0]);

							HttpResponse response = httpClient.execute(request);
							// Shutting down the connection manager after execute does not affect
							// reading the headers already held in the response.
							httpClient.getConnectionManager().shutdown();

							strRedirectURL = response.getLastHeader("Location").getValue(); // the redirect target URL
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return strRedirectURL;
					}

					@Override
					protected void onPostExecute(String result) {

						super.onPostExecute(result);
						// onPostExecute runs on the UI thread, so the view can be changed here; a
						// null result shows the error image instead of playing.
						if(result !=  null)
						{
							playbackVideoView.setVideoURI(Uri.parse(result));
							playbackVideoView.pause();
							playbackVideoView.requestFocus();
						}
						else
						{
							playbackVideoView.setBackgroundResource(R.drawable.videocliperror_big);
						}

					}

					@Override
					protected void onProgressUpdate(Integer... values) {

						super.onProgressUpdate(values);
					}

					@Override
					protected void onCancelled() {
						super.onCancelled();
					}

				};

				// The clip URL becomes params[0] for doInBackground.
				videoThread.execute(strVideoURL);
		    }
	
	}
}
