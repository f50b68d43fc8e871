/*
 * Each start command runs download on its own thread and stops the service for that start id when
 * the thread ends. download names the target file, shows a low-importance notification keyed by
 * the start id, reports the start, reads the whole response, writes it, reports again, clears the
 * notification and fires the install intent. Any exception logs the URL and removes the
 * notification, and the later reports are skipped.
 */
package com.kyview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.jalnotra.AdReporter;
import com.jalnotra.KyAdBaseView;
import com.jalnotra.util.AdViewUtils;
import com.jalnotra.utils.AdUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the file of the extra "adview_url" into the app's download folder (named after the
 * extra "package" when there is one) with a notification showing "appname" and "appicon", then
 * raises the install intent for it. The URLs of the extras "downloadstart_report",
 * "downloaded_report" and "install_report" are hit at those three steps.
 */
public class DownloadService extends Service {
	private static final String CHANNEL = "download";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				download(intent, startId);
				stopSelf(startId);
			}
		}).start();
		// Not sticky: a killed service is not restarted, so an unfinished download is dropped.
		return START_NOT_STICKY;
	}

	private void download(Intent intent, int id) {
		String url = intent.getStringExtra("adview_url");
		String name = intent.getStringExtra("package");
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				name != null ? name + ".apk" : Uri.parse(url).getLastPathSegment());
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder notice;
		// From API 26 on, a notification needs a channel before it can show.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
			notice = new Notification.Builder(this, CHANNEL);
		} else {
			notice = new Notification.Builder(this);
		}
		notice.setSmallIcon(android.R.drawable.stat_sys_download).setContentText("正在下载")
				.setContentTitle(intent.getStringExtra("appname") != null ? intent.getStringExtra("appname") : file.getName());
		try {
			if (intent.getStringExtra("appicon") != null) {
				notice.setLargeIcon(BitmapFactory.decodeStream(AdViewUtils.getInputStream(this, intent.getStringExtra("appicon"))));
			}
			// The start id doubles as the notification id, so concurrent downloads keep separate
			// notifications.
			nm.notify(id, notice.build());
			report(intent, "downloadstart_report");
			byte[] data = KyAdBaseView.input2byte(AdViewUtils.getInputStream(this, url));
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			report(intent, "downloaded_report");
			// The notification is removed before the install screen opens.
			nm.cancel(id);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			report(intent, "install_report");
		} catch (Exception e) {
			AdUtils.logError("download " + url + " failed: " + e);
			nm.cancel(id);
		}
	}

	private static void report(Intent intent, String key) {
		String[] urls = intent.getStringArrayExtra(key);
		// A missing extra gives null and no reports.
		for (int i = 0; urls != null && i < urls.length; i++) {
			AdReporter.reportUrl(urls[i]);
		}
	}
}
