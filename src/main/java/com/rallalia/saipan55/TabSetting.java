/*
 * Builds the settings tab by wiring each control of the inflated layout in onActivityCreated. The
 * two check boxes edit one AppStatus loaded there and save it on every change, and the
 * periodic-update box also schedules or cancels a repeating broadcast to ReceiverInfo. The
 * update-now and reset buttons show a spinner dialog kept in the dlg field and then run TaskUpdate
 * or TaskReset, which dismiss that same dialog when they end, so the field has to be set before
 * the task is executed. The other buttons hand off to a mail chooser, help and about screens, or
 * an fb link.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Map;

public class TabSetting extends Fragment {
	/**
	 * Host activity, captured in onActivityCreated. The listeners and both tasks use it for
	 * context, dialogs and posting to the UI thread, so it is null until that callback has run.
	 */
	private Activity act;
	/**
	 * Spinner dialog shared between a button handler and the task it starts. Each click replaces
	 * it with a new dialog, and a running task dismisses whichever dialog the field holds at that
	 * moment.
	 */
	private ProgressDialog dlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View content = inflater.inflate(R.layout.tab_setting, container, false);
		return content;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are found through the activity, so the fragment's layout must already be attached;
		// this is why the wiring happens here rather than in onCreateView.
		act = this.getActivity();

		// 設定の読み込み
		final AppStatus status = AppStatus.loadStatus(act);

		// GPSの利用
		CheckBox cbx_use_gps = (CheckBox) act.findViewById(R.id.cbx_setting_use_gps);
		// The saved value is applied before the listener is attached, so restoring it does not
		// trigger a save.
		cbx_use_gps.setChecked(status.use_gps);
		cbx_use_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// status is the single instance loaded above, so each toggle edits it in memory
				// and persists it at once.
				status.use_gps = isChecked;
				status.save();
			}
		});

		// 定期更新の利用
		CheckBox cbx_use_update = (CheckBox) act.findViewById(R.id.cbx_setting_use_update);
		cbx_use_update.setChecked(status.use_update);
		cbx_use_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				status.use_update = isChecked;
				status.save();

				AlarmManager alm = (AlarmManager) act.getSystemService(act.ALARM_SERVICE);
				if (status.use_update) {
					// 定期更新を設定
					Intent intent = new Intent(act, ReceiverInfo.class);
					// The same explicit intent with request code 0 identifies one alarm.
					// FLAG_UPDATE_CURRENT reuses that PendingIntent, so turning the option on
					// again replaces the schedule instead of adding a second one.
					PendingIntent pi = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Repeat interval of 1000 ms * 60 * 10 = 600000 ms, which is ten minutes.
					long interval = 1000 * 60 * 10;
					long elapsedRealtime = SystemClock.elapsedRealtime();
					// The first run is one second from now on the elapsed-time clock, which
					// ignores wall-clock changes. WAKEUP wakes the device, and the inexact
					// schedule lets the system shift later repeats.
					alm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + 1000, interval, pi);
				} else {
					// 定期更新をキャンセル
					Intent intent = new Intent(act, ReceiverInfo.class);
					// Rebuilds a PendingIntent matching the one used when scheduling (same
					// context, request code 0 and intent), since AlarmManager.cancel removes
					// alarms whose PendingIntent matches it.
					PendingIntent pi = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					alm.cancel(pi);
				}
			}
		});

		// 今すぐ更新
		Button btn_updatenow = (Button) act.findViewById(R.id.btn_setting_updatenow);
		btn_updatenow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dlg is assigned before the task starts because TaskUpdate reads the field from
				// its background thread.
				dlg = new ProgressDialog(act);
				dlg.setMessage("チェックしています");
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.show();

				TaskUpdate task = new TaskUpdate();
				// doInBackground ignores the integer argument.
				task.execute(0);
			}
		});

		// 初期化
		Button btn_init = (Button) act.findViewById(R.id.btn_setting_init);
		btn_init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("確認");
				builder.setMessage("保存された情報を全て削除し、インストール直後の状態に戻します");
				builder.setNegativeButton("中止", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The confirming action is the neutral button. Only it starts the reset; the
				// negative button just closes the dialog.
				builder.setNeutralButton("実行", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						/* ここでバックグランドで初期化します */
						act.runOnUiThread(new Runnable() {
							public void run() {
								dlg = new ProgressDialog(act);
								dlg.setMessage("初期化しています");
								dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								dlg.show();

								TaskReset task = new TaskReset();
								task.execute(0);
							}
						});
					}
				});
				AlertDialog adlg = builder.create();
				adlg.show();
			}
		});

		// お問い合わせ
		Button btn_contact = (Button) act.findViewById(R.id.btn_setting_contact);
		btn_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mail = "support@app.example"; // 送信アドレス
				String subject = "お問い合わせ"; // 件名
				String body = "技術的なサポートやお問い合わせの際には使用されているOSのバージョンとご使用機種名を必ずお書き添えください。"; // 本文
				// ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mail
				// addresses. Subject and body travel as extras.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + mail));
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, body);
				// createChooser shows the titled picker every time instead of opening a default
				// app.
				startActivity(Intent.createChooser(intent, "メール送信アプリの選択"));
			}
		});

		// 操作マニュアル
		Button btn_help = (Button) act.findViewById(R.id.btn_setting_help);
		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, ActivityHelp.class);
				startActivity(i);
			}
		});

		// このアプリについて
		Button btn_about = (Button) act.findViewById(R.id.btn_setting_about);
		btn_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(act, ActivityAbout.class);
				startActivity(i);
			}
		});

		// Facebookページ
		Button btn_facebook = (Button) act.findViewById(R.id.btn_setting_facebook);
		btn_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fb scheme resolves only when an installed app registers for it. Otherwise
				// startActivity throws ActivityNotFoundException, which is logged instead of
				// crashing the tab.
				Uri uri = Uri.parse("fb://profile/100000000000000");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					Log.e("#####", "##### NO APP FOR " + uri, e);
				}
			}
		});

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初期化処理
	 */
	private class TaskReset extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// Runs off the UI thread: reloads the settings and clears everything through allReset,
			// then opens ActivityLoading and finishes the host activity, so the app starts again
			// from its loading screen.
			AppStatus status = AppStatus.loadStatus(act);
			status.allReset();

			Intent i = new Intent(act, ActivityLoading.class);
			startActivity(i);

			dlg.dismiss();
			// finish comes after startActivity so that the loading screen replaces the current
			// activity.
			TabSetting.this.getActivity().finish();
			return null;
		}
	}

	/**
	 * 手動更新処理
	 */
	private class TaskUpdate extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... arg0) {
			// checkInfo returns a news count and checkShop returns a map describing pending
			// downloads; both run on this background thread.
			AppStatus status = AppStatus.loadStatus(act);
			final int count_info = status.checkInfo();
			final Map downloadInfo = status.checkShop();
			// Both keys are required. If either one is missing, the dialog is closed with no
			// message and no download.
			if (downloadInfo.containsKey("scount") && downloadInfo.containsKey("image")) {
				// Counts are the sizes of nested lists. For example, 3 entries under scount.counts
				// and 5 under image.list give count_all = 8.
				final int count_shop = ((List) ((Map) downloadInfo.get("scount")).get("counts")).size();
				final int count_image = ((List) ((Map) downloadInfo.get("image")).get("list")).size();
				final int count_all = count_shop + count_image;
				// Downloads take priority over news, and news over the up-to-date message. With
				// count_all 0 and count_info 2, the dialog reports 2 news items.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (count_all > 0) {
							dlg.setMessage("新しい情報をダウンロードしています");
						} else if (count_info > 0) {
							dlg.setMessage(count_info + "件のNewsがあります");
						} else {
							dlg.setMessage("情報は最新です");
						}
					}
				});
				Log.d("#####", "COUNT " + count_shop + " + " + count_image + " = " + dlg.getMax());
				if (count_all > 0) {
					// download blocks this thread until it finishes. Only then is the news count
					// shown, replacing the downloading message.
					status.download(downloadInfo, null);
					if (count_info > 0) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dlg.setMessage(count_info + "件のNewsがあります");
							}
						});
					}
				}
				try {
					// A half-second pause lets the last message stay readable before the dialog
					// closes; an interrupt just cuts the wait short.
					Thread.sleep(500);
				} catch (Exception e) {
				}
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dlg.dismiss();
					}
				});
			} else {
				dlg.dismiss();
			}
			return null;
		}

	}
}
