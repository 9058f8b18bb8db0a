/*
 * Plays one movie full screen in landscape. It starts a local HTTP server over a folder on
 * external storage and points a VideoView at it on the loopback address. Launch is refused unless
 * the intentkey extra equals the string from the native getIntentdata method. When playback ends,
 * display mode 2 asks the user in a dialog and returns RESULT_OK or RESULT_CANCELED to the caller,
 * while any other mode just finishes. The server is stopped in onDestroy.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

import jp.galreno.httpsever.HttpServer;
import jp.galreno.httpsever.ServerConfig;

public class PlayActivity extends Activity {
	/**
	 * Static so the completion dialog can reach the activity; onCreate sets it only after the key
	 * check passes, before the video is loaded.
	 */
	static Context appContext;

    private String movieName;
    private int displayMode;
	private VideoView videoView;

    private void showConfirmDialog() {

        // Both buttons finish the activity, and the result code tells the caller whether the user
        // chose to see related videos.
        AlertDialog.Builder dialog = new AlertDialog.Builder(PlayActivity.appContext);

        dialog.setTitle("確認");
        dialog.setMessage("関連する動画を確認しますか？");
        dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();

            }
        });
        dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();

            }
        });
        dialog.create();
        dialog.show();
    }

	public native String getIntentdata();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//FullscreenMode
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Landscape Mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent checkintent = getIntent();
        movieName = checkintent.getStringExtra("moviename");
        // Defaults to 1, which just finishes when playback ends; only 2 shows the confirm dialog.
        displayMode = checkintent.getIntExtra("displaymode", 1);

        // API 18 and later use a separate layout; the same check further down picks the matching
        // VideoView id, so the two checks must stay in step.
        int resourceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.layout.videoview43 : R.layout.videoview;
		setContentView(resourceId);

		String Intentdata = checkintent.getStringExtra("intentkey");

		// A missing intentkey extra gives null, which never equals the native string, so the
		// activity also quits in that case.
		if (getIntentdata().equals(Intentdata) == false) {
        	Toast.makeText(this, "起動できません。", Toast.LENGTH_LONG).show();
        	finish();
        	return;
		}

		//Check External Storage
		File extDir = Environment.getExternalStorageDirectory();

    	// The movie folder is the package name directly under external storage, created when
    	// absent, and handed to the local server below.
    	File DataDir = new File(extDir.getAbsolutePath() + "/" + getPackageName());

		if (DataDir.exists() == false) {
			DataDir.mkdir();
		}

		//Start HttpServer
		HttpServer.start(new ServerConfig("127.0.0.1", 21234,DataDir));

		//Activity Start
		appContext = this;

        resourceId =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.id.video43 : R.id.video;
		videoView = (VideoView) findViewById(resourceId);
		videoView.setMediaController(new MediaController(this));

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	@Override
        	public void onCompletion(MediaPlayer mp) {
                if (displayMode == 2) {
                    PlayActivity.this.showConfirmDialog();
                }
                else {
                    finish();
                }
            }        
        });
        //VideoViewの準備が完了した時に実行
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        	@Override
        	public void onPrepared(MediaPlayer mp) {
        		mp.start();//VideoView再生開始
        		}		
         });
		// The path after the port is the moviename extra, so the file is requested from the server
		// started above; onPrepared starts playback once the stream is ready.
		videoView.setVideoURI(Uri.parse("http://127.0.0.1:21234/" +  movieName));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//Stop HttpServer
		HttpServer.stop();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
