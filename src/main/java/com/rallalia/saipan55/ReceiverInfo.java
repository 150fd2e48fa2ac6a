/*
 * Runs on each broadcast, which the repeating alarm set by ReceiverStartup sends. It checks for
 * new info only when AppStatus reports the device is in Saipan. The check runs on a background
 * task. When there are new items, it saves the count, takes the headline from the last info item,
 * and posts a notification that opens ActivityLoading when tapped.
 */
package com.rallalia.saipan55;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReceiverInfo extends BroadcastReceiver {

	/**
	 * Kept from onReceive so the background task can load status, read strings and post the
	 * notification.
	 */
	private Context ctx;

	@Override
	public void onReceive(Context ctx, Intent received) {
		this.ctx = ctx;
		AppStatus status = AppStatus.loadStatus(ctx);
		if (status.inSaipan()) {
			new TaskCheck().execute();
		}
	}

	private class TaskCheck extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			AppStatus status = AppStatus.loadStatus(ctx);
			// A positive result is the number of new info items; zero or a negative value posts
			// nothing.
			int res = status.checkInfo();
			if (res > 0) {
				// 記録
				status.info_update = res;
				status.save();
				// infoリストからヘッドライン取得
				List<Map<String, String>> infos = FileCache.infoList();
				// infoList() returns a new list each time, so reversing it in place only changes
				// this copy; after the reverse, index 0 is the file's last entry.
				Collections.reverse(infos);
				String title = infos.get(0).get("info_title");
				// 通知を生成
				NotificationManager nm =
						(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(
						R.drawable.ic_launcher, title, System.currentTimeMillis());
				// Auto-cancel removes the notification when the user taps it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent = new Intent(ctx, ActivityLoading.class);
				PendingIntent contentIntent = PendingIntent.getActivity(
						ctx, 0, intent, 0);
				notification.setLatestEventInfo(ctx.getApplicationContext(),
						ctx.getString(R.string.app_name),
						title, contentIntent);
				// Using R.string.app_name as the notification ID means each new notification
				// replaces the one already shown instead of adding another.
				nm.notify(R.string.app_name, notification);
				// ログ
				Log.v("#####", "##### Info Update " + res);
			}
			return null;
		}

	}

}
