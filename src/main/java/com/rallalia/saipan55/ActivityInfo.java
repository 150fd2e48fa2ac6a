/*
 * Shows one info entry chosen by the index extra from FileCache.infoList, with its sender, title
 * and body. A detail button opens ActivityDetail when the entry names a shop that exists. Photos
 * are files in the status data folder whose names start with "info_" plus the entry id. Each of
 * the five slots takes the next file or is removed from the layout, and tapping a photo passes its
 * bare file name to ActivityPhoto through goPhoto.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActivityInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_info);

		// backボタン
		Button btn_back = (Button) this.findViewById(R.id.btn_info_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityInfo.this.finish();
			}
		});

		// 初期化
		int index = this.getIntent().getIntExtra("index", 0);
		List<Map<String, String>> infos = FileCache.infoList();
		// The list is reversed in place before indexing, so the default index 0 selects the last
		// entry in the order infoList returns.
		Collections.reverse(infos);

		final Map<String,String> info =  infos.get(index);
		Button btn_detail		= (Button)this.findViewById(R.id.btn_info_detail);
		final String info_rec_id	= info.get("rec_id");
		String from			= info.get("info_from_name");
		String title		= info.get("info_title");
		String body			= info.get("info_body");

		final String shop_rec_id = info.get("info_from");
		// An info_from that is missing or "0" means no shop, and the detail button is hidden.
		// Otherwise the shop's name1 replaces the stored sender name and the button opens that
		// shop. An id that shopTable cannot find also hides the button.
		if (shop_rec_id != null && ! shop_rec_id.equals("0")) {
			// お店指定あり
			Map rec_shop = FileCache.shopTable(shop_rec_id);
			if (rec_shop != null) {
				from = (String)rec_shop.get("name1");

				btn_detail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(ActivityInfo.this, ActivityDetail.class);
						i.putExtra("shop_rec_id",shop_rec_id);
						ActivityInfo.this.startActivity(i);
					}
				});
			} else {
				// お店が見つからない
				btn_detail.setVisibility(View.INVISIBLE);
			}
		} else {
			// お店指定無し
			btn_detail.setVisibility(View.INVISIBLE);
		}

		TextView lbl_from = (TextView)this.findViewById(R.id.lbl_info_from);
		TextView lbl_title = (TextView)this.findViewById(R.id.lbl_info_title);
		TextView lbl_body = (TextView)this.findViewById(R.id.lbl_info_body);


		lbl_from.setText(from);
		lbl_title.setText(title);
		lbl_body.setText(body);


		// 写真バナー
		AppStatus status = AppStatus.loadStatus(this);

		// Matching uses "info_" plus rec_id as a prefix. The order of matches follows File.list,
		// which Java does not guarantee to be sorted.
		List photos = new ArrayList<String>();
		String files[] = new File(status.data_path).list();
		String prefix = "info_"+info_rec_id;
		for (int i=0; i < files.length ;i++) {
			if (files[i].startsWith(prefix)) {
				photos.add(files[i]);
			}
		}

		// Each slot decides on its own: if a photo is left in the list it fills the slot and wires
		// its button, otherwise the slot's view is removed. For example, 2 photos fill slots 1 and
		// 2 and remove slots 3 to 5.
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_info_photo1);
			img_main.setImageBitmap(img);
			// Only the first slot's button is cleared to transparent with no text, so it sits over
			// the image as the tap target.
			Button per_button = (Button) this.findViewById(R.id.btn_info_photo1);
			// 透明ボタンを貼り付け
			per_button.setBackgroundColor(Color.TRANSPARENT);
            per_button.setText("");
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		} else {
			View	view = findViewById(R.id.view_info_photo1);
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_info_photo2);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_info_photo2);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		} else {
			View	view = findViewById(R.id.view_info_photo2);
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_info_photo3);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_info_photo3);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		} else {
			View	view = findViewById(R.id.view_info_photo3);
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_info_photo4);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_info_photo4);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		} else {
			View	view = findViewById(R.id.view_info_photo4);
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_info_photo5);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_info_photo5);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		} else {
			View	view = findViewById(R.id.view_info_photo5);
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * 写真の詳細画面を表示する
	 *
	 * @param filename ファイル名
	 */
	private void goPhoto(String filename) {
		// Only the bare file name goes under the "filename" extra, not the data-folder path.
		Intent i = new Intent(this, ActivityPhoto.class);
		i.putExtra("filename", filename);
		this.startActivity(i);
	}
}
