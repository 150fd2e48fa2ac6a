/*
 * Robolectric tests of the news tab, the news detail screen and the news broadcast receiver, all
 * run against downloaded data. The tests edit the server's data files and then drive an update, so
 * each check compares what the app shows before and after new entries arrive. Together they cover
 * listing order, icons, sender names, photos, the progress dialog and notifications.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TabInfoTest extends AppTest {
  /**
   * The text begins with "[" and ends with a comma. Substituted for the array's opening bracket,
   * it adds the rec_id 25 entry ahead of the existing ones. TabSettingTest reuses it too.
   */
  static final String NEWS_25 = "[\n  {\"rec_id\": \"25\", \"modified\": \"2014-03-01 09:00:00\", \"debug\": \"0\", "
      + "\"info_from\": \"102\", \"info_from_name\": \"GG\", \"info_title\": \"春のセール\", "
      + "\"info_date\": \"2014-03-01 09:00:00\", \"info_body\": \"全品10%OFF\"},";

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void newsTabListsNewestFirstOpensEntriesAndUpdates() throws Exception {
    downloaded();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // A notification is posted under the app_name id, so the assertion after opening the tab
    // proves that opening the tab clears it.
    nm.notify(R.string.app_name, new Notification());
    ActivityMain main = openTab("News", R.id.list_info);
    assertEquals(0, shadowOf(nm).size());

    ListView list = (ListView) main.findViewById(R.id.list_info);
    // The downloaded data holds three entries, and position 0 is the newest, so the list runs
    // newest first.
    assertEquals(3, list.getCount());
    View newest = list.getAdapter().getView(0, null, list);
    assertEquals("年末年始の営業について", text(newest, R.id.lbl_news_item_title));
    assertEquals("運営事務局", text(newest, R.id.lbl_news_item_from));
    assertEquals("2014-01-20 15:30:00", text(newest, R.id.lbl_news_item_date));
    ImageView icon = (ImageView) newest.findViewById(R.id.img_news_item);
    // An entry sent by the app carries the launcher icon, while a shop's entry carries a category
    // drawable.
    assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
    View fromShop = list.getAdapter().getView(1, null, list);
    assertEquals("Sushi Kaiyo", text(fromShop, R.id.lbl_news_item_from));
    icon = (ImageView) fromShop.findViewById(R.id.img_news_item);
    assertEquals(R.drawable.cat1, shadowOf(icon.getDrawable()).getCreatedFromResId());

    // The started ActivityInfo must get the clicked position as its "index" extra.
    list.performItemClick(fromShop, 1, 1);
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityInfo.class.getName(), open.getComponent().getClassName());
    assertEquals(1, open.getIntExtra("index", -1));

    // This adds an entry from sender 102, bumps the shops file's modified date and renames a shop,
    // so that one update must refresh both news and shops.
    edit("info.json", "[", NEWS_25);
    edit("shops.json", "\"modified\": \"2013-06-01 11:00:00\"", "\"modified\": \"2014-03-01 09:00:00\"");
    edit("shops.json", "Garapan Grill", "Garapan Grill House");
    main.findViewById(R.id.btn_info_update).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The update shows a ProgressDialog, and the test waits until it closes before checking the
    // list.
    assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
    waitFor(() -> !dialog.isShowing());
    assertTrue(main.findViewById(R.id.btn_info_update).isEnabled());
    assertEquals(4, list.getCount());
    View added = list.getAdapter().getView(0, null, list);
    assertEquals("春のセール", text(added, R.id.lbl_news_item_title));
    // The sender shows the renamed shop name, not the entry's info_from_name "GG", so names come
    // from the refreshed shop data.
    assertEquals("Garapan Grill House", text(added, R.id.lbl_news_item_from));

    // With the server stopped, a failed update must still close its dialog and enable the button
    // again.
    server.stop();
    main.findViewById(R.id.btn_info_update).performClick();
    Dialog failed = ShadowDialog.getLatestDialog();
    waitFor(() -> !failed.isShowing() && main.findViewById(R.id.btn_info_update).isEnabled());

    // an unreadable news file lists nothing
    Files.write(Paths.get(AppStatus.lastStatus().data_path, "info"), new byte[] {1});
    // Reopening the tab makes it read the one-byte file, which must give an empty list instead of
    // a crash.
    assertEquals(0, ((ListView) openTab("News", R.id.list_info).findViewById(R.id.list_info)).getCount());
  }

  @Test
  public void newsDetailShowsSenderBodyShopLinkAndPhotos() {
    downloaded();
    // Index 1 is the shop-sent entry that the list test opened.
    ActivityInfo fromShop = Robolectric.buildActivity(ActivityInfo.class,
        new Intent(app, ActivityInfo.class).putExtra("index", 1)).setup().get();
    assertEquals("Sushi Kaiyo", ((TextView) fromShop.findViewById(R.id.lbl_info_from)).getText().toString());
    assertEquals("秋のクーポンキャンペーン", ((TextView) fromShop.findViewById(R.id.lbl_info_title)).getText().toString());
    assertTrue(((TextView) fromShop.findViewById(R.id.lbl_info_body)).getText().length() > 0);
    fromShop.findViewById(R.id.btn_info_detail).performClick();
    assertEquals("101", shadowOf(fromShop).getNextStartedActivity().getStringExtra("shop_rec_id"));
    // Photo slots without an image are gone from the layout, not hidden, so findViewById returns
    // null.
    assertEquals(null, fromShop.findViewById(R.id.view_info_photo1));

    ActivityInfo fromApp = Robolectric.buildActivity(ActivityInfo.class,
        new Intent(app, ActivityInfo.class).putExtra("index", 2)).setup().get();
    // INVISIBLE hides the shop button for an app-sent entry but keeps its layout space.
    assertEquals(View.INVISIBLE, fromApp.findViewById(R.id.btn_info_detail).getVisibility());
    assertTrue(((ImageView) fromApp.findViewById(R.id.img_info_photo2)).getDrawable() != null);
    assertEquals(null, fromApp.findViewById(R.id.view_info_photo3));
    fromApp.findViewById(R.id.btn_info_photo2).performClick();
    Intent photo = shadowOf(fromApp).getNextStartedActivity();
    assertEquals(ActivityPhoto.class.getName(), photo.getComponent().getClassName());
    assertTrue(photo.getStringExtra("filename").startsWith("info_21_"));
  }

  @Test
  public void newsAlarmInSaipanPostsNewestTitle() throws Exception {
    AppStatus status = downloaded();
    edit("info.json", "[", NEWS_25);
    // These coordinates lie outside Saipan, so the receiver must not fetch and the cache stays at
    // three entries.
    status.my_latitude = 14.0F;
    status.my_longitude = 145.7F;
    status.save();
    app.sendBroadcast(new Intent(app, ReceiverInfo.class));
    // Draining the queue, sleeping, then draining again gives any background fetch time to land
    // before the assertion that nothing changed.
    waitFor(() -> true);
    Thread.sleep(300);
    waitFor(() -> true);
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("outside Saipan: no call", 3, FileCache.infoList().size());

    // Moving the saved latitude to 15.2 puts the device inside the area, so the broadcast now
    // fetches and posts.
    status.my_latitude = 15.2F;
    status.save();
    app.sendBroadcast(new Intent(app, ReceiverInfo.class));
    waitFor(() -> shadowOf(nm).size() == 1);
    Notification posted = shadowOf(nm).getNotification(R.string.app_name);
    assertEquals("春のセール", posted.tickerText.toString());
    Intent open = shadowOf(posted.contentIntent).getSavedIntent();
    // Tapping the notification goes through the loading screen, not straight to the news.
    assertEquals(ActivityLoading.class.getName(), open.getComponent().getClassName());
    List<Map<String, String>> infos = FileCache.infoList();
    // The cache keeps entries oldest first, so the new entry is last even though the tab shows it
    // first.
    assertEquals("25", infos.get(infos.size() - 1).get("rec_id"));
  }
}
