/*
 * Asks the server for the newest version code, offers an update when it beats the installed one,
 * downloads the APK to external storage and opens the system installer. checkUpdateInfo and
 * download do their network work on new threads and post back through handler, since the dialog
 * and the install intent must start on the UI thread. The context must be able to show dialogs,
 * such as an Activity.
 */
package com.seldevo.zshy.frame.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seldevo.zshy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查新版本，下载后交给系统安装
 */
public class UpdateUtil {
	/**
	 * Replies with a JSON object holding versionCode, versionName, info and apkUrl.
	 */
	private static final String VERSION_URL = "http://203.0.113.10:80/zshy/forAndroid/getNewVersion.action";
	private final Context context;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateUtil(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					// httpStringGet throws on any non-200 status, which ends in the catch with
					// only a log line.
					final JSONObject version = new JSONObject(NetWorkUtil.httpStringGet(VERSION_URL, "utf-8"));
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Example: server versionCode 12 against installed 11 shows the dialog; 11 or
					// lower does nothing.
					if (version.getInt("versionCode") > installed) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(version);
							}
						});
					}
				} catch (Exception e) {
					Log.i("test", "检查更新失败" + e.getMessage());
				}
			}
		}.start();
	}

	private void showUpdateDialog(final JSONObject version) {
		// optString keeps missing keys from throwing while the dialog is built.
		new AlertDialog.Builder(context).setTitle("发现新版本" + version.optString("versionName"))
				.setMessage(version.optString("info"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// download starts its own thread, since onClick runs on the UI thread.
						download(version.optString("apkUrl"));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final String apkUrl) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The name comes from the apkFileName string resource; an existing file there
					// is overwritten.
					final File apk = new File(Environment.getExternalStorageDirectory(),
							context.getString(R.string.apkFileName));
					InputStream in = new URL(apkUrl).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					// The installer is started only after the file is fully written and closed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets a non-Activity context start the installer.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.i("test", "下载新版本失败" + e.getMessage());
				}
			}
		}.start();
	}
}
