/*
 * Shows the downloaded info items newest first, and opening it clears this app's notifications.
 * Tapping an item starts ActivityInfo with that row's position. The update button disables itself,
 * shows a spinner dialog and runs TaskUpdate in the background. TaskUpdate checks for news and
 * reloads the list if there is any. It then checks shop and image data, downloads it when anything
 * is new, and finally closes the dialog and enables the button again. InfoAdapter reads the infos
 * field each time it draws, so the field is replaced and the adapter notified on the UI thread.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TabInfo extends Fragment {

	private Activity act;
	/**
	 * Info records in reverse file order; the adapter and item clicks index into this list.
	 */
	private List<Map<String, String>> infos;
	private InfoAdapter mAdapter;
	private ProgressDialog dlg;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 部品の取得
		act = getActivity();

		// 通知が存在すれば消す
		NotificationManager nm =
				(NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the news notification posted by ReceiverInfo, because the user is now looking at
		// the list.
		nm.cancelAll();

		// infoリスト取得
		infos = FileCache.infoList();
		Collections.reverse(infos);

		// アダプター
		mAdapter = new InfoAdapter();
		// リスト
		ListView listView = (ListView)act.findViewById(R.id.list_info);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// infoの選択
				Intent i = new Intent(act, ActivityInfo.class);
				// The position counts in the reversed, newest-first order shown here, not the
				// order in the file.
				i.putExtra("index", position);
				startActivity(i);
			}
		});

		// 更新ボタン
		final Button btn_update = (Button)act.findViewById(R.id.btn_info_update);
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// チェック開始
				btn_update.setEnabled(false);
				dlg = new ProgressDialog(act);
				dlg.setMessage("チェックしています");
				dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dlg.show();
				new TaskUpdate().execute(0);
			}
		});

		super.onActivityCreated(savedInstanceState);
	}

	private class TaskCheck extends AsyncTask<Integer, Integer, Integer> {

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(Integer... params) {
			AppStatus status = AppStatus.loadStatus(act);
			final int result = status.checkInfo();
			act.runOnUiThread(new Runnable() {
				public void run() {
					String msg;
					if (result <= -2) {
						msg = "更新エラー";
					}
					else if (result == -1) {
						msg = "圏外またはオフラインです";
					}
					else if (result == 0) {
						msg = "新しい情報はありません";
					}
					else {
						msg = result + "件の新しいNewsがあります";
						infos = FileCache.infoList();
						Collections.reverse(infos);
						mAdapter.notifyDataSetChanged();
					}
					Toast t = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
					t.show();
					// ボタンを元に戻す
					Button btn_update = (Button)act.findViewById(R.id.btn_info_update);
					btn_update.setEnabled(true);
				}
			});
			return null;
		}

	}

	/**
	 * doInBackground runs off the UI thread, so every change to views, the dialog or the infos
	 * field is posted through runOnUiThread.
	 */
	private class TaskUpdate extends AsyncTask<Integer, Integer, Integer> {

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(Integer... params) {
			// アップデート
			AppStatus status = AppStatus.loadStatus(act);

			final Button btn_update = (Button)act.findViewById(R.id.btn_info_update);

			// チェック
			final int count_info = status.checkInfo();
			if (count_info > 0) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						// infoリスト
						infos = FileCache.infoList();
						Collections.reverse(infos);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			final int count_shop;
			final int count_image;
			final int count_all;

			Map<String, ?> info = status.checkShop();
			// The shop check counts only when both keys are present; otherwise the dialog just
			// closes.
			if (info.containsKey("scount") && info.containsKey("image")) {
				// ショップ
				Map<String, Object> scount =
						(Map<String, Object>)info.get("scount");
				List<Object> counts = (List<Object>)scount.get("counts");
				count_shop = counts.size();
				// イメージ
				Map<String, Object> dic_image =
						(Map<String, Object>)info.get("image");
				List<Object> lst_image = (List<Object>)dic_image.get("list");
				count_image = lst_image.size();

				// カウント
				count_all = count_shop + count_image;
				act.runOnUiThread(new Runnable() {
					public void run() {
						if (count_all > 0) {
							dlg.setMessage("新しい情報をダウンロードしています");
						}
						else if (count_info > 0) {
							dlg.setMessage(count_info + "件のNewsがあります");
						}
						else {
							dlg.setMessage("情報は最新です");
						}
					}
				});
				Log.d("#####", "COUNT " + count_shop + " + " + count_image +
						" = " + dlg.getMax());

				// ダウンロード
				if (count_all > 0) {
					// Runs on this background thread, so the dialog stays open until the download
					// returns.
					status.download(info, null);
					if (count_info > 0) {
						act.runOnUiThread(new Runnable() {
							public void run() {
								dlg.setMessage(count_info + "件のNewsがあります");
							}
						});
					}
				}
				try {
					// Pauses half a second so the last message can be read before the dialog
					// closes.
					Thread.sleep(500);
				}
				catch (Exception ex) {
					// ERROR
				}

				// 元に戻す
				act.runOnUiThread(new Runnable() {
					public void run() {
						dlg.dismiss();
						btn_update.setEnabled(true);
					}
				});
			}
			else {
				// 元に戻す
				act.runOnUiThread(new Runnable() {
					public void run() {
						dlg.dismiss();
						btn_update.setEnabled(true);
					}
				});
			}

			return null;
		}

	}

	/**
	 * Reads the outer infos field on each call, so replacing that field and calling
	 * notifyDataSetChanged shows the new list.
	 */
	private class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is the ID, since info records carry no ID used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates a new row only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater
					inflater = (LayoutInflater)act.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.news_item, null);
			}
			@SuppressWarnings("unchecked")
			Map<String, String> info = (Map<String, String>)getItem(position);
			if (info != null) {
				Log.v("#####", "##### " + info);
				// ラベルからまず情報を取得
				String from = info.get("info_from_name");
				String title = info.get("info_title");
				String date = info.get("info_date");
				// infoからショップ情報を取得
				int icon_id = 0;
				String info_from = info.get("info_from");
				// An info_from that is missing or "0" gets the app icon and keeps the sender name
				// from the record.
				if (info_from == null || info_from.equals("0")) {
					icon_id = R.drawable.ic_launcher;
				}
				else {
					// ショップ
					Map<String, ?> rec_shop = FileCache.shopTable(info_from);
					if (rec_shop != null) {
						// recid
						String group_rec_id = (String)rec_shop.get("group_rec_id");
						// ショップアイコン
						icon_id = v.getResources().getIdentifier(
								"cat" + group_rec_id, "drawable",
								act.getPackageName());
						// 店名
						from = (String)rec_shop.get("name1");
					}
				}
				ImageView img = (ImageView)v.findViewById(R.id.img_news_item);
				img.setImageResource(icon_id);
				TextView lbl_from = (TextView)v.findViewById(R.id.lbl_news_item_from);
				TextView lbl_title = (TextView)v.findViewById(R.id.lbl_news_item_title);
				TextView lbl_date = (TextView)v.findViewById(R.id.lbl_news_item_date);
				lbl_from.setText(from);
				lbl_title.setText(title);
				lbl_date.setText(date);
			}
			return v;
		}

	}

}
