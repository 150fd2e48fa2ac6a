/*
 * Shows one shop on a Google map, taken from the "shop_rec_id" extra and looked up in
 * FileCache.shopTable. The first onStart places a marker with a per-group pin and a custom info
 * window and moves the camera to the stored position and zoom; later starts only refresh the next
 * button. The next button and a tap on the info window open ActivityDetail, but only when the
 * record's display_type is "1".
 */
package com.rallalia.saipan55;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

public class ActivityMap extends FragmentActivity {

  private String shop_rec_id;
  private GoogleMap map;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_map);

    Button btn_back = (Button) findViewById(R.id.btn_map_back);
    btn_back.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });

    Button btn_next = (Button) findViewById(R.id.btn_map_next);
    btn_next.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        goDetail();
      }
    });
  }

  @Override
  protected void onStart() {
    // Read on every start because goDetail and the info-window listener both use this field.
    shop_rec_id = getIntent().getStringExtra("shop_rec_id");
    Map<String, ?> rec = FileCache.shopTable(shop_rec_id);
    String group_rec_id = (String) rec.get("group_rec_id");
    String name1 = (String) rec.get("name1");
    String name2 = (String) rec.get("name2");
    // Coordinates and zoom are stored as strings in the record and parsed to float here.
    float latitude = Float.parseFloat((String) rec.get("latitude"));
    float longitude = Float.parseFloat((String) rec.get("longitude"));
    float init_zoomlevel = Float.parseFloat((String) rec.get("init_zoomlevel"));
    boolean display_type = rec.get("display_type").equals("1");

    if (!display_type) {
      Button btn_next = (Button) findViewById(R.id.btn_map_next);
      // Made invisible rather than removed, so the layout keeps its place.
      btn_next.setVisibility(View.INVISIBLE);
    }
    // The map is set up once; coming back from the detail keeps its marker and camera.
    if (map != null) {
      super.onStart();
      return;
    }

    SupportMapFragment map_fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView2);
    map = map_fragment.getMap();
    map.setInfoWindowAdapter(new CustomInfoAdapter());

    // マーカーの位置・タイトル・概要
    MarkerOptions marker = new MarkerOptions();
    marker.position(new LatLng(latitude, longitude));
    marker.title(name1);
    marker.snippet(name2);
    // Builds the drawable name from the group id, e.g. group "3" gives "pin3"; getIdentifier
    // returns 0 when no such drawable exists.
    int id = getResources().getIdentifier("pin" + group_rec_id, "drawable", getPackageName());
    marker.icon(BitmapDescriptorFactory.fromResource(id));

    Marker mkr = map.addMarker(marker);
    // Opens the info window at once so the name shows without a tap on the marker.
    mkr.showInfoWindow();

    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(init_zoomlevel).build()));

    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      @Override
      public void onInfoWindowClick(Marker marker) {
        // Looks up display_type again when the window is tapped instead of using the value read in
        // onStart.
        boolean display_type = FileCache.shopTable(shop_rec_id).get("display_type").equals("1");
        if (display_type)
          goDetail();
      }
    });

    super.onStart();
  }

  /**
   * The map is not finished, so back returns to it with its marker and camera kept.
   */
  private void goDetail() {
    Intent i = new Intent(this, ActivityDetail.class);
    i.putExtra("shop_rec_id", shop_rec_id);
    startActivity(i);
  }

  /**
   * One inflated view is reused and refilled on each getInfoWindow call.
   */
  private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final View mWindow;
    private final int btn_width;

    public CustomInfoAdapter() {
      mWindow = getLayoutInflater().inflate(R.layout.info_window, null);
      Button btn = (Button) mWindow.findViewById(R.id.btn_infowin);
      LinearLayout.LayoutParams lo_btn = (LinearLayout.LayoutParams) btn.getLayoutParams();
      // The width from the layout is kept so that getInfoWindow can restore it after setting it to
      // 0.
      btn_width = lo_btn.width;
    }

    @Override
    public View getInfoWindow(Marker marker) {
      Map<String, ?> rec = FileCache.shopTable(shop_rec_id);
      // Returning null lets the map fall back to getInfoContents and then the default window.
      if (rec == null)
        return null;

      String name1 = (String) rec.get("name1");
      String name2 = (String) rec.get("name2");
      boolean detail = rec.get("display_type").equals("1");

      TextView lbl1 = ((TextView) mWindow.findViewById(R.id.lbl_infowin1));
      TextView lbl2 = ((TextView) mWindow.findViewById(R.id.lbl_infowin2));
      Button btn = (Button) mWindow.findViewById(R.id.btn_infowin);
      lbl1.setText(name1);
      // The second line shows only when it is non-empty and differs from the first, e.g. equal
      // names leave it blank.
      if (name2.length() > 0 && !name1.equals(name2))
        lbl2.setText(name2);
      else
        lbl2.setText("");
      LinearLayout.LayoutParams lo_btn = (LinearLayout.LayoutParams) btn.getLayoutParams();
      // A width of 0 hides the detail button while keeping the labels laid out.
      if (detail)
        lo_btn.width = btn_width;
      else
        lo_btn.width = 0;
      return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
      // Never used while getInfoWindow returns a view; when it returns null, this null gives the
      // map's default window.
      return null;
    }
  }
}
