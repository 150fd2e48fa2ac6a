/*
 * Exercises the home tab's map and its illustration map. launch() builds ActivityMain, keeps the
 * map fragment's inner view, whose ImageView children are markers described by their titles, and
 * waits for the first markers. pins() maps each title to its icon, tap() clicks a marker and
 * returns its info window, and move() sets the camera. The tests cover which shops get pins for
 * the region and zoom, hidden groups saved in AppStatus across restarts, the map-type buttons, the
 * illustration's zoom, scrolling, sub-maps and level pins, and location updates.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeMapTest extends AppTest {
  private ActivityMain main;
  private GoogleMap map;
  private ViewGroup mapView;

  private void launch() {
    main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    SupportMapFragment f = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapView);
    map = f.getMap();
    mapView = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
    // Markers are added after setup, so the test waits until at least one exists.
    waitFor(() -> !pins().isEmpty());
  }

  /** Marker title -> icon resource of each marker on the map. */
  private Map<String, Integer> pins() {
    // A TreeMap sorted by title makes the comparison with pins(...) independent of marker order.
    Map<String, Integer> m = new TreeMap<>();
    for (int i = 0; i < mapView.getChildCount(); i++) {
      if (mapView.getChildAt(i) instanceof ImageView) {
        ImageView v = (ImageView) mapView.getChildAt(i);
        m.put(v.getContentDescription().toString(), shadowOf(v.getDrawable()).getCreatedFromResId());
      }
    }
    return m;
  }

  private static Map<String, Integer> pins(Object... titleAndIcon) {
    Map<String, Integer> m = new TreeMap<>();
    // Arguments alternate title and icon: pins("A", 1, "B", 2) gives {A=1, B=2}; an odd count runs
    // past the array and throws.
    for (int i = 0; i < titleAndIcon.length; i += 2) m.put((String) titleAndIcon[i], (Integer) titleAndIcon[i + 1]);
    return m;
  }

  private void move(double lat, double lon, float zoom) {
    map.moveCamera(CameraUpdateFactory.newCameraPosition(
        new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(zoom).build()));
  }

  /** Taps the marker with this title and returns its info window. */
  private View tap(String title) {
    for (int i = 0; i < mapView.getChildCount(); i++) {
      View v = mapView.getChildAt(i);
      if (v instanceof ImageView && title.equals(v.getContentDescription())) v.performClick();
    }
    // The info window opened by the tap is the last child of the map view.
    return mapView.getChildAt(mapView.getChildCount() - 1);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static int linkWidth(View window) {
    // Width 0 marks an info window without a link to the detail.
    return window.findViewById(R.id.btn_infowin).getLayoutParams().width;
  }

  private void assertDetailOpened(String shopRecId) {
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityDetail.class.getName(), next.getComponent().getClassName());
    assertEquals(shopRecId, next.getStringExtra("shop_rec_id"));
  }

  @Test
  public void homeMapPinsVisibleShopsFollowsTheCameraAndOpensTheDetail() throws Exception {
    // Gives バードアイランド a name2 equal to its name1; its info window still shows an empty second line.
    edit("shops.json", "\"バードアイランド\", \"name2\": \"\"", "\"バードアイランド\", \"name2\": \"バードアイランド\"");
    AppStatus status = downloaded();
    // Group 17 is hidden before launch, so shop 107 gets no pin.
    status.hide_groups.add("17");
    status.save();
    launch();
    // zoom 12 around Garapan: 104 needs zoom 15, group 17 (107) is hidden
    assertEquals(pins("Sushi Kaiyo", R.drawable.coupon1, "Garapan Grill", R.drawable.pin2,
        "Island Galleria", R.drawable.coupon8, "バードアイランド", R.drawable.pin14,
        "Micro Beach", R.drawable.pin15, "Izakaya Hana", R.drawable.coupon1), pins());

    View window = tap("Sushi Kaiyo");
    assertEquals("Sushi Kaiyo", text(window, R.id.lbl_infowin1));
    assertEquals("寿司 海洋", text(window, R.id.lbl_infowin2));
    assertTrue(linkWidth(window) > 0);
    window = tap("バードアイランド");
    assertEquals("", text(window, R.id.lbl_infowin2));
    // A link width of 0 and no started activity on click: this shop has no detail.
    assertEquals(0, linkWidth(window));
    window.performClick();
    assertNull(shadowOf(main).getNextStartedActivity());

    // At zoom 16 near 15.23, 145.73 only shop 104 is in view. The camera move is saved, as reading
    // the status back after dropping the instance shows.
    move(15.23, 145.73, 16);
    assertEquals(pins("Saipan Bay Hotel", R.drawable.pin13), pins());
    AppStatus.deleteInstance();
    AppStatus saved = AppStatus.loadStatus(app);
    assertEquals(15.23f, saved.last_latitude, 1e-6);
    assertEquals(145.73f, saved.last_longitude, 1e-6);
    assertEquals(16f, saved.last_zoom, 0);
    window = tap("Saipan Bay Hotel");
    assertTrue(linkWidth(window) > 0);
    window.performClick();
    assertDetailOpened("104");
  }

  @Test
  public void pinDrawerHidesAGroupAcrossARestartUntilTappedAgain() {
    downloaded();
    launch();
    View drawer = main.findViewById(R.id.view_home_pin);
    View head = main.findViewById(R.id.btn_home_head);
    head.performClick();
    // The head button toggles the pin drawer between visible and invisible.
    assertEquals(View.VISIBLE, drawer.getVisibility());
    head.performClick();
    assertEquals(View.INVISIBLE, drawer.getVisibility());

    main.findViewById(R.id.btn_home_select_pin1).performClick();
    TextView label = main.findViewById(R.id.lbl_home_select_pin1);
    assertEquals("レストラン＞日本食・居酒屋", label.getText().toString());
    // A hidden group's label turns half-transparent white (alpha 128) and its shops lose their
    // pins.
    assertEquals(Color.argb(128, 255, 255, 255), label.getCurrentTextColor());
    assertFalse(pins().containsKey("Sushi Kaiyo") || pins().containsKey("Izakaya Hana"));

    AppStatus.deleteInstance();
    // After dropping the instance, the relaunch reads hide_groups from storage, so group 1 stays
    // hidden.
    launch();
    label = main.findViewById(R.id.lbl_home_select_pin1);
    assertTrue(AppStatus.loadStatus(app).hide_groups.contains("1"));
    assertEquals(Color.argb(128, 255, 255, 255), label.getCurrentTextColor());
    assertFalse(pins().containsKey("Sushi Kaiyo") || pins().containsKey("Izakaya Hana"));
    assertTrue(pins().containsKey("Garapan Grill"));

    // A second tap shows group 1 again, restores white, and removes the group from the saved set.
    main.findViewById(R.id.btn_home_select_pin1).performClick();
    assertEquals(Color.WHITE, label.getCurrentTextColor());
    assertTrue(pins().containsKey("Sushi Kaiyo") && pins().containsKey("Izakaya Hana"));
    AppStatus.deleteInstance();
    assertFalse(AppStatus.loadStatus(app).hide_groups.contains("1"));
  }

  @Test
  public void mapTypeButtonsSetTheTypeAndMarkThePressedOne() {
    downloaded();
    launch();
    int[] buttons = {R.id.btn_home_maptype1, R.id.btn_home_maptype2, R.id.btn_home_maptype3, R.id.btn_home_maptype4};
    // Expected map backgrounds for buttons 1 to 3; button 4 switches to the illustration and has
    // no colour here.
    int[] types = {0xFFE8E4D8, 0xFF2E4A2B, 0xFFD2B48C};
    int orange = main.getResources().getColor(R.color.orange);
    // Pressing 1, 2 and 0 moves the highlight to a different button each time.
    for (int pressed : new int[] {1, 2, 0}) {
      main.findViewById(buttons[pressed]).performClick();
      assertEquals(types[pressed], ((ColorDrawable) mapView.getBackground()).getColor());
      for (int i = 0; i < 4; i++) {
        int bg = ((ColorDrawable) main.findViewById(buttons[i]).getBackground()).getColor();
        // Only the pressed button is orange; the other three are light gray.
        assertEquals(i == pressed ? orange : Color.LTGRAY, bg);
      }
    }
  }

  @Test
  public void pinsNeedTheirZoomAndTheRegionAndAreNotDuplicated() {
    downloaded();
    launch();
    // Just below zoom 15 only バードアイランド shows, because 104 needs zoom 15.
    move(15.23, 145.73, 14.9f);
    assertEquals(pins("バードアイランド", R.drawable.pin14), pins());
    move(15.23, 145.73, 15); // 104's pin zoom
    move(15.2301, 145.73, 15);
    // Two moves at zoom 15 still give two markers, so pins already shown are not added again.
    assertEquals(pins("Saipan Bay Hotel", R.drawable.pin13, "バードアイランド", R.drawable.pin14), pins());
    assertEquals(2, mapView.getChildCount());
    // A centre at 145.7266 leaves 105 at 145.735 just past the east edge, so its pin is removed.
    move(15.23, 145.7266, 15); // 105 (145.735) just past the east edge
    assertEquals(pins("Saipan Bay Hotel", R.drawable.pin13), pins());
  }

  // ---- illustration map

  private ImageView img;
  private ViewGroup illust;

  private void showIllustration() {
    img = main.findViewById(R.id.img_home_illustmap);
    illust = main.findViewById(R.id.view_home_illustmap);
    // Button 4 shows the illustration map over the map.
    main.findViewById(R.id.btn_home_maptype4).performClick();
  }

  /** Icon resources of the illustration's pins, sorted. */
  private List<Integer> ipins() {
    List<Integer> l = new ArrayList<>();
    for (int i = 0; i < illust.getChildCount(); i++) {
      // Illustration pins are Buttons whose background is the pin icon. The list is sorted so
      // comparisons ignore order.
      if (illust.getChildAt(i) instanceof Button) l.add(shadowOf(illust.getChildAt(i).getBackground()).getCreatedFromResId());
    }
    l.sort(null);
    return l;
  }

  private int image() {
    return shadowOf(img.getDrawable()).getCreatedFromResId();
  }

  private float scale() {
    float[] v = new float[9];
    img.getImageMatrix().getValues(v);
    // MSCALE_X of the image matrix is the current zoom of the illustration.
    return v[Matrix.MSCALE_X];
  }

  private void zoom(int id, int times) {
    for (int i = 0; i < times; i++) main.findViewById(id).performClick();
  }

  private void drag(float dx, float dy) {
    // Moves the finger by (dx, dy) from (1000, 2000) through a midpoint. The image scrolls the
    // other way, so negative values scroll right and down until an edge stops them.
    img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 2000, 0));
    img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1000 + dx / 2, 2000 + dy / 2, 0));
    img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000 + dx, 2000 + dy, 0));
  }

  @Test
  public void illustrationMapZoomsScrollsSwitchesToASubMapAndOpensAPinsDetail() {
    downloaded();
    launch();
    showIllustration();
    assertEquals(View.VISIBLE, illust.getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.btn_home_zoomin).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.btn_home_zoomout).getVisibility());
    assertEquals(R.drawable.illustmap, image());
    // the overview fits the width: every shop with an area1 is in view
    assertEquals(7, ipins().size());

    drag(-500, -3000); // up and left: scrolls down to the bottom, no further
    assertEquals(0, img.getScrollX());
    // The bottom limit. At fit scale width/600, the image is 1920 × width/600 high; minus the view
    // height that gives the maximum scroll. For a 480 × 800 view, 1536 − 800 = 736.
    assertEquals((int) (1920 * (illust.getWidth() / 600f)) - illust.getHeight(), img.getScrollY());
    zoom(R.id.btn_home_zoomin, 4); // 1.92: still the overview
    assertEquals(R.drawable.illustmap, image());
    zoom(R.id.btn_home_zoomin, 1); // past 2.0 with the centre in map 1's rectangle
    assertEquals(R.drawable.illustmap1, image());
    // Sub-map 1 shows only pin15, Micro Beach's icon.
    assertEquals(List.of(R.drawable.pin15), ipins());

    // The last child is the pin; clicking it adds its info window as the new last child.
    illust.getChildAt(illust.getChildCount() - 1).performClick();
    View window = illust.getChildAt(illust.getChildCount() - 1);
    assertEquals("Micro Beach", text(window, R.id.lbl_infowin1));
    assertEquals("マイクロビーチ", text(window, R.id.lbl_infowin2));
    window.performClick();
    assertDetailOpened("106");

    zoom(R.id.btn_home_zoomout, 1); // below map 1's fit: back to the overview, where it was left
    assertEquals(R.drawable.illustmap, image());
    assertEquals(0, img.getScrollX());
    // A tolerance of 1 allows for rounding when the saved scroll is restored at the overview's
    // scale.
    assertEquals((int) (1920 * (illust.getWidth() / 600f)) - illust.getHeight(), img.getScrollY(), 1);
    assertEquals(List.of(), ipins()); // no level-1 pin down there
  }

  @Test
  public void illustrationPinsFollowLevelAndHiddenGroupsAndASubMapStaysUntilZoomedOut() throws Exception {
    // 107's level-1 pin and 104's level-2 pin at the overview's centre, (298, 425) halved
    edit("shops.json", "\"pos1_x\": \"500\", \"pos1_y\": \"800\", \"pos2_x\": \"520\"",
        "\"pos1_x\": \"596\", \"pos1_y\": \"850\", \"pos2_x\": \"20\"");
    edit("shops.json", "\"pos2_x\": \"1010\", \"pos2_y\": \"320\"", "\"pos2_x\": \"596\", \"pos2_y\": \"850\"");
    AppStatus status = downloaded();
    // Hiding group 8 removes shop 103's pin on sub-map 0 later.
    status.hide_groups.add("8");
    status.save();
    launch();
    showIllustration();
    // The overview's fit scale: the view width over the image's 600 units.
    float fit = illust.getWidth() / 600f;
    zoom(R.id.btn_home_zoomout, 1); // the overview's minimum holds
    assertEquals(fit, scale(), 1e-6);
    // At the minimum scale the top edge holds, so scrollY is 0.
    assertEquals(0, img.getScrollY());
    zoom(R.id.btn_home_zoomin, 4);
    // At 1.92 only 107's level-1 pin, with the group 17 icon, sits near the centre.
    assertEquals(List.of(R.drawable.pin17), ipins());
    zoom(R.id.btn_home_zoomin, 1); // past 2.0 outside both rectangles: overview, level 2
    assertEquals(R.drawable.illustmap, image());
    // Past 2.0 the level-2 pins replace level 1, so 104's pin13 shows instead of 107's.
    assertEquals(List.of(R.drawable.pin13), ipins());

    float z = scale(); // drag the centre to (427, 930), inside map 0's rectangle
    // The drag that brings image point (427, 930) to the view centre: current scroll plus half the
    // view, minus the point times z; the scroll moves opposite to the finger.
    drag(img.getScrollX() + illust.getWidth() / 2f - 427 * z, img.getScrollY() + illust.getHeight() / 2f - 930 * z);
    assertEquals(R.drawable.illustmap0, image());
    assertEquals(List.of(R.drawable.coupon1), ipins()); // 108; 103 is in hidden group 8
    drag(2000, 2000); // to the top left corner, out of the rectangle: map 0 stays
    assertEquals(R.drawable.illustmap0, image());
    assertEquals(0, img.getScrollX());
    assertEquals(0, img.getScrollY());
    // Twelve more zoom-ins stop at a scale of 4.
    zoom(R.id.btn_home_zoomin, 12);
    assertEquals(4f, scale(), 1e-6);

    // Pressing button 4 again hides the illustration and its zoom buttons.
    main.findViewById(R.id.btn_home_maptype4).performClick();
    assertEquals(View.INVISIBLE, illust.getVisibility());
    assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_home_zoomin).getVisibility());
    move(15.23, 145.7266, 15); // the map's pins follow the camera again
    assertEquals(pins("Saipan Bay Hotel", R.drawable.pin13), pins());
  }

  @Test
  public void myLocationCentresTheMapOnTheFirstFixAndIsStoredOnEach() {
    AppStatus status = downloaded();
    status.use_gps = true;
    status.save();
    launch();
    LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    // The first location update centres the map and is saved as both last_ and my_ coordinates.
    shadowOf(lm).simulateLocation(location(15.18, 145.70));
    shadowOf(Looper.getMainLooper()).idle();
    // Reads the saved status again after the update.
    status = AppStatus.loadStatus(app);
    assertEquals(15.18f, status.last_latitude, 1e-6);
    assertEquals(145.70f, status.last_longitude, 1e-6);
    assertEquals(15.18f, status.my_latitude, 1e-6);
    assertEquals(145.70f, status.my_longitude, 1e-6);

    shadowOf(lm).simulateLocation(location(15.25, 145.75)); // stored, but the map stays
    shadowOf(Looper.getMainLooper()).idle();
    // last_ keeps the first update's centre while my_ follows the second.
    assertEquals(15.18f, status.last_latitude, 1e-6);
    assertEquals(145.70f, status.last_longitude, 1e-6);
    assertEquals(15.25f, status.my_latitude, 1e-6);
    assertEquals(145.75f, status.my_longitude, 1e-6);
  }

  private static Location location(double lat, double lon) {
    Location loc = new Location(LocationManager.GPS_PROVIDER);
    loc.setLatitude(lat);
    loc.setLongitude(lon);
    // The location gets the current time as its timestamp.
    loc.setTime(System.currentTimeMillis());
    return loc;
  }
}
