/*
 * Shows one image file full screen, read from AppStatus.data_path joined with the "filename"
 * extra, with a back button that closes the screen.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class ActivityPhoto extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_photo);

    AppStatus status = AppStatus.loadStatus(this);

    String filename = getIntent().getStringExtra("filename");
    // e.g. a data_path of /d and a filename of a.jpg give /d/a.jpg.
    String path = status.data_path + "/" + filename;
    Bitmap img = BitmapFactory.decodeFile(path);
    ImageView view = (ImageView) findViewById(R.id.img_photo);
    view.setImageBitmap(img);

    Button btn_back = (Button) findViewById(R.id.btn_photo_back);
    btn_back.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
  }
}
