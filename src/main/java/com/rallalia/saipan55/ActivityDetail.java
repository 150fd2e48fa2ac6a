/*
 * Shows one shop's details, looked up in FileCache by the shop_rec_id extra, and strips out each
 * section whose field is empty so the layout closes up around what remains. Phone buttons open the
 * dialer and the coupon button opens a dialog. The route button opens a maps URL that starts from
 * the user's position or from a fixed point. Up to five photos from the status data folder open
 * ActivityPhoto through goPhoto. The group icon is attached later, in onWindowFocusChanged, once
 * the group label has a measured height.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityDetail extends Activity {
	/* メンバー変数 */
	private String		shop_rec_id;
	/**
	 * These fields outlive onCreate. group_rec_id feeds the icon lookup in onWindowFocusChanged,
	 * and latitude and longitude become the route destination read by the route button listener.
	 */
	private String		group_rec_id;
	private String		group_name;
	private String		latitude;
	private String		longitude;
	private String		name1;

	/**
	 * 写真の詳細画面を表示する
	 * 
	 * @param filename ファイル名
	 */
	private void goPhoto(String filename) {
		// Only the bare file name is passed under the "filename" extra, not the full data-folder
		// path.
		Intent i = new Intent(this, ActivityPhoto.class);
		i.putExtra("filename", filename);
		this.startActivity(i);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_detail);

		// 初期化
		this.shop_rec_id = this.getIntent().getStringExtra("shop_rec_id");
		// The shop record and its nested detail map are read without null checks. Each key used
		// below is therefore expected to be present, and an empty string marks a field that has no
		// value.
		Map<String,?> rec = FileCache.shopTable(this.shop_rec_id);
		this.group_rec_id	= (String)rec.get("group_rec_id");
		this.group_name = FileCache.groupNameByGroupRecID(this.group_rec_id);
		this.latitude 		= (String)rec.get("latitude");
		this.longitude 		= (String)rec.get("longitude");
		this.name1	 		= (String)rec.get("name1");
		String name2		= (String)rec.get("name2");
		String flags		= (String)rec.get("flags");
		@SuppressWarnings("unchecked")
		Map<String,String> detail = (Map<String,String>)rec.get("detail");
		String address		= detail.get("address");
		String phone1		= detail.get("phone1");
		String phone2		= detail.get("phone2");
		String time1		= detail.get("time1");
		String time2		= detail.get("time2");
		String time3		= detail.get("time3");
		String holiday		= detail.get("holiday");
		String service	= detail.get("service");
		String language		= detail.get("language");
		final String coupon		= detail.get("coupon");
		final String copy		= detail.get("copy");


		// backボタン
		Button btn_back = (Button) this.findViewById(R.id.btn_detail_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityDetail.this.finish();
			}
		});

		// グループ
		TextView lbl_group = (TextView)findViewById(R.id.lbl_detail_group);
		lbl_group.setText(this.group_name);

		// 店名
		TextView lbl_name1 = (TextView)findViewById(R.id.lbl_detail_name1);
		lbl_name1.setText(this.name1);
		TextView lbl_name2 = (TextView)findViewById(R.id.lbl_detail_name2);
		lbl_name2.setText(name2);

		// クーポン
		Button btn_coupon = (Button) findViewById(R.id.btn_detail_coupon);
		// An empty coupon removes the button from its parent rather than only hiding it, so the
		// surrounding layout closes the gap. The same removal pattern repeats for each optional
		// section below.
		if (coupon.length() > 0) {

			btn_coupon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The dialog is built again on each tap. Each tap inflates the coupon layout
					// afresh and makes its text scrollable for long coupons.
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDetail.this);
					builder.setTitle("クーポン");
					builder.setNeutralButton(
							"Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
							       	dialog.dismiss();
								}
							});

					LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				    View layout = inflater.inflate(R.layout.coupon, (ViewGroup) findViewById(R.id.dialog_root));
				    builder.setView(layout);

				    TextView text = (TextView) layout.findViewById(R.id.lbl_coupon_text);
				    text.setMovementMethod(ScrollingMovementMethod.getInstance());
				    text.setText(coupon);

				    AlertDialog dlg = builder.create();
				    dlg.show();


				}
			});

		} else {
			btn_coupon.setVisibility(View.INVISIBLE);
			((ViewGroup) btn_coupon.getParent()).removeView(btn_coupon);
		}

		// 電話1
		Button btn_phone1 = (Button) findViewById(R.id.btn_detail_phone1);
		// A non-empty number becomes the button label. Tapping it uses ACTION_DIAL, which opens
		// the dialer with the number filled in rather than placing the call.
		if (phone1.length() > 0) {
			btn_phone1.setText(phone1);

			btn_phone1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + phone1);
					 Intent i = new Intent(Intent.ACTION_DIAL, uri);
					 startActivity(i);
				}
			});

		} else {
			((ViewGroup) btn_phone1.getParent()).removeView(btn_phone1);
		}

		// 電話2
		Button btn_phone2 = (Button) findViewById(R.id.btn_detail_phone2);
		if (phone2.length() > 0) {
			btn_phone2.setText(phone2);

			btn_phone2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse("tel:" + phone2);
					 Intent i = new Intent(Intent.ACTION_DIAL, uri);
					 startActivity(i);
				}
			});

		} else {
			((ViewGroup) btn_phone2.getParent()).removeView(btn_phone2);
		}

		// 住所
		if (address.length() > 0) {
			TextView lbl_address = (TextView) findViewById(R.id.lbl_detail_address);
			lbl_address.setText(address);
		} else {
			View view_address = findViewById(R.id.view_detail_address);
			view_address.setVisibility(View.INVISIBLE);
			((ViewGroup) view_address.getParent()).removeView(view_address);
		}

		// 時間
		String time = "";
		// Each non-empty hours field is added with a trailing space. For example, time1
		// "10:00-14:00", time2 empty and time3 "17:00-22:00" give "10:00-14:00 17:00-22:00 ". If
		// all three are empty, time stays "" and the row is removed.
		if (time1.length() > 0) {
			time += time1 + " ";
		}
		if (time2.length() > 0) {
			time += time2 + " ";
		}
		if (time3.length() > 0) {
			time += time3 + " ";
		}

		if (time.length() > 0) {
			TextView lbl_time = (TextView)findViewById(R.id.lbl_detail_time);
			lbl_time.setText(time);
		} else {
			View view_time = findViewById(R.id.view_detail_time);
			view_time.setVisibility(View.INVISIBLE);
			((ViewGroup) view_time.getParent()).removeView(view_time);
		}

		// 休日
		if (holiday.length() > 0) {
			TextView lbl_holiday = (TextView)findViewById(R.id.lbl_detail_holiday);
			lbl_holiday.setText(holiday);
		} else {
			View view_holiday = findViewById(R.id.view_detail_holiday);
			view_holiday.setVisibility(View.INVISIBLE);
			((ViewGroup) view_holiday.getParent()).removeView(view_holiday);
		}

		// 対応言語
		if (language.length() > 0) {
			TextView lbl_language = (TextView)findViewById(R.id.lbl_detail_language);
			lbl_language.setText(language);
		} else {
			View view_language = findViewById(R.id.view_detail_language);
			view_language.setVisibility(View.INVISIBLE);
			((ViewGroup) view_language.getParent()).removeView(view_language);
		}

		// サービス
		if (service.length() > 0) {
			TextView lbl_service = (TextView)findViewById(R.id.lbl_detail_service);
			lbl_service.setText(service);
		} else {
			View view_service = findViewById(R.id.view_detail_service);
			view_service.setVisibility(View.INVISIBLE);
			((ViewGroup) view_service.getParent()).removeView(view_service);
		}

		//　ルート
		Button btn_route = (Button) this.findViewById(R.id.btn_route);
		btn_route.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Google Mapアプリ起動
				AppStatus status = AppStatus.loadStatus(ActivityDetail.this);

				// 既定の出発地点
				float from_lat = 15.123875F;
				float from_lon = 145.727370F;
				if (status.inSaipan()) {
					from_lat = status.my_latitude;
					from_lon = status.my_longitude;
				}

				// A maps.google.com URL with saddr and daddr as lat,lon pairs is opened with
				// ACTION_VIEW, so whichever app handles that URL shows the route. The destination
				// strings are inserted exactly as stored in the shop record.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="+from_lat+","+from_lon+"&daddr="
							+ActivityDetail.this.latitude+","+ActivityDetail.this.longitude ));
				startActivity(intent);

			}
		});

		// フラグ

		if (flags.indexOf("photo") < 0) {
			// flags is searched by substring, so any occurrence of "photo" or "toilet" keeps the
			// matching icon. A flag that is absent removes its icon view from the layout.
			View flag = findViewById(R.id.img_detail_flags19);
			((ViewGroup) flag.getParent()).removeView(flag);
		}

		if (flags.indexOf("toilet") < 0) {
			View flag = findViewById(R.id.img_detail_flags20);
			((ViewGroup) flag.getParent()).removeView(flag);
		}

		// 解説（コピー）
		TextView lbl_copy = (TextView)findViewById(R.id.lbl_detail_copy);
		if (copy.length() > 0) {
			lbl_copy.setText(copy);
		} else {
			lbl_copy.setVisibility(View.INVISIBLE);
			((ViewGroup) lbl_copy.getParent()).removeView(lbl_copy);
		}

		// 写真
		AppStatus status = AppStatus.loadStatus(this);

		// Photo files are found by listing the data folder and keeping the names that start with
		// "shop_" plus the shop id. Their order is whatever File.list returns, and Java does not
		// guarantee that order to be sorted.
		List photos = new ArrayList<String>();
		String files[] = new File(status.data_path).list();
		String prefix = "shop_"+this.shop_rec_id;
		for (int i=0; i < files.length ;i++) {
			if (files[i].startsWith(prefix)) {
				photos.add(files[i]);
			}
		}

		// Rows are pruned by photo count before any slot is filled. Fewer than 4 photos drops the
		// second row, and fewer than 2 also drops the first row and the photo heading. For
		// example, 3 photos keep row 1 and drop row 2.
		if (photos.size() < 4) {
			View view_photoline2 = findViewById(R.id.view_detail_photoline2);
			((ViewGroup) view_photoline2.getParent()).removeView(view_photoline2);
		}

		if (photos.size() < 2) {
			View view_photoline1 = findViewById(R.id.view_detail_photoline1);
			((ViewGroup) view_photoline1.getParent()).removeView(view_photoline1);
			View view_detail_photo_head = findViewById(R.id.view_detail_photo_head);
			((ViewGroup) view_detail_photo_head.getParent()).removeView(view_detail_photo_head);
		}
		// Each of the five blocks below takes the next file off the front of the list. They fill
		// slots 1 to 5 in order and stop once the list is empty, so 4 photos fill slots 1 to 4 and
		// skip the fifth block.
		if (photos.size() > 0) {
			final String filename = (String)photos.remove(0);
			String path = status.data_path+"/"+filename;
			// The full path is decoded into a Bitmap for display, while the tap handler keeps only
			// the bare file name.
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_detail_photo1);
			img_main.setImageBitmap(img);

			// 透明ボタンを貼り付け
			Button per_button = (Button) this.findViewById(R.id.btn_detail_photo1);
			per_button.setBackgroundColor(Color.TRANSPARENT);
            per_button.setText("");
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_detail_photo2);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_detail_photo2);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_detail_photo3);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_detail_photo3);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_detail_photo4);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_detail_photo4);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		}
		if (photos.size() > 0) {
			// final用
			final String filename = (String)photos.remove(0);
			String path = status.data_path + "/" + filename;
			Bitmap img = BitmapFactory.decodeFile(path);

			ImageView img_main = (ImageView) this.findViewById(R.id.img_detail_photo5);
			img_main.setImageBitmap(img);
			// ボタンにクリック処理を設定
			Button per_button = (Button) this.findViewById(R.id.btn_detail_photo5);
			per_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goPhoto(filename);
				}
			});
		}


System.out.println("##### "+rec);

	}

	public void onWindowFocusChanged(boolean hasFocus) {

		// グループのアイコンを画像にする。
		TextView lbl_group = (TextView)findViewById(R.id.lbl_detail_group);
		// This runs on every focus change, not once. onCreate would be too early, because the
		// label has no measured height there yet. The drawable name is "cat" plus the group id, so
		// group 3 looks up drawable cat3 in this package.
		int id_gicon = getResources().getIdentifier("cat"+this.group_rec_id, "drawable",getPackageName());
		Drawable img_gicon = getResources().getDrawable(id_gicon);
		// The icon is a square at 75% of the label height, so a 40-pixel label gives a 30-pixel
		// icon. setBounds is required because setCompoundDrawables draws the drawable with the
		// bounds it already has.
		int icon_size = (int)( lbl_group.getHeight()*0.75f );
		img_gicon.setBounds(0, 0, icon_size, icon_size);
		lbl_group.setCompoundDrawables(img_gicon,null,null,null);
		lbl_group.setCompoundDrawablePadding(10);

		super.onWindowFocusChanged(hasFocus);
	}
}
