/*
 * Copies the HTTP body at url into file on the AsyncTask worker thread and exposes progress
 * through a volatile field that other threads can poll. A non-200 answer or an IOException is
 * logged and not rethrown. Cancellation is checked once per buffer read, and the inner finally
 * closes both streams even on that early return.
 */
package jp.galreno.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into file in the background. getProgressPercent reaches 100 only when the whole
 * file is in; a failed or cancelled download stops below it.
 */
public class DownloadTask extends AsyncTask<Void, Void, Void> {

	private String url;
	private File file;
	private volatile int progressPercent = 0;

	public DownloadTask(String url, File file) {
		this.url = url;
		this.file = file;
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Response code is " + connection.getResponseCode());
			long length = connection.getContentLength();
			long done = 0;
			byte[] buffer = new byte[8192];
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (isCancelled())
						return null;
					out.write(buffer, 0, n);
					done += n;
					// A missing Content-Length gives -1, so no percentage is computed. The cap of
					// 99 leaves 100 for the check after the loop: 9 of 9 bytes gives 900 / 9 = 100
					// here, cut to 99.
					if (length > 0)
						progressPercent = (int) Math.min(99, done * 100 / length);
				}
			} finally {
				out.close();
				in.close();
			}
			// Reached only when the loop ran to the end of the stream, so a body shorter than the
			// announced length stays below 100.
			if (length < 0 || done == length)
				progressPercent = 100;
		} catch (IOException e) {
			Log.e("DownloadTask", "download failed: " + url, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}
}
