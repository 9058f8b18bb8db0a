/*
 * Downloads a movie from a URL into a tmp folder under the app's external-storage directory, moves
 * it into that directory, and reports through the play callback whether it can be played. Callers
 * set the context, URL and callback before calling start. start checks for an existing copy,
 * mounted storage and free space, then runs DownloadTask and shows a progress dialog. A Handler
 * polls the task every 100 ms, updating the dialog until the task is cancelled or finished, and
 * then either deletes or moves the tmp file.
 */
package jp.galreno.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

import jp.co.branenia.gentoshacomics.smartboys.MainActivity;
import jp.co.branenia.gentoshacomics.smartboys.R;

public class MovieDownloader {

	private String url;
	private Context context;
	private DownloadTask downloadTask;
	private ProgressDialog progressDialog;
	private Handler handler;
	
	private MainActivity.PlayCallback callback;
	
	private void sendEvent(String category, String action, String label) {
		EasyTracker.getInstance(context).send(
				MapBuilder.createEvent(category, action, label, null).build()); 		
	}
	
	/**
	 * Looks only in the final app directory, not tmp, so a file counts only once it has been moved
	 * out of tmp; e.g. a URL ending in /abc.mp4 checks <external storage>/<package>/abc.mp4.
	 */
	private boolean existsInAppDir(String id) {
		File sdcard = Environment.getExternalStorageDirectory();
		File f = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName() + "/" + id);
		return (f.exists());
	}

	/**
	 * Uses the same last URL segment that start used to name the download, so both paths point at
	 * that one file; returns false if the rename fails.
	 */
	private boolean moveFromTmp(){
		String fileName = new File(url).getName();
		File sdcard = Environment.getExternalStorageDirectory();
		File f = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName() + "/tmp/" + fileName);
		File df = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName() + "/" + fileName);
		
		return (f.renameTo(df));		
	}
	
	private boolean deleteTmp(){
		String fileName = new File(url).getName();
		File sdcard = Environment.getExternalStorageDirectory();
		File f = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName() + "/tmp/" + fileName);
		
		return (f.delete());		
	}
	
	/**
	 * Only flags the task; the polling handler sees isCancelled on its next tick and then
	 * dismisses the dialog, deletes the tmp file and reports failure.
	 */
	public void cancel() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}
	
	public void setContext(Context ctx) {
		context = ctx;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setCallback(MainActivity.PlayCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Returns true only when a download was started; false covers both a file already present
	 * (after the callback gets true) and a refused start.
	 */
	public boolean start() {
		//ディレクトリの作成
		File sdcard = Environment.getExternalStorageDirectory();
		File appDir = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName());
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		File tmpDir = new File(sdcard.getAbsolutePath() + "/" + context.getPackageName() + "/tmp");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		
		String id = new File(url).getName();
		//登録済みか判定して登録済みの場合再生可能を通知
		if (existsInAppDir(id)){
			callback.onPlayFinished(true);
			return false;
		}
		
		File dir;
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = tmpDir;
		} else {
			// SDカードが無い
			Toast.makeText(context, "外部メモリがありません。", Toast.LENGTH_LONG).show();
			return false;
		}

		// Starts equal to the threshold, so if StatFs throws, the check below passes and the
		// download goes ahead.
		long mem = 73400320;
		
		try {
			File path = Environment.getExternalStorageDirectory();
			String sdcardDir = path.getAbsolutePath();

			// メモリの状態を取得
			StatFs stsdcard = new StatFs("" + sdcardDir);
			Log.d("DownloadUI", "getBlockSize:" + stsdcard.getBlockSize());
			Log.d("DownloadUI",
					"getAvailableBlocks:" + stsdcard.getAvailableBlocks());
			// Both factors are cast before multiplying so that a large block count times the block
			// size does not overflow int.
			mem = (long) stsdcard.getBlockSize()
					* (long) stsdcard.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			// 容量を取得できない場合は何もしない
		}

		if (mem < 73400320) {
			final Toast toast = Toast.makeText(context, "メモリ容量が不足しています。", Toast.LENGTH_LONG);
			toast.show();
			return false;
		}

		File file = new File(dir, id);
		
		downloadTask = new DownloadTask(url, file);
		downloadTask.execute();
		sendEvent("movie_download", "movie_download", id);
		
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setTitle("Downloading files..");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
				MovieDownloader.this.cancel();
            }
        });
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				"Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MovieDownloader.this.cancel();
					}
				});			
					
		// Built without a Looper argument, so it binds to the calling thread's looper; start must
		// run on a thread that has one, like the UI thread that shows the dialog and toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Checked before the status because a cancelled AsyncTask also ends in FINISHED;
				// in the other order a cancel would be reported as a failed download.
				if (downloadTask.isCancelled()) {
					progressDialog.dismiss();
					deleteTmp();
					final Toast toast = Toast.makeText(context,
							"ダウンロードをキャンセルしました。", Toast.LENGTH_LONG);
					toast.show();
					callback.onPlayFinished(false);
					return;
				} 
				
				if (downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
					// A finished task whose progress is short of 100 counts as a failed download.
					if (downloadTask.getProgressPercent() != 100) {
						progressDialog.dismiss();
						downloadTask = null;
						deleteTmp();
						final Toast toast = Toast.makeText(context,
								"ダウンロードに失敗しました。", Toast.LENGTH_LONG);
						toast.show();

						callback.onPlayFinished(false);
						return;
					}
					progressDialog.dismiss();
					//tmpから本ディレクトリに移動
					if (!moveFromTmp()){
						deleteTmp();
						callback.onPlayFinished(false);
						return;
					}
					callback.onPlayFinished(true);
				} else {
					progressDialog.setProgress(downloadTask.getProgressPercent());
					// Reschedules itself every 100 ms until one of the branches above returns.
					handler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};

		progressDialog.setProgress(0);
		// Starts the polling loop; the message is handled later on the looper, after show has run.
		handler.sendEmptyMessage(0);
		progressDialog.show();
		
		return true;
	}
	
}
