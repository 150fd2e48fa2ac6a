/*
 * Checks the browsing screens after a completed download: the Shop and Attraction lists with their
 * group icons and rows, a shop's map with its pin and info window, the detail screen and the
 * activities it starts, and the photo, help and about screens. It also checks FileCache lookups.
 * start() builds an activity with one intent extra, and assertStarted reads back the next intent
 * the activity started. Expected values come from the copied server data, which some tests edit
 * before calling downloaded().
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.VisibleRegion;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTest {
  private static <T extends Activity> T start(Class<T> c, String key, String value) {
    return Robolectric.buildActivity(c, new Intent().putExtra(key, value)).setup().get();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String text(Activity a, int id) {
    return text(a.getWindow().getDecorView(), id);
  }

  private int cat(String groupRecId) {
    // Finds the drawable named "cat" plus the group id, for example cat15 for group 15;
    // getIdentifier gives 0 when there is none.
    return app.getResources().getIdentifier("cat" + groupRecId, "drawable", app.getPackageName());
  }

  private static int resId(Drawable d) {
    // The resource id Robolectric recorded when the drawable was loaded, used to compare icons.
    return shadowOf(d).getCreatedFromResId();
  }

  private static void assertStarted(Activity from, Class<?> c, String key, String value) {
    // Consumes the next started intent, so successive calls check successive starts.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(c.getName(), next.getComponent().getClassName());
    assertEquals(value, next.getStringExtra(key));
  }

  private static void assertStarted(Activity from, String action, String uri) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(action, next.getAction());
    assertEquals(uri, next.getDataString());
  }

  /** The list's groups: "id name" with the icon checked, and each group's rows "name1/name2/coupon mark". */
  private List<String> rows(ExpandableListView list, String[] ids, int group) {
    ExpandableListAdapter a = list.getExpandableListAdapter();
    // The group count must equal the ids given. Each group row must show FileCache's name for its
    // id and the matching cat icon.
    assertEquals(ids.length, a.getGroupCount());
    for (int g = 0; g < ids.length; g++) {
      View row = a.getGroupView(g, false, null, list);
      assertEquals(FileCache.groupNameByGroupRecID(ids[g]), text(row, R.id.GroupTextView01));
      assertEquals(cat(ids[g]), resId(((ImageView) row.findViewById(R.id.GroupIcon01)).getDrawable()));
    }
    List<String> rows = new ArrayList<>();
    for (int c = 0; c < a.getChildrenCount(group); c++) {
      View row = a.getChildView(group, c, false, null, list);
      // Each row reads "name1/name2/C", with C only when the coupon flag is visible; an empty
      // name2 gives "name1//".
      rows.add(text(row, R.id.ChildTextView01) + "/" + text(row, R.id.ChildTextView02) + "/"
          + (row.findViewById(R.id.img_coupon_flag).getVisibility() == View.VISIBLE ? "C" : ""));
    }
    return rows;
  }

  @Test
  public void shopAndAttractionTabsListGroupsAndShopsAndOpenAShopsMap() throws Exception {
    downloaded();
    ActivityMain main = openTab("Shop", R.id.list_shop);
    FragmentTabHost host = main.findViewById(android.R.id.tabhost);
    ExpandableListView list = main.findViewById(R.id.list_shop);
    // The Shop tab's order: ids 1 to 13 except 3, twelve groups.
    String[] type1 = {"1", "2", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
    assertEquals(List.of("Sushi Kaiyo/寿司 海洋/C", "Izakaya Hana/居酒屋 花/C"), rows(list, type1, 0));
    assertEquals(List.of("Garapan Grill/ガラパン・グリル/"), rows(list, type1, 1));
    list.expandGroup(0);
    // With group 0 expanded, flat position 0 is its header, 1 is Sushi Kaiyo and 2 is Izakaya
    // Hana. That is shop 108, the second entry of FileCache.shopOrder("1").
    list.performItemClick(null, 2, 1);
    assertStarted(main, ActivityMap.class, "shop_rec_id", "108");

    host.setCurrentTabByTag("Attraction");
    waitFor(() -> ((ExpandableListView) main.findViewById(R.id.list_shop)).getExpandableListAdapter().getGroupCount() == 7);
    ExpandableListView list2 = main.findViewById(R.id.list_shop);
    String[] type2 = {"14", "15", "16", "17", "18", "19", "20"};
    assertEquals(List.of("バードアイランド//"), rows(list2, type2, 0));
    // Sets are compared because the order inside flagged groups 19 and 20 is not checked; Izakaya
    // Hana (108) is flagged into group 19.
    assertEquals(Set.of("Island Galleria/アイランド・ギャラリア/C", "バードアイランド//", "Izakaya Hana/居酒屋 花/C"),
        Set.copyOf(rows(list2, type2, 5)));
    assertEquals(Set.of("Island Galleria/アイランド・ギャラリア/C", "Garapan Grill/ガラパン・グリル/", "Micro Beach/マイクロビーチ/"),
        Set.copyOf(rows(list2, type2, 6)));
    list2.expandGroup(1);
    // Only group 1 is expanded here, so position 0 is group 0's header, 1 is group 1's header and
    // 2 is group 1's first child, shop 106.
    list2.performItemClick(null, 2, 0);
    assertStarted(main, ActivityMap.class, "shop_rec_id", "106");

    // an unreadable display order file lists no shops
    Files.write(Paths.get(AppStatus.lastStatus().data_path, "shopcount"), new byte[] {1});
    // Clearing the cache makes FileCache read shopcount again, now a single byte.
    FileCache.clearCache();
    assertEquals(0, list2.getExpandableListAdapter().getChildrenCount(1));
  }

  @Test
  public void shopMapShowsItsPinAtItsZoomAndLeadsToTheDetail() {
    downloaded();
    ActivityMap m = start(ActivityMap.class, "shop_rec_id", "101");
    SupportMapFragment f = (SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.mapView2);
    // The map fragment's inner view, whose children are the shop's marker and its info window.
    ViewGroup mv = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
    // Waits for layout so that the width used in the zoom check is set.
    waitFor(() -> mv.getWidth() > 0);
    assertEquals(2, mv.getChildCount());
    assertEquals("Sushi Kaiyo", mv.getChildAt(0).getContentDescription());
    View window = mv.getChildAt(1);
    assertEquals("Sushi Kaiyo", text(window, R.id.lbl_infowin1));
    assertEquals("寿司 海洋", text(window, R.id.lbl_infowin2));
    VisibleRegion r = f.getMap().getProjection().getVisibleRegion();
    double span = r.farRight.longitude - r.nearLeft.longitude;
    // The camera centres on longitude 145.718. The zoom comes from the span: with 256-pixel tiles
    // the span at zoom z is width × 360 / (256 × 2^z), so log2 of width × 360 / (256 × span) must
    // be 16.
    assertEquals(145.718, r.nearLeft.longitude + span / 2, 1e-5);
    assertEquals(16, Math.log(mv.getWidth() * 360 / (256 * span)) / Math.log(2), 1e-6);
    m.findViewById(R.id.btn_map_next).performClick();
    assertStarted(m, ActivityDetail.class, "shop_rec_id", "101");
    window.performClick();
    assertStarted(m, ActivityDetail.class, "shop_rec_id", "101");
    m.findViewById(R.id.btn_map_back).performClick();
    assertTrue(m.isFinishing());

    // For shop 105 the next button is hidden, the info window's link has width 0, and tapping the
    // window starts nothing.
    ActivityMap m2 = start(ActivityMap.class, "shop_rec_id", "105");
    ViewGroup mv2 = (ViewGroup) ((ViewGroup) m2.getSupportFragmentManager().findFragmentById(R.id.mapView2).getView()).getChildAt(0);
    assertEquals(View.INVISIBLE, m2.findViewById(R.id.btn_map_next).getVisibility());
    window = mv2.getChildAt(1);
    assertEquals(0, window.findViewById(R.id.btn_infowin).getLayoutParams().width);
    window.performClick();
    assertNull(shadowOf(m2).getNextStartedActivity());
  }

  @Test
  public void detailShowsTheShopAndStartsCouponDialPhotoAndRoute() throws Exception {
    // Adds photo to one shop's flags before the download; the detail screen for 106 below then
    // shows both flag images.
    edit("shops.json", "\"flags\": \"toilet\",\n    \"area1\": \"\"", "\"flags\": \"photo,toilet\",\n    \"area1\": \"\""); // 106
    AppStatus status = downloaded();
    ActivityController<ActivityDetail> c = Robolectric.buildActivity(ActivityDetail.class,
        new Intent().putExtra("shop_rec_id", "101")).setup().windowFocusChanged(true);
    ActivityDetail d = c.get();
    assertEquals("レストラン＞日本食・居酒屋", text(d, R.id.lbl_detail_group));
    // Index 0 of getCompoundDrawables is the left drawable, here group 1's icon.
    assertEquals(R.drawable.cat1, resId(((TextView) d.findViewById(R.id.lbl_detail_group)).getCompoundDrawables()[0]));
    assertEquals("Sushi Kaiyo", text(d, R.id.lbl_detail_name1));
    assertEquals("寿司 海洋", text(d, R.id.lbl_detail_name2));
    assertEquals("Beach Road, Garapan, Saipan MP 96950", text(d, R.id.lbl_detail_address));
    // The hours text keeps its trailing space exactly.
    assertEquals("11:00-14:00 17:00-22:00 ", text(d, R.id.lbl_detail_time));
    assertEquals("無休", text(d, R.id.lbl_detail_holiday));
    assertEquals("日本語, English", text(d, R.id.lbl_detail_language));
    assertEquals("日本語メニューあり", text(d, R.id.lbl_detail_service));
    assertEquals("ガラパン中心部の寿司店。地元の魚を使った握りが人気です。", text(d, R.id.lbl_detail_copy));
    // Views for missing data are removed rather than hidden, so findViewById returns null.
    assertNull(d.findViewById(R.id.img_detail_flags19));
    assertNull(d.findViewById(R.id.img_detail_flags20));

    d.findViewById(R.id.btn_detail_coupon).performClick();
    assertEquals("お飲み物1杯サービス", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lbl_coupon_text)).getText().toString());
    d.findViewById(R.id.btn_detail_phone1).performClick();
    // Each phone button starts a dial intent with a tel: URI and does not place the call.
    assertStarted(d, Intent.ACTION_DIAL, "tel:670-233-1101");
    d.findViewById(R.id.btn_detail_phone2).performClick();
    assertStarted(d, Intent.ACTION_DIAL, "tel:670-233-1102");

    // three photos: the main one and the first row
    assertNotNull(((ImageView) d.findViewById(R.id.img_detail_photo3)).getDrawable());
    // With three photos the second photo line is removed.
    assertNull(d.findViewById(R.id.view_detail_photoline2));

    d.findViewById(R.id.btn_route).performClick();
    // Before a position is stored, saddr is 15.123875,145.72737. Setting my_latitude and
    // my_longitude on the same status object changes the next route, and floats print as 15.2 and
    // 145.75.
    assertStarted(d, Intent.ACTION_VIEW, "http://maps.google.com/maps?saddr=15.123875,145.72737&daddr=15.2150,145.7180");
    status.my_latitude = 15.2f;
    status.my_longitude = 145.75f;
    d.findViewById(R.id.btn_route).performClick();
    assertStarted(d, Intent.ACTION_VIEW, "http://maps.google.com/maps?saddr=15.2,145.75&daddr=15.2150,145.7180");

    // Shop 106 has no coupon, phones, address, hours, holiday, languages, service or copy, so each
    // of those views is gone.
    ActivityDetail empty = start(ActivityDetail.class, "shop_rec_id", "106");
    for (int id : new int[] {R.id.btn_detail_coupon, R.id.btn_detail_phone1, R.id.btn_detail_phone2,
        R.id.view_detail_address, R.id.view_detail_time, R.id.view_detail_holiday, R.id.view_detail_language,
        R.id.view_detail_service, R.id.lbl_detail_copy}) {
      assertNull(empty.findViewById(id));
    }
    assertNotNull(empty.findViewById(R.id.img_detail_flags19));
    assertNotNull(empty.findViewById(R.id.img_detail_flags20));

    // Shop 102 has five photos. Each button opens ActivityPhoto with one file name, and the set
    // shows that all five are covered.
    ActivityDetail five = start(ActivityDetail.class, "shop_rec_id", "102");
    Set<String> files = new java.util.HashSet<>();
    for (int id : new int[] {R.id.btn_detail_photo1, R.id.btn_detail_photo2, R.id.btn_detail_photo3,
        R.id.btn_detail_photo4, R.id.btn_detail_photo5}) {
      five.findViewById(id).performClick();
      Intent photo = shadowOf(five).getNextStartedActivity();
      assertEquals(ActivityPhoto.class.getName(), photo.getComponent().getClassName());
      files.add(photo.getStringExtra("filename"));
    }
    assertEquals(Set.of("shop_102_1.png", "shop_102_2.png", "shop_102_3.png", "shop_102_4.png", "shop_102_5.png"), files);
  }

  @Test
  public void photoScreenShowsItsFile() {
    downloaded();
    ActivityPhoto p = start(ActivityPhoto.class, "filename", "shop_101_2.png");
    BitmapDrawable img = (BitmapDrawable) ((ImageView) p.findViewById(R.id.img_photo)).getDrawable();
    // The bitmap was decoded from a path ending in PocketSaipan and the file name.
    assertTrue(shadowOf(img.getBitmap()).getCreatedFromPath().endsWith("/PocketSaipan/shop_101_2.png"));
    p.findViewById(R.id.btn_photo_back).performClick();
    assertTrue(p.isFinishing());
  }

  @Test
  public void helpListsEveryGroupOnceWithItsIcon() {
    ActivityController<ActivityHelp> c = Robolectric.buildActivity(ActivityHelp.class).setup();
    // Focus changes true, false, true, and the help list still has one row per group, so focus
    // does not add rows twice.
    c.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
    ViewGroup help = c.get().findViewById(R.id.view_help);
    // Each entry is {group id, group name}, in display order.
    String[][] all = FileCache.groupOrderAll();
    assertEquals(19, help.getChildCount());
    for (int i = 0; i < 19; i++) {
      TextView row = (TextView) help.getChildAt(i);
      assertEquals(all[i][1], row.getText().toString());
      assertEquals(cat(all[i][0]), resId(row.getCompoundDrawables()[0]));
    }
  }

  @Test
  public void aboutShowsVersionAndRecordAndOpensItsLinks() {
    AppStatus status = downloaded();
    status.rec_id = "1001";
    status.save();
    ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();
    // The stored rec_id 1001 ends the version label.
    assertEquals("Ver.1.0 (10)1001", text(a, R.id.lbl_about_version));
    for (int id : new int[] {R.id.btn_about_link1, R.id.btn_about_link2}) {
      a.findViewById(id).performClick();
      // Each link button's own text is the URL it opens.
      assertStarted(a, Intent.ACTION_VIEW, text(a, id));
    }
    assertEquals("http://app.example/saipan55/privacy.html", text(a, R.id.btn_about_link2));
    a.findViewById(R.id.btn_about_back).performClick();
    assertTrue(a.isFinishing());
  }

  @Test
  public void fileCacheNamesGroupsAndCachesTheMergedShopTable() {
    downloaded();
    assertEquals("ビーチ", FileCache.groupNameByGroupRecID("15"));
    assertEquals("トイレ", FileCache.groupNameByGroupRecID("20"));
    // An unknown group id comes back as its own name: "3" gives "3".
    assertEquals("3", FileCache.groupNameByGroupRecID("3"));
    assertEquals(Set.of("101", "102", "103", "104", "105", "106", "107", "108"), FileCache.shopTables().keySet());
    assertEquals("8", FileCache.shopTable("103").get("group_rec_id"));
    // An unknown shop id gives null instead of throwing.
    assertNull(FileCache.shopTable("999"));
    assertEquals(List.of("101", "108"), FileCache.shopOrder("1"));
    // cached until cleared
    assertTrue(new java.io.File(AppStatus.lastStatus().data_path, "shop1").delete());
    // Still found after the file is deleted, because the table was read into the cache.
    assertNotNull(FileCache.shopTable("101"));
    FileCache.clearCache();
    assertNull(FileCache.shopTable("101"));
    // After clearing, shop1 is gone, so its shops 101 and 108 disappear from the merged table.
    assertEquals(Set.of("102", "103", "104", "105", "106", "107"), FileCache.shopTables().keySet());
  }
}
