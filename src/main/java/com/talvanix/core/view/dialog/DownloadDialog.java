/*
 * Downloads a file with HTTP GET into a given path on a worker thread started from onCreate, then
 * opens it through the package-install intent. The worker shares fileSize, downloadSize and
 * downFile with the handler. It posts message 0 once the size is known, 1 after each chunk is
 * written and 2 at the end. The handler runs on the thread that built the dialog: it updates the
 * bar and percent text, and on 2 it dismisses and either installs or reports failure.
 * setDownloadUrl must be called before the dialog is shown, since onCreate starts the download at
 * once.
 */
package com.talvanix.core.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanix.core.R;
import com.talvanix.core.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装apk的dialog
 */
public class DownloadDialog extends Dialog {
	private Context context;
	private ProgressBar progressBar;
	private TextView descView;
	private long fileSize;
	private long downloadSize;
	private File downFile;
	private String url;
	private String path;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
			} else {
				switch (msg.what) {
				case 0:
					// No length from the server (-1): the bar only shows that something happens.
					progressBar.setIndeterminate(fileSize <= 0);
					progressBar.setMax((int) Math.max(fileSize, 0));
					break;
				case 1:
					// Without a known size no percent can be computed, so chunk updates are
					// ignored; with a size, 1024 of 2048 bytes shows 50%.
					if (fileSize <= 0) {
						break;
					}
					progressBar.setProgress((int) downloadSize);
					int m = (int) (downloadSize * 100 / fileSize);
					descView.setText(m + "%");
					break;
				// downFile is null after an exception or a non-200 response, which selects the
				// failure toast.
				case 2:
					dismiss();
					if (downFile != null) {
						Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
						installApk(downFile);
					} else {
						Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	};

	public DownloadDialog(Context context) {
		super(context, R.style.confirm_dialog);

		this.context = context;
		setCanceledOnTouchOutside(false);
	}

	public void setDownloadUrl(String url, String path) {
		this.url = url;
		this.path = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog_layout);

		progressBar = (ProgressBar) findViewById(R.id.progess);
		descView = (TextView) findViewById(R.id.progress_desc);
		download();
	}

	private void download() {
		new Thread() {
			public void run() {
				downloadFile(url, path);
			}
		}.start();
	}

	private void downloadFile(String url, String desFilePath) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File file = new File(desFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}

			URL sourceUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);

			File result = null;
			// Any status other than 200 skips the body and leaves result null, so message 2
			// reports a failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				if (is != null) {
					// 获取文件大小
					fileSize = conn.getContentLength();
					handler.sendEmptyMessage(0);

					// 使用字节流输入到文件中
					fos = new FileOutputStream(file);
					// Reads up to 1024 bytes at a time and sends one progress message per read.
					byte[] temp = new byte[1024];
					int i = 0;
					while ((i = is.read(temp)) != -1) {
						fos.write(temp, 0, i);

						downloadSize += i;
						handler.sendMessage(handler.obtainMessage(1));
					}
					fos.flush();
					result = file;
				}
			}

			// 先记录文件再通知主线程，避免主线程读到旧值
			downFile = result;
			handler.sendMessage(handler.obtainMessage(2));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TAG", "download apk error: " + e.toString());
			downFile = null;
			handler.sendMessage(handler.obtainMessage(2));
		} finally {
			// fos is closed only inside this check, since it is opened only after is.
			if (is != null) {
				IOUtils.closeSilently(is);
				IOUtils.closeSilently(fos);
			}
		}
	}

	/**
	 * Opens the file with ACTION_VIEW on a file URI and the APK MIME type, started from the
	 * dialog's context.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
