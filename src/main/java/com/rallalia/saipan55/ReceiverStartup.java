/*
 * Runs on the broadcast it receives; when updates are turned on, it schedules ReceiverInfo to fire
 * repeatedly. The alarm wakes the device, and any exception is logged instead of thrown.
 */
package com.rallalia.saipan55;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class ReceiverStartup extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent received) {
		try {
			AppStatus status = AppStatus.loadStatus(ctx);
			if (status.use_update) {
				AlarmManager alm = (AlarmManager)ctx.getSystemService(
						Context.ALARM_SERVICE);
				Intent intent = new Intent(ctx, ReceiverInfo.class);
				// FLAG_UPDATE_CURRENT reuses one matching PendingIntent, so receiving this again
				// replaces the alarm rather than adding a second one.
				PendingIntent pi = PendingIntent.getBroadcast(
						ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 1000 ms × 60 × 10 = 600000 ms, so checks repeat about every 10 minutes, and the
				// first one is due 1000 ms after now on the time-since-boot clock.
				long interval = 1000 * 60 * 10;
				long firstAlarm = SystemClock.elapsedRealtime();
				alm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000 +
						firstAlarm, interval, pi);
				// ログ
				Log.v("#####", "##### STARTUP RECEIVER !!");
			}
		} catch (Exception ex) {
			Log.e("#####", "##### ERROR", ex);
		}
	}

}
