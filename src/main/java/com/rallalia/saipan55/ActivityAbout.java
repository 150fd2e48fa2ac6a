/*
 * Shows an about screen with a back button, a version line built from the installed package info,
 * and two link buttons that open their own label text as a link in a viewing app. The status
 * record is loaded once so that its rec_id can be appended to the version line.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ActivityAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_about);

		final AppStatus status = AppStatus.loadStatus(this);

		// backボタン
		Button btn_back = (Button) this.findViewById(R.id.btn_about_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityAbout.this.finish();
			}
		});

		// バージョン
        int versionCode = 0;
        String versionName = "";
        PackageManager packageManager = this.getPackageManager();
        // If the package lookup throws, the defaults stay in place, so the label reads "Ver. (0)"
        // followed by rec_id.
        try {
             PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
             versionCode = packageInfo.versionCode;
             versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
		TextView lbl_version = (TextView)findViewById(R.id.lbl_about_version);
		// rec_id is appended with no separator, so version name 1.2, code 5 and rec_id 7 give
		// "Ver.1.2 (5)7".
		lbl_version.setText("Ver."+versionName+" ("+versionCode+")" + status.rec_id);

		// リンク
		final Button btn_link1 = (Button) this.findViewById(R.id.btn_about_link1);
		btn_link1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button's own label is parsed as the URI. The layout text for both link
				// buttons therefore has to be a complete URL for ACTION_VIEW to open it.
				Uri uri = Uri.parse(btn_link1.getText().toString());
				 Intent i  = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(i);
			}
		});
		final Button btn_link2 = (Button) this.findViewById(R.id.btn_about_link2);
		btn_link2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(btn_link2.getText().toString());
				 Intent i  = new Intent(Intent.ACTION_VIEW, uri);
				 startActivity(i);
			}
		});

	}
}
