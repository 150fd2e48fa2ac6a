/*
 * Shows a map tab that switches between a Google map with three tile types and a scrollable,
 * zoomable illustrated map made of an overview image and two detail images. Shop records from
 * FileCache become pins on whichever map is showing. Groups listed in AppStatus's hidden set are
 * skipped, and the group buttons in the pin drawer edit that set and redraw. Camera moves, zooms,
 * scrolls and group toggles all end in updateMarker, which picks the Google or the illustrated pin
 * updater by flag_illustmap. The illustrated map's zoom, scroll, image size and current image live
 * in shared fields that setMapImage resets and getIPart reads to decide when to swap images.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers itself as the touch listener of the illustrated image, so drags on that image scroll
 * it.
 */
public class TabHome extends Fragment implements View.OnTouchListener {
	// google map
	private static View view = null;
	private SupportMapFragment map_fragment = null;
	private GoogleMap map = null;
	/**
	 * Maps a shop record id to its Google marker; its size caps how many markers are added.
	 */
	private HashMap<String, Marker> gmarkers;
	/**
	 * Maps a marker's id back to its shop record id for the info window code; it is kept in step
	 * with gmarkers on every add and remove.
	 */
	private HashMap<String, String> gmarker_ids;
	/**
	 * True while an update runs; updateMarker then reschedules instead of re-entering, and the
	 * camera listener skips its refresh.
	 */
	private boolean marker_processing = false;
	// pin drawer
	private View view_home_pin = null;
	private Button btn_home_head = null;
	private int col_pin_select;
	private int col_pin_unselect;
	// illust map
	private RelativeLayout view_home_illustmap = null;
	private ImageView img_home_illustmap = null;
	/**
	 * Pin buttons currently laid over the illustrated map; each illustrated update removes and
	 * rebuilds all of them.
	 */
	private ArrayList<Button> imarkers;
	private Button btn_home_zoomin = null;
	private Button btn_home_zoomout = null;
	/**
	 * Info window currently shown over the illustrated map, or null; the code keeps at most one at
	 * a time.
	 */
	private View iwindow;
	// map type
	private Button btn_home_maptype1 = null;
	private Button btn_home_maptype2 = null;
	private Button btn_home_maptype3 = null;
	private Button btn_home_maptype4 = null;
	private boolean flag_illustmap;
	private int img_width;
	private int img_height;
	private int scroll_width;
	private int scroll_height;
	/**
	 * Image chosen by the last setMapImage call: -1 for the overview, 0 or 1 for a detail image.
	 */
	private int illust_map;
	/**
	 * Current scale of the illustrated image. Scroll offsets are in scaled pixels, so dividing by
	 * this gives image pixels.
	 */
	private float base_zoom;
	/**
	 * These three fields hold the overview zoom and scroll that getIPart records on entering a
	 * detail image; zoom out restores them.
	 */
	private int save_scroll_x;
	private int save_scroll_y;
	private float save_base_zoom;
	private float zoom_max;
	private float zoom_step;
	private int col_orange;
	private float mTouchBeginX;
	private float mTouchBeginY;
	/**
	 * Overview zoom at or above which getIPart may switch to a detail image and illustrated pins
	 * use their second position set.
	 */
	private float switch_zoom = 2.0f;
	private float zoom_min;
	/**
	 * Ensures only the first location fix moves the camera.
	 */
	private boolean myLocationUpdated = false;
	
	// view oriented
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState) {
		// A view may have only one parent, so a view kept from an earlier call is removed from its
		// old parent first. If inflation throws InflateException, the earlier view is returned.
		if (view != null) {
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		try {
			view = inflater.inflate(R.layout.tab_home, container, false);
		}
		catch (InflateException e) {
		}
		return view;
	}
	
	// application
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views are looked up through the activity, so this wiring relies on the fragment's
		// layout already being attached.
		final Activity act = getActivity();
		final AppStatus status = AppStatus.loadStatus(act);
		col_pin_select = Color.WHITE;
		col_pin_unselect = Color.argb(128, 255, 255, 255);
		col_orange = getResources().getColor(R.color.orange);
		map_fragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.mapView);
		view_home_pin = act.findViewById(R.id.view_home_pin);
		btn_home_head = (Button)act.findViewById(R.id.btn_home_head);
		view_home_pin.setVisibility(View.INVISIBLE);
		view_home_illustmap = (RelativeLayout)act.findViewById(R.id.view_home_illustmap);
		view_home_illustmap.setVisibility(View.INVISIBLE);
		img_home_illustmap = (ImageView)act.findViewById(R.id.img_home_illustmap);
		// MATRIX scale type lets the zoom handlers scale the image through its matrix and move it
		// with scrollTo.
		img_home_illustmap.setScaleType(ImageView.ScaleType.MATRIX);
		btn_home_zoomin = (Button)act.findViewById(R.id.btn_home_zoomin);
		btn_home_zoomout = (Button)act.findViewById(R.id.btn_home_zoomout);
		btn_home_zoomin.setVisibility(View.INVISIBLE);
		btn_home_zoomout.setVisibility(View.INVISIBLE);
		btn_home_zoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float before_zoom = base_zoom;
				base_zoom += zoom_step;
				if (base_zoom > zoom_max) {
					base_zoom = zoom_max;
				}
				Log.v("#####", "##### ZOOM:" + base_zoom);
				Matrix matrix = img_home_illustmap.getImageMatrix();
				matrix.setScale(base_zoom, base_zoom);
				img_home_illustmap.setImageMatrix(matrix);
				// Keeps the viewport centre fixed: the centre in old scaled pixels is rescaled to
				// the new zoom, and half the viewport is subtracted. For a 720 px viewport at
				// scroll 0, going from zoom 1.0 to 1.35 gives (0 + 360) / 1.0 * 1.35 - 360 = 126.
				float scroll_x = ((float)(img_home_illustmap.getScrollX()) + scroll_width / 2) 
					/ before_zoom * base_zoom - scroll_width / 2;
				float scroll_y = ((float)(img_home_illustmap.getScrollY()) + scroll_height / 2) 
					/ before_zoom * base_zoom - scroll_height / 2;
				img_home_illustmap.scrollTo((int)scroll_x, (int)scroll_y);
				// Zooming in can move the overview centre onto a detail area. In that case the
				// detail image replaces the overview, and setMapImage resets the zoom and the
				// scroll.
				int map = getIPart();
				if (map != illust_map) {
					setMapImage(map, false);
				}
				img_home_illustmap.invalidate();
				updateMarker();
			}
		});
		btn_home_zoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float before_zoom = base_zoom;
				base_zoom -= zoom_step;
				if (base_zoom < zoom_min) {
					// Zooming out below a sub-map's fit scale returns to the overview, centred
					// where the sub-map was entered (the overview scroll and zoom getIPart saved).
					if (illust_map >= 0) {
						// setMapImage resets base_zoom to the overview fit scale. Taking
						// before_zoom from the saved zoom makes the recentring below scale the
						// saved scroll from that zoom to the fit scale.
						setMapImage(-1, true);
						before_zoom = save_base_zoom;
						img_home_illustmap.scrollTo(save_scroll_x, save_scroll_y);
					}
					else {
						// On the overview, zoom simply stops at the fit scale.
						base_zoom = zoom_min;
					}
				}
				Matrix matrix = img_home_illustmap.getImageMatrix();
				matrix.setScale(base_zoom, base_zoom);
				img_home_illustmap.setImageMatrix(matrix);
				int img_width_zoom = (int)(img_width * base_zoom);
				int img_height_zoom = (int)(img_height * base_zoom);
				float scroll_x = ((float)(img_home_illustmap.getScrollX()) + scroll_width / 2) 
					/ before_zoom * base_zoom - scroll_width / 2;
				float scroll_y = ((float)(img_home_illustmap.getScrollY()) + scroll_height / 2) 
					/ before_zoom * base_zoom - scroll_height / 2;
				// The scroll is clamped into 0 to zoomed size minus viewport, so the viewport
				// stays inside the zoomed image.
				if (scroll_x < 0) {
					scroll_x = 0;
				}
				else if (scroll_x > img_width_zoom - scroll_width) {
					scroll_x = img_width_zoom - scroll_width;
				}
				if (scroll_y < 0) {
					scroll_y = 0;
				}
				else if (scroll_y > img_height_zoom - scroll_height) {
					scroll_y = img_height_zoom - scroll_height;
				}
				img_home_illustmap.scrollTo((int)scroll_x, (int)scroll_y);
				int map = getIPart();
				if (map != illust_map) {
					setMapImage(map, false);
				}
				img_home_illustmap.invalidate();
				updateMarker();
			}
		});
		btn_home_maptype1 = (Button)act.findViewById(R.id.btn_home_maptype1);
		btn_home_maptype2 = (Button)act.findViewById(R.id.btn_home_maptype2);
		btn_home_maptype3 = (Button)act.findViewById(R.id.btn_home_maptype3);
		btn_home_maptype4 = (Button)act.findViewById(R.id.btn_home_maptype4);
		img_home_illustmap.setOnTouchListener(this);
		// Runs only while this instance has no map yet, so the map listeners are installed once
		// per fragment instance.
		if (map == null) {
			map = map_fragment.getMap();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			if (status.use_gps) {
				map.setMyLocationEnabled(true);
			}
			map.setInfoWindowAdapter(new CustomInfoAdapter());
			// The camera starts at the position and zoom saved in AppStatus.
			map.moveCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition.Builder().target(new LatLng(
					status.last_latitude, status.last_longitude
				)).zoom(status.last_zoom).build()
			));
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Marker ids lead back to shops through gmarker_ids. Only records whose
					// display_type is "1" open the detail screen.
					String shop_rec_id = gmarker_ids.get(marker.getId());
					Map<String, ?> rec = FileCache.shopTable(shop_rec_id);
					if (rec != null && rec.containsKey("display_type")) {
						Object display_type = rec.get("display_type");
						if (display_type.equals("1")) {
							Intent intent = new Intent(TabHome.this.getActivity(), ActivityDetail.class);
							intent.putExtra("shop_rec_id", shop_rec_id);
							startActivity(intent);
						}
					}
				}
			});
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition pos) {
					// Every camera change stores the target and zoom. updateGMarker compares pin
					// zoom levels against last_zoom from AppStatus, so the zoom is stored before
					// the refresh.
					AppStatus status = AppStatus.loadStatus(getActivity());
					status.last_latitude = (float)pos.target.latitude;
					status.last_longitude = (float)pos.target.longitude;
					status.last_zoom = pos.zoom;
					status.save();
					if (!marker_processing) {
						updateMarker();
					}
				}
			});
			map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location loc) {
					AppStatus status = AppStatus.loadStatus(getActivity());
					LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
					float zoom = status.last_zoom;
					// Only the first fix animates the camera to the user at the saved zoom; every
					// fix stores the user's position.
					if (!myLocationUpdated) {
						myLocationUpdated = true;
						CameraPosition cam_pos = new CameraPosition.Builder().target(pos).zoom(zoom).build();
						CameraUpdate cam_up = CameraUpdateFactory.newCameraPosition(cam_pos);
						map.animateCamera(cam_up);
					}
					status.my_latitude = (float)loc.getLatitude();
					status.my_longitude = (float)loc.getLongitude();
					status.save();
				}
			});
		}
		// Applied on every call, so a changed GPS setting takes effect even when the map was
		// already set up.
		map.setMyLocationEnabled(status.use_gps);
		btn_home_head.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Toggles the pin drawer. When it is shown, removing and re-adding it
						// makes it the last child, so it draws above its siblings.
						if (view_home_pin.getVisibility() == View.VISIBLE) {
							view_home_pin.setVisibility(View.INVISIBLE);
						}
						else {
							view_home_pin.setVisibility(View.VISIBLE);
							ViewGroup parent = (ViewGroup)view_home_pin.getParent();
							if (parent != null) {
								parent.removeView(view_home_pin);
								parent.addView(view_home_pin);
							}
						}
					}
				});
			}
		});
		// Normal tiles are the starting type, so their button starts highlighted.
		resetSelectMapTypeButton();
		btn_home_maptype1.setBackgroundColor(col_orange);
		btn_home_maptype1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the first three type buttons hides the illustrated layer and its zoom
				// buttons, sets a tile type and highlights itself.
				flag_illustmap = false;
				view_home_illustmap.setVisibility(View.INVISIBLE);
				btn_home_zoomin.setVisibility(View.INVISIBLE);
				btn_home_zoomout.setVisibility(View.INVISIBLE);
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				resetSelectMapTypeButton();
				btn_home_maptype1.setBackgroundColor(col_orange);
			}
		});
		btn_home_maptype2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_illustmap = false;
				view_home_illustmap.setVisibility(View.INVISIBLE);
				btn_home_zoomin.setVisibility(View.INVISIBLE);
				btn_home_zoomout.setVisibility(View.INVISIBLE);
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				resetSelectMapTypeButton();
				btn_home_maptype2.setBackgroundColor(col_orange);
			}
		});
		btn_home_maptype3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_illustmap = false;
				view_home_illustmap.setVisibility(View.INVISIBLE);
				btn_home_zoomin.setVisibility(View.INVISIBLE);
				btn_home_zoomout.setVisibility(View.INVISIBLE);
				map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				resetSelectMapTypeButton();
				btn_home_maptype3.setBackgroundColor(col_orange);
			}
		});
		btn_home_maptype4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag_illustmap = true;
				// The first use loads the overview image, which also sets the zoom limits. The
				// drawable stays set afterwards, so this load happens once.
				if (img_home_illustmap.getDrawable() == null) {
					setMapImage(-1, false);
				}
				// A second press hides the illustrated layer again; the button is highlighted
				// either way.
				if (view_home_illustmap.getVisibility() == View.VISIBLE) {
					flag_illustmap = false;
					view_home_illustmap.setVisibility(View.INVISIBLE);
					btn_home_zoomin.setVisibility(View.INVISIBLE);
					btn_home_zoomout.setVisibility(View.INVISIBLE);
				}
				else {
					// Showing the layer closes the pin drawer and raises the layer above the map
					// by re-adding it as the last child.
					view_home_pin.setVisibility(View.INVISIBLE);
					view_home_illustmap.setVisibility(View.VISIBLE);
					btn_home_zoomin.setVisibility(View.VISIBLE);
					btn_home_zoomout.setVisibility(View.VISIBLE);
					ViewGroup parent = (ViewGroup)view_home_illustmap.getParent();
					if (parent != null) {
						parent.removeView(view_home_illustmap);
						parent.addView(view_home_illustmap);
					}
				}
				resetSelectMapTypeButton();
				btn_home_maptype4.setBackgroundColor(col_orange);
			}
		});
		gmarkers = new HashMap<String, Marker>();
		gmarker_ids = new HashMap<String, String>();
		imarkers = new ArrayList<Button>();
		PinSelectListener psl = new PinSelectListener();
		// Each group row gives an id and a name. The toggle button and label are found by resource
		// names built from that id, so the layout must define both names for every group id.
		String[][] group = FileCache.groupOrderAll();
		for (int i = 0; i < group.length; i++) {
			String group_rec_id = group[i][0];
			String group_name = group[i][1];
			// A group in hide_groups starts with its button unselected and a half-transparent
			// label.
			boolean hide = status.hide_groups.contains(group_rec_id);
			int id = getResources().getIdentifier(
				"btn_home_select_pin" + group_rec_id, "id", act.getPackageName()
			);
			Button bt = (Button)act.findViewById(id);
			bt.setSelected(!hide);
			bt.setOnClickListener(psl);
			bt.setTag(group_rec_id);
			id = getResources().getIdentifier(
				"lbl_home_select_pin" + group_rec_id, "id", act.getPackageName()
			);
			TextView lbl = (TextView)act.findViewById(id);
			lbl.setText(group_name);
			lbl.setTextColor(hide ? col_pin_unselect : col_pin_select);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 *   maptype helpers
	 */
	private void resetSelectMapTypeButton() {
		// Greys all four type buttons; callers then colour the active one orange.
		btn_home_maptype1.setBackgroundColor(Color.LTGRAY);
		btn_home_maptype2.setBackgroundColor(Color.LTGRAY);
		btn_home_maptype3.setBackgroundColor(Color.LTGRAY);
		btn_home_maptype4.setBackgroundColor(Color.LTGRAY);
	}

	/**
	 *   marker operation, calls updater
	 */
	private boolean updateMarker() {
		// While an update runs, a further call retries after 500 ms through a Handler on the
		// calling thread's looper and returns false. Otherwise the call returns the updater's
		// result, and both updaters return true.
		if (marker_processing) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateMarker();
				}
			}, 500);
			return false;
		}
		marker_processing = true;
		boolean ret;
		if (flag_illustmap) {
			ret = updateIMarker();
		}
		else {
			ret = updateGMarker();
		}
		marker_processing = false;
		return ret;
	}
	
	// google map pins
	private boolean updateGMarker() {
		// Walks every shop once. It adds markers for visible shops not yet shown and removes
		// markers for shops no longer visible, so repeated calls settle on the visible set.
		AppStatus status = AppStatus.loadStatus(getActivity());
		VisibleRegion region = map.getProjection().getVisibleRegion();
		LatLng northEast = region.farRight;
		// The visibility test is a plain latitude and longitude box between these two corners.
		LatLng southWest = region.nearLeft;
		Map<String, Map<String, ?>> shops = FileCache.shopTables();
		Iterator<String> it = shops.keySet().iterator();
		while (it.hasNext()) {
			String shop_rec_id = it.next();
			Map<String, ?> rec = shops.get(shop_rec_id);
			String group_rec_id = (String)rec.get("group_rec_id");
			boolean hit = false;
			// A shop is a hit only if its group is shown, it lies strictly inside the box and the
			// saved zoom is at least its pin_zoomlevel. The coordinate and zoom level fields must
			// be numeric text, or parseFloat throws.
			if (!status.hide_groups.contains(group_rec_id)) {
				float latitude = Float.parseFloat((String)rec.get("latitude"));
				float longitude = Float.parseFloat((String)rec.get("longitude"));
				float pin_zoomlevel = Float.parseFloat((String)rec.get("pin_zoomlevel"));
				@SuppressWarnings("unchecked")
				Map<String, String> detail = (Map<String, String>)rec.get("detail");
				boolean coupon;
				// A non-empty coupon detail selects the coupon drawable instead of the plain pin.
				// Both drawables are looked up by name with the group id appended.
				if (detail.get("coupon").length() > 0) {
					coupon = true;
				}
				else {
					coupon = false;
				}
				if (latitude < northEast.latitude && latitude > southWest.latitude
					&& longitude < northEast.longitude && longitude > southWest.longitude
					&& status.last_zoom >= pin_zoomlevel) {
					hit = true;
					// New markers are added only while fewer than 100 exist. Shops past that limit
					// stay unmarked until others leave the view and a later update runs.
					if (!gmarkers.containsKey(shop_rec_id) && gmarkers.size() < 100) {
						MarkerOptions marker = new MarkerOptions();
						marker.position(new LatLng(latitude, longitude));
						marker.title((String)rec.get("name1"));
						marker.snippet((String)rec.get("name2"));
						int id;
						if (coupon) {
							id = getResources().getIdentifier(
								"coupon" + group_rec_id, 
								"drawable", getActivity().getPackageName()
							);
						}
						else {
							id = getResources().getIdentifier(
								"pin" + group_rec_id, 
								"drawable", getActivity().getPackageName()
							);
						}
						marker.icon(BitmapDescriptorFactory.fromResource(id));
						Marker mkr = map.addMarker(marker);
						gmarkers.put(shop_rec_id, mkr);
						gmarker_ids.put(mkr.getId(), shop_rec_id);
					}
				}
			}
			// Shops that are hidden, out of view or below their zoom level lose their marker, and
			// the reverse entry goes with it.
			if (!hit && gmarkers.containsKey(shop_rec_id)) {
				Marker mkr = gmarkers.remove(shop_rec_id);
				mkr.remove();
				gmarker_ids.remove(mkr.getId());
			}
		}
		return true;
	}

	// illust map pins
	private boolean updateIMarker() {
		final Activity act = getActivity();
		AppStatus status = AppStatus.loadStatus(act);
		final int marker_size = 64;
		final int marker_half = marker_size / 2;
		// Each call removes every pin button and any open info window before placing pins afresh.
		for (int i = 0; i < imarkers.size(); i++) {
			Button btn = imarkers.get(i);
			view_home_illustmap.removeView(btn);
		}
		imarkers.clear();
		if (iwindow != null) {
			view_home_illustmap.removeView(iwindow);
			iwindow = null;
		}
		int level;
		// Picks the position set. The overview below switch_zoom uses pos1, for example at zoom
		// 1.2. The overview at zoom 2.0 or above uses pos2, for example at zoom 2.5. A detail
		// image uses pos3, but only for shops whose area3 equals the shown image number.
		if (illust_map < 0) {
			if (base_zoom < switch_zoom) {
				level = 1;
			}
			else {
				level = 2;
			}
		}
		else {
			level = 3;
		}
		// Visible window in image pixels: the scroll offset and the viewport size are divided by
		// the zoom. For example, a 720 px viewport scrolled to 360 at zoom 2 spans x 180 to 540.
		// The window is then inset by half a marker at each side and a full marker at the top,
		// matching the pin being drawn centred above its point.
		float x1 = img_home_illustmap.getScrollX() / base_zoom;
		float x2 = x1 + scroll_width / base_zoom;
		float y1 = img_home_illustmap.getScrollY() / base_zoom;
		float y2 = y1 + scroll_height / base_zoom;
		x1 += marker_half;
		x2 -= marker_half;
		y1 += marker_size;
		Map<String, Map<String, ?>> shops = FileCache.shopTables();
		Iterator<String> it = shops.keySet().iterator();
		while (it.hasNext()) {
			final String shop_rec_id = it.next();
			Map<String, ?> rec = shops.get(shop_rec_id);
			final String group_rec_id = (String)rec.get("group_rec_id");
			if (!status.hide_groups.contains(group_rec_id)) {
				int pt_x = -1;
				int pt_y = -1;
				// A shop whose area field for this level is empty has no position there and is
				// skipped.
				if (level == 1) {
					String area1 = (String)rec.get("area1");
					if (area1.length() > 0) {
						pt_x = Integer.parseInt((String)rec.get("pos1_x"));
						pt_y = Integer.parseInt((String)rec.get("pos1_y"));
					}
					else {
						continue;
					}
				}
				else if (level == 2) {
					String area2 = (String)rec.get("area2");
					if (area2.length() > 0) {
						pt_x = Integer.parseInt((String)rec.get("pos2_x"));
						pt_y = Integer.parseInt((String)rec.get("pos2_y"));
					}
					else {
						continue;
					}
				}
				else if (level == 3) {
					String area3 = (String)rec.get("area3");
					if (area3.length() > 0 && Integer.parseInt(area3) == illust_map) {
						pt_x = Integer.parseInt((String)rec.get("pos3_x"));
						pt_y = Integer.parseInt((String)rec.get("pos3_y"));
					}
					else {
						continue;
					}
				}
				// Stored positions are halved before comparison. getIPart doubles its centre the
				// same way, so both work in one coordinate scale.
				pt_x /= 2;
				pt_y /= 2;
				if (pt_x > x1 && pt_x < x2 && pt_y > y1 && pt_y < y2) {
					@SuppressWarnings("unchecked")
					Map<String, String> detail = (Map<String, String>)rec.get("detail");
					boolean coupon;
					if (detail.get("coupon").length() > 0) {
						coupon = true;
					}
					else {
						coupon = false;
					}
					Button btn = new Button(act);
					int id;
					if (coupon) {
						id = getResources().getIdentifier(
							"coupon" + group_rec_id, 
							"drawable", getActivity().getPackageName()
						);
					}
					else {
						id = getResources().getIdentifier(
							"pin" + group_rec_id, 
							"drawable", getActivity().getPackageName()
						);
					}
					btn.setBackgroundResource(id);
					// Tapping a pin replaces any open info window with a new one for that shop.
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (iwindow != null) {
								view_home_illustmap.removeView(iwindow);
								iwindow = null;
							}
							iwindow = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
							Button btn_link = (Button)iwindow.findViewById(R.id.btn_infowin);
							LinearLayout.LayoutParams lo_btn = (LinearLayout.LayoutParams)btn_link.getLayoutParams();
							int btn_width = lo_btn.width;
							Map<String, ?> rec = FileCache.shopTable(shop_rec_id);
							String name1 = (String)rec.get("name1");
							String name2 = (String)rec.get("name2");
							boolean detail = rec.get("display_type").equals("1");
							TextView lbl1 = (TextView)iwindow.findViewById(R.id.lbl_infowin1);
							TextView lbl2 = (TextView)iwindow.findViewById(R.id.lbl_infowin2);
							lbl1.setText(name1);
							// The second line stays blank when name2 is empty or equals name1.
							if (name2.length() <= 0 || name1.equals(name2)) {
								lbl2.setText("");
							}
							else {
								lbl2.setText(name2);
							}
							// Shops with detail keep the link button at its layout width, and both
							// the window and the button open the detail screen. Other shops get a
							// zero-width button and no click action.
							if (detail) {
								lo_btn.width = btn_width;
								iwindow.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(TabHome.this.getActivity(), ActivityDetail.class);
										intent.putExtra("shop_rec_id", shop_rec_id);
										startActivity(intent);
									}
								});
								btn_link.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(TabHome.this.getActivity(), ActivityDetail.class);
										intent.putExtra("shop_rec_id", shop_rec_id);
										startActivity(intent);
									}
								});
							}
							else {
								lo_btn.width = 0;
							}
							// The window spans the viewport less 8 px on each side, at a fixed
							// height of 76 px.
							FrameLayout.LayoutParams lp_infowin = new FrameLayout.LayoutParams(
								scroll_width - 16, 76
							);
							lp_infowin.setMargins(8, 8, 8, 0);
							view_home_illustmap.addView(iwindow, lp_infowin);
						}
					});
					// Pins are placed in viewport coordinates: the point is scaled by the zoom,
					// the scroll is subtracted, and the result is shifted so the pin's bottom
					// centre sits on the point.
					int pos_x = (int)(pt_x * base_zoom) - img_home_illustmap.getScrollX() - marker_half;
					int pos_y = (int)(pt_y * base_zoom) - img_home_illustmap.getScrollY() - marker_size;
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marker_size, marker_size);
					lp.leftMargin = pos_x;
					lp.topMargin = pos_y;
					view_home_illustmap.addView(btn, lp);
					imarkers.add(btn);
				}
			}
		}
		return true;
	}

	// CustomInfoAdapter
	private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * One inflated layout is reused for every marker. btn_width keeps the layout's button
		 * width, so a button narrowed to zero can be widened again.
		 */
		private final View mWindow;
		private final int btn_width;
		
		public CustomInfoAdapter() {
			mWindow = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
			Button btn = (Button)mWindow.findViewById(R.id.btn_infowin);
			LinearLayout.LayoutParams lo_btn = (LinearLayout.LayoutParams)btn.getLayoutParams();
			btn_width = lo_btn.width;
		}
		
		@Override 
		public View getInfoWindow(final Marker marker) {
			String shop_rec_id = gmarker_ids.get(marker.getId());
			Map<String, ?> rec = FileCache.shopTable(shop_rec_id);
			if (rec == null) {
				// Returning null lets the map fall back to its default window.
				return null;
			}
			String name1 = (String)rec.get("name1");
			String name2 = (String)rec.get("name2");
			boolean detail = rec.get("display_type").equals("1");
			TextView lbl1 = (TextView)mWindow.findViewById(R.id.lbl_infowin1);
			TextView lbl2 = (TextView)mWindow.findViewById(R.id.lbl_infowin2);
			Button btn = (Button)mWindow.findViewById(R.id.btn_infowin);
			lbl1.setText(name1);
			if (name2.length() <= 0 || name1.equals(name2)) {
				lbl2.setText("");
			}
			else {
				lbl2.setText(name2);
			}
			LinearLayout.LayoutParams lo_btn = (LinearLayout.LayoutParams)btn.getLayoutParams();
			if (detail) {
				lo_btn.width = btn_width;
			}
			else {
				lo_btn.width = 0;
			}
			return mWindow;
		}
		
		@Override 
		public View getInfoContents(Marker marker) { 
			// The map consults this only when getInfoWindow returns null; null here keeps the
			// default contents.
			return null;
		}
	}
	
	// PinSelectListener
	private class PinSelectListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Toggles one group. The button's tag holds the group id, the selection and label
			// colour flip, hide_groups gains or loses the id, the status is saved and the active
			// map's markers refresh.
			Activity act = getActivity();
			Button btn = (Button)v;
			String group_rec_id = (String)btn.getTag();
			int id = getResources().getIdentifier(
				"lbl_home_select_pin" + group_rec_id, "id", act.getPackageName()
			);
			TextView lbl = (TextView)act.findViewById(id);
			AppStatus status = AppStatus.loadStatus(getActivity());
			if (btn.isSelected()) {
				btn.setSelected(false);
				lbl.setTextColor(col_pin_unselect);
				status.hide_groups.add(group_rec_id);
			}
			else {
				btn.setSelected(true);
				lbl.setTextColor(col_pin_select);
				status.hide_groups.remove(group_rec_id);
			}
			status.save();
			updateMarker();
		}
	}

	// ImageView position helpers
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In FIT_CENTER mode touches are consumed without scrolling. Returning true in every case
		// keeps the whole gesture on the image.
		if (img_home_illustmap.getScaleType() == ImageView.ScaleType.FIT_CENTER) {
			return true;
		}
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchBeginX = event.getX();
			mTouchBeginY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move scrolls by the distance since the previous event, then makes the current
			// point the new start, so a drag scrolls step by step.
			float moveX = event.getX();
			float moveY = event.getY();
			scrollImage(moveX, moveY);
			mTouchBeginX = moveX;
			mTouchBeginY = moveY;
			break;
		case MotionEvent.ACTION_UP:
			float x = event.getX();
			float y = event.getY();
			scrollImage(x, y);
			break;
		default:
			break;
		}
		return true;
	}
	
	private void scrollImage(float x, float y) {
		int img_width_zoom = (int)(img_width * base_zoom);
		int img_height_zoom = (int)(img_height * base_zoom);
		// The offset moves opposite to the finger, so dragging right lowers the scroll. It is
		// clamped between 0 and zoomed size minus viewport: a 1440 px image at zoom 1.0 in a 720
		// px viewport allows x from 0 to 720.
		int move_x = (int)(mTouchBeginX - x);
		int pos_x = img_home_illustmap.getScrollX() + move_x;
		if (pos_x < 0) {
			pos_x = 0;
		}
		else if (pos_x > img_width_zoom - scroll_width) {
			pos_x = img_width_zoom - scroll_width;
		}
		int move_y = (int)(mTouchBeginY - y);
		int pos_y = img_home_illustmap.getScrollY() + move_y;
		if (pos_y < 0) {
			pos_y = 0;
		}
		else if (pos_y > img_height_zoom - scroll_height) {
			pos_y = img_height_zoom - scroll_height;
		}
		img_home_illustmap.scrollTo(pos_x, pos_y);
		Log.v("#####", "##### SCROLL " + 
			img_home_illustmap.getScrollX() + " , " +
			img_home_illustmap.getScrollY()
		);
		// A scroll can bring the overview centre onto a detail area, which swaps the image.
		int map = getIPart();
		if (map != illust_map) {
			setMapImage(map, false);
		}
		updateMarker();
	}
	
	// illust map helpers
	private void setMapImage(int map_no, boolean resume) {
		final int id;
		// Any map_no other than 0 or 1 selects the overview image.
		if (map_no == 0) {
			id = R.drawable.illustmap0;
		}
		else if (map_no == 1) {
			id = R.drawable.illustmap1;
		}
		else {
			id = R.drawable.illustmap;
		}
		img_home_illustmap.setImageResource(id);
		// The viewport size is read here, so the container must already have been laid out.
		scroll_width = view_home_illustmap.getWidth();
		scroll_height = view_home_illustmap.getHeight();
		Resources res = getResources();
		// The bitmap is decoded to read its pixel size.
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		img_width = bitmap.getWidth();
		img_height = bitmap.getHeight();
		// The overview and image 1 fit the viewport width, and image 0 fits its height. This fit
		// scale becomes the minimum zoom, the maximum is 4.0, and a step is a tenth of the range.
		// A 720 px viewport over a 1440 px overview gives 0.5, with steps of (4.0 - 0.5) / 10 =
		// 0.35.
		if (map_no < 0) {
			base_zoom = (float)scroll_width / img_width;
		}
		else if (map_no == 0) {
			base_zoom = (float)scroll_height / img_height;
		}
		else if (map_no == 1) {
			base_zoom = (float)scroll_width / img_width;
		}
		zoom_min = base_zoom;
		zoom_max = 4.0f;
		zoom_step = (zoom_max - zoom_min) / 10.0f;
		Matrix matrix = img_home_illustmap.getImageMatrix();
		matrix.reset();
		matrix.postScale(base_zoom, base_zoom);
		img_home_illustmap.setImageMatrix(matrix);
		img_home_illustmap.invalidate();
		// Without resume the scroll is reset. With resume the scroll is left for the caller to
		// restore.
		if (!resume) {
			img_home_illustmap.scrollTo(-1, -1);
		}
		// Set before updateMarker, so the pins use this image's level.
		illust_map = map_no;
		updateMarker();
	}
	
	private int getIPart() {
		// A detail image is kept until zoom out returns to the overview, and below switch_zoom the
		// overview is kept. Otherwise the viewport centre in image pixels is doubled and tested
		// against two fixed rectangles. A hit records the overview zoom and scroll for the way
		// back and returns that image's number. A miss returns the current value.
		if (illust_map >= 0) {
			return illust_map;
		}
		if (base_zoom < switch_zoom) {
			return -1;
		}
		float center_x = 
			((float)(img_home_illustmap.getScrollX()) + scroll_width / 2) / base_zoom;
		float center_y = 
			((float)(img_home_illustmap.getScrollY()) + scroll_height / 2) / base_zoom;
		center_x = center_x * 2;
		center_y = center_y * 2;
		if (center_x > 734 && center_x < 976 && center_y > 1672 && center_y < 2046) {
			save_base_zoom = base_zoom;
			save_scroll_x = img_home_illustmap.getScrollX();
			save_scroll_y = img_home_illustmap.getScrollY();
			return 0;
		}
		if (center_x > 138 && center_x < 880 && center_y > 2690 && center_y < 3770) {
			save_base_zoom = base_zoom;
			save_scroll_x = img_home_illustmap.getScrollX();
			save_scroll_y = img_home_illustmap.getScrollY();
			return 1;
		}
		return illust_map;
	}
	
}
