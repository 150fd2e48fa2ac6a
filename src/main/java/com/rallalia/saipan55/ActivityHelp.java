/*
 * Shows a help screen with a back button. The first time the window gains focus, it appends one
 * label per group from FileCache.groupOrderAll, each with its "cat" plus group id drawable as a
 * left icon. The groups_listed flag keeps later focus changes from appending the list again.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityHelp extends Activity {
	/* グループ一覧を追加済みか */
	private boolean groups_listed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_help);

		// backボタン
		Button btn_back = (Button) this.findViewById(R.id.btn_help_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityHelp.this.finish();
			}
		});

	}

	// グループ一覧をアイコン付きで表示する
	public void onWindowFocusChanged(boolean hasFocus) {

        LinearLayout view = (LinearLayout)findViewById(R.id.view_help);

		// Without this flag, each focus change, such as returning from another screen, would
		// append another full copy of the labels.
		if (!this.groups_listed) {
			this.groups_listed = true;
			// Each row is a pair: index 0 is the group id used to build the icon name, and index 1
			// is the displayed name.
			String groups[][] = FileCache.groupOrderAll();
			for (int i = 0; i < groups.length; i++ ) {
				String group_rec_id = groups[i][0];
				String group_name = groups[i][1];

				TextView lbl = new TextView(this);
				lbl.setText(group_name);

				int id_gicon = getResources().getIdentifier("cat"+group_rec_id, "drawable",getPackageName());
				Drawable img_gicon = getResources().getDrawable(id_gicon);
				// Bounds are fixed at 64 by 64 pixels, since setCompoundDrawables draws the
				// drawable with the bounds already set on it.
				img_gicon.setBounds(0, 0, 64, 64);
				lbl.setCompoundDrawables(img_gicon,null,null,null);
				lbl.setCompoundDrawablePadding(10);
				lbl.setPadding(8,8,8,8);

		    	LinearLayout.LayoutParams lpm = new LinearLayout.LayoutParams(
		    			LinearLayout.LayoutParams.FILL_PARENT,
		    			LinearLayout.LayoutParams.WRAP_CONTENT);

		        view.addView(lbl, lpm);
			}
		}

    	super.onWindowFocusChanged(hasFocus);
	}
}
