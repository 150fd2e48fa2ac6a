/*
 * Drives the loading screen through its launch paths: a first launch with its two consent
 * questions, offline and download-error retries, later launches that contact the server or skip
 * it, boot replies that change stored flags, and a device without Play services. Each test goes
 * through launch(), which drops the in-memory status and idles the main looper, then checks the
 * message label, the buttons, the next started activity and the saved AppStatus. Status is
 * prepared with AppTest's agreed() or downloaded(). Failures come from stopping the server or
 * editing its copied data files before launching.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class ActivityLoadingTest extends AppTest {
  private ActivityLoading launch() {
    // Drops the in-memory AppStatus so the activity reads what was saved; otherwise a status left
    // from agreed(), downloaded() or an earlier launch in the same test would be reused.
    AppStatus.deleteInstance();
    ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
    // 200 ms of main-looper time lets posted work from the first screen run before the test reads
    // its labels.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    return loading;
  }

  private static String message(ActivityLoading loading) {
    return ((TextView) loading.findViewById(R.id.lbl_msg1)).getText().toString();
  }

  private static void openedTabs(ActivityLoading loading) {
    // Opening the tabs finishes the loading activity, so the test waits for isFinishing before it
    // reads the next started intent and checks that it targets ActivityMain.
    waitFor(loading::isFinishing);
    Intent next = shadowOf(loading).getNextStartedActivity();
    assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
  }

  private static ListView newsTab() {
    // openTab builds a new ActivityMain and waits until the News list exists, so the list returned
    // is the one on screen now.
    return (ListView) openTab("News", R.id.list_info).findViewById(R.id.list_info);
  }

  private void laterLaunchWith(boolean useUpdate) {
    // Starts from a completed first launch with data downloaded and the device registered, and
    // changes only whether the next launch contacts the server.
    AppStatus status = downloaded();
    status.use_update = useUpdate;
    status.save();
  }

  @Test
  public void firstLaunchAsksDownloadsRegistersAndOpensTabs() {
    ActivityLoading loading = launch();
    // A fresh status shows the location question first. Yes sets use_gps, and then the update
    // question follows, where no leaves use_update false.
    assertEquals("位置情報を利用しますか？", message(loading));
    loading.findViewById(R.id.btn_loading_yes).performClick();
    assertEquals("自動更新を行いますか？", message(loading));
    loading.findViewById(R.id.btn_loading_no).performClick();
    openedTabs(loading);

    ProgressBar progress = (ProgressBar) loading.findViewById(R.id.progress_loading);
    assertEquals(View.VISIBLE, progress.getVisibility());
    // The maximum 7 + 12 equals the Attraction tab's 7 groups plus the Shop tab's 12, as
    // BrowseTest lists them, and some progress has been made by the time the tabs open.
    assertEquals(7 + 12, progress.getMax());
    assertTrue(progress.getProgress() > 0);
    AppStatus status = AppStatus.lastStatus();
    assertTrue(status.use_gps);
    assertFalse(status.use_update);
    // Registration stored a 32-character user key.
    assertEquals(32, status.user_key.length());
    // Downloaded files land in data_path: the news list, the shopcount display-order file, images,
    // per-group shop files from shop1 to shop19, and a shop photo.
    for (String file : new String[] {"info", "shopcount", "image", "shop1", "shop19", "shop_101_1.png"}) {
      assertTrue(file, new File(status.data_path, file).exists());
    }
  }

  @Test
  public void firstLaunchOfflineShowsRetryThatGoesOnOnceOnline() {
    agreed();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Keeps the current network so it can be restored later; a null active network makes the
    // device look offline.
    NetworkInfo network = cm.getActiveNetworkInfo();
    shadowOf(cm).setActiveNetworkInfo(null);
    ActivityLoading loading = launch();
    assertEquals("ネットワーク接続不可", message(loading));
    // Offline, the no button is hidden, so the yes button is the only way to retry.
    assertEquals(View.INVISIBLE, loading.findViewById(R.id.btn_loading_no).getVisibility());

    shadowOf(cm).setActiveNetworkInfo(network);
    loading.findViewById(R.id.btn_loading_yes).performClick();
    openedTabs(loading);
    assertTrue(new File(AppStatus.lastStatus().data_path, "shop1").exists());
  }

  @Test
  public void firstLaunchWithoutServerDataShowsDownloadErrorAndRetries() throws Exception {
    agreed();
    // With the server stopped the download fails in the background, so the test polls for the
    // error message instead of idling for a fixed time.
    server.stop();
    ActivityLoading loading = launch();
    waitFor(() -> message(loading).equals("ダウンロードエラー"));
    assertEquals("リトライ", ((TextView) loading.findViewById(R.id.btn_loading_yes)).getText().toString());

    // The server restarts on the same port, so the retry reaches it.
    server.start();
    loading.findViewById(R.id.btn_loading_yes).performClick();
    openedTabs(loading);
  }

  @Test
  public void firstLaunchWithAnImageTheServerLacksShowsDownloadError() throws Exception {
    agreed();
    // Removing one image that shops.json refers to makes only that download fail. Its bytes are
    // kept so the file can be put back before the retry.
    Path image = data.toPath().resolve("images/shop_101_1.png");
    byte[] bytes = Files.readAllBytes(image);
    Files.delete(image);
    ActivityLoading loading = launch();
    waitFor(() -> message(loading).equals("ダウンロードエラー"));
    Files.write(image, bytes);
    loading.findViewById(R.id.btn_loading_yes).performClick();
    openedTabs(loading);
    assertTrue(new File(AppStatus.lastStatus().data_path, "shop_101_1.png").exists());
  }

  @Test
  public void newsUpdateRightAfterFirstLaunchKeepsEarlierNews() throws Exception {
    ActivityLoading loading = launch();
    // Two yes clicks answer both consent questions with yes.
    loading.findViewById(R.id.btn_loading_yes).performClick();
    loading.findViewById(R.id.btn_loading_yes).performClick();
    openedTabs(loading);
    ListView list = newsTab();
    assertEquals(3, list.getCount());
    // Inserts TabInfoTest.NEWS_25 after the first bracket of info.json, so the server now serves
    // one more item than the three shown.
    edit("info.json", "[", TabInfoTest.NEWS_25);
    list.getRootView().findViewById(R.id.btn_info_update).performClick();
    // The update shows a dialog while it runs, and the dialog closing marks the end of that work.
    Dialog dialog = ShadowDialog.getLatestDialog();
    waitFor(() -> !dialog.isShowing());
    // The count goes from 3 to 4, so the three news items from the first launch stay next to the
    // added one.
    assertEquals(4, list.getCount());
  }

  @Test
  public void retryAfterFailedShopDownloadShowsServerNews() throws Exception {
    agreed();
    // Turning the first bracket into "[}" makes shops.json unparsable, so the shop step fails
    // after the news step. The second edit puts the bracket back.
    edit("shops.json", "[", "[}");
    ActivityLoading loading = launch();
    waitFor(() -> message(loading).equals("ダウンロードエラー"));
    edit("shops.json", "[}", "[");
    loading.findViewById(R.id.btn_loading_yes).performClick();
    openedTabs(loading);
    // After the retry the tab shows exactly the server's three items, so the news step has not
    // stored them twice.
    assertEquals(3, newsTab().getCount());
  }

  @Test
  public void laterLaunchStoresBootRecordAndSchedulesNewsAlarm() {
    laterLaunchWith(true);
    ActivityLoading loading = launch();
    openedTabs(loading);
    // With use_update on, the boot request runs and the reply's record id 1001 is saved, while
    // debug_flag stays false.
    assertEquals("1001", AppStatus.lastStatus().rec_id);
    assertFalse(AppStatus.lastStatus().debug_flag);
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // Scheduled by the launch: a repeating alarm that targets ReceiverInfo, every 10 × 60 × 1000 =
    // 600,000 ms, which is ten minutes.
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(ReceiverInfo.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    assertEquals(10 * 60 * 1000, alarm.interval);
  }

  @Test
  public void bootReplyPrefixes() throws Exception {
    laterLaunchWith(true);
    // Adding the record id 1001 to debug_keys makes the boot reply set debug_flag. Each assertion
    // message names the reply prefix that step expects.
    edit("boot.json", "\"debug_keys\": [\"debugkey0001\"", "\"debug_keys\": [\"1001\"");
    openedTabs(launch());
    assertTrue("OK_ debug_flag", AppStatus.lastStatus().debug_flag);

    // latest_version goes from 10 to 11, above what the app reports, so the reply marks the app as
    // old.
    edit("boot.json", "\"latest_version\": \"10\"", "\"latest_version\": \"11\"");
    openedTabs(launch());
    assertTrue("OLDVERSION_", AppStatus.lastStatus().oldversion);

    AppStatus status = AppStatus.lastStatus();
    // An unrecognised user key draws an ADD_ reply and a new 32-character key is stored; ADD_ is
    // four characters, which downloaded() strips with substring(4).
    status.user_key = "unknown";
    status.save();
    openedTabs(launch());
    assertEquals("ADD_", 32, AppStatus.lastStatus().user_key.length());

    // A stop_version of 11 blocks the launch: the message shows, both buttons are hidden, and the
    // activity stays open without going to the tabs.
    edit("boot.json", "\"stop_version\": \"5\"", "\"stop_version\": \"11\"");
    ActivityLoading stopped = launch();
    waitFor(() -> message(stopped).equals("起動できません"));
    assertEquals(View.INVISIBLE, stopped.findViewById(R.id.btn_loading_yes).getVisibility());
    assertEquals(View.INVISIBLE, stopped.findViewById(R.id.btn_loading_no).getVisibility());
    assertFalse(stopped.isFinishing());
  }

  @Test
  public void laterLaunchOpensTabsWithoutServerWhenUpdateOffOrOffline() {
    laterLaunchWith(false);
    ActivityLoading loading = launch();
    // With use_update off the activity finishes during setup without a request, so rec_id stays
    // empty.
    assertTrue(loading.isFinishing());
    openedTabs(loading);
    assertEquals("", AppStatus.lastStatus().rec_id);

    AppStatus status = AppStatus.lastStatus();
    status.use_update = true;
    status.save();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With update on but no network, the launch also goes straight to the tabs.
    shadowOf(cm).setActiveNetworkInfo(null);
    ActivityLoading offline = launch();
    assertTrue(offline.isFinishing());
    openedTabs(offline);
  }

  @Test
  public void withoutPlayServicesTheErrorDialogClosesTheApp() {
    // Removing the Play services package that AppTest installs makes the app show its error
    // dialog. Only dismissing it and running the looper finishes the activity.
    shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
    ActivityLoading loading = launch();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(loading.isFinishing());
    dialog.dismiss();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(loading.isFinishing());
  }
}
