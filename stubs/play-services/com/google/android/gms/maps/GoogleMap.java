// Stand-in for Google Play services' GoogleMap, written for running the app under Robolectric.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plain map: it keeps camera, markers and listeners, draws no tiles (the view's background colour
 * shows the map type), shows markers as ImageViews and the info window as a child of its view.
 */
public class GoogleMap {
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_SATELLITE = 2;
  public static final int MAP_TYPE_TERRAIN = 3;

  public interface InfoWindowAdapter {
    View getInfoWindow(Marker marker);

    View getInfoContents(Marker marker);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);
  }

  public interface OnMyLocationChangeListener {
    void onMyLocationChange(Location location);
  }

  /** The map's view, which SupportMapFragment returns as its own. */
  final FrameLayout view;
  private final LocationManager locationManager;
  private final Map<Marker, View> markers = new LinkedHashMap<>();
  private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
  private int nextMarkerId;
  private InfoWindowAdapter infoWindowAdapter;
  private OnInfoWindowClickListener infoWindowClickListener;
  private OnCameraChangeListener cameraChangeListener;
  private OnMyLocationChangeListener myLocationChangeListener;
  private final LocationListener locationListener = location -> {
    if (myLocationChangeListener != null)
      myLocationChangeListener.onMyLocationChange(location);
  };
  private Marker windowMarker;
  private View window;

  GoogleMap(Context context) {
    view = new MapView(context);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    setMapType(MAP_TYPE_NORMAL);
  }

  public void setMapType(int type) {
    view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF2E4A2B : type == MAP_TYPE_TERRAIN ? 0xFFD2B48C : 0xFFE8E4D8);
  }

  /** Follows the GPS provider's fixes while enabled, passing each to the OnMyLocationChangeListener. */
  public void setMyLocationEnabled(boolean enabled) {
    locationManager.removeUpdates(locationListener);
    if (enabled)
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
  }

  public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    infoWindowAdapter = adapter;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    infoWindowClickListener = listener;
  }

  public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    cameraChangeListener = listener;
  }

  public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    myLocationChangeListener = listener;
  }

  public void moveCamera(CameraUpdate update) {
    camera = update.position;
    cameraChanged();
  }

  /** No animation: the camera is set at once, as by moveCamera. */
  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public Projection getProjection() {
    return new Projection(camera, view.getWidth(), view.getHeight());
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker("m" + nextMarkerId++, this::removeMarker, this::showInfoWindow);
    ImageView icon = new ImageView(view.getContext());
    if (options.getIcon() != null)
      icon.setImageResource(options.getIcon().getResourceId());
    icon.setContentDescription(options.getTitle());
    icon.setTag(options);
    icon.setOnClickListener(v -> showInfoWindow(marker));
    // Marker views come first among the children, so the info window stays on top.
    view.addView(icon, markers.size(), wrapContent());
    icon.measure(0, 0); // its own size, until the next layout pass measures it again
    markers.put(marker, icon);
    placeViews();
    return marker;
  }

  private void removeMarker(Marker marker) {
    if (marker == windowMarker)
      hideInfoWindow();
    View icon = markers.remove(marker);
    if (icon != null)
      view.removeView(icon);
  }

  private void showInfoWindow(Marker marker) {
    if (!markers.containsKey(marker))
      return;
    hideInfoWindow();
    View w = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
    if (w == null && infoWindowAdapter != null)
      w = infoWindowAdapter.getInfoContents(marker);
    if (w == null) {
      MarkerOptions options = (MarkerOptions) markers.get(marker).getTag();
      TextView text = new TextView(view.getContext());
      text.setBackgroundColor(Color.WHITE);
      text.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
      w = text;
    }
    if (w.getParent() != null)
      ((ViewGroup) w.getParent()).removeView(w);
    w.setOnClickListener(v -> {
      if (infoWindowClickListener != null)
        infoWindowClickListener.onInfoWindowClick(marker);
    });
    view.addView(w, wrapContent());
    w.measure(0, 0);
    window = w;
    windowMarker = marker;
    placeViews();
  }

  private void hideInfoWindow() {
    if (window != null)
      view.removeView(window);
    window = null;
    windowMarker = null;
  }

  private void cameraChanged() {
    placeViews();
    if (cameraChangeListener != null && view.getWidth() > 0 && view.getHeight() > 0)
      cameraChangeListener.onCameraChange(camera);
  }

  /** Puts each marker view's bottom centre on its point, and the info window just above its marker's view. */
  private void placeViews() {
    Projection projection = getProjection();
    for (View icon : markers.values()) {
      PointF p = projection.toScreen(((MarkerOptions) icon.getTag()).getPosition());
      icon.setTranslationX(p.x - icon.getMeasuredWidth() / 2f);
      icon.setTranslationY(p.y - icon.getMeasuredHeight());
    }
    if (window != null) {
      View icon = markers.get(windowMarker);
      window.setTranslationX(icon.getTranslationX() + (icon.getMeasuredWidth() - window.getMeasuredWidth()) / 2f);
      window.setTranslationY(icon.getTranslationY() - window.getMeasuredHeight());
    }
  }

  private static FrameLayout.LayoutParams wrapContent() {
    return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /** The map's view; children are the marker views, then the info window if one is shown. */
  private class MapView extends FrameLayout {
    MapView(Context context) {
      super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Like the real map after its first layout, report the camera once the view has a size.
      if ((oldw == 0 || oldh == 0) && w > 0 && h > 0)
        post(GoogleMap.this::cameraChanged);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      placeViews();
    }
  }
}
