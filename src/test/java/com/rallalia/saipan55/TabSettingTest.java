/*
 * Robolectric tests of the Setting tab, the data wipe and the boot receiver, each starting from
 * downloaded data. They check that toggles persist to the default shared preferences, that the
 * auto-update choice schedules or cancels exactly one alarm for ReceiverInfo, and that buttons
 * start the expected screens or intents. The wipe test confirms through the alert dialog and then
 * checks that files, preferences and the saved status are all cleared.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TabSettingTest extends AppTest {
  /**
   * This opens the Setting tab and waits for the GPS checkbox.
   */
  private static ActivityMain settings() {
    return openTab("Setting", R.id.cbx_setting_use_gps);
  }

  private static String started(ActivityMain main, int button) {
    main.findViewById(button).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    // Explicit intents report their class name, and implicit ones report action plus data so links
    // can be compared.
    return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
  }

  @Test
  public void settingsSaveScheduleUpdateAndOpenTheirScreens() throws Exception {
    AppStatus status = downloaded();
    ActivityMain main = settings();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    main.findViewById(R.id.cbx_setting_use_gps).performClick();
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_gps", false));
    // Turning auto-update on schedules one alarm. Turning it off cancels that alarm and also
    // clears use_update in the same AppStatus object.
    main.findViewById(R.id.cbx_setting_use_update).performClick();
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("use_update", false));
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    main.findViewById(R.id.cbx_setting_use_update).performClick();
    assertFalse(status.use_update);
    assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

    // Adding one entry to the server data should grow the cache from three to four after "update
    // now" finishes.
    edit("info.json", "[", TabInfoTest.NEWS_25);
    main.findViewById(R.id.btn_setting_updatenow).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    waitFor(() -> !dialog.isShowing());
    assertEquals(4, FileCache.infoList().size());

    assertEquals(ActivityHelp.class.getName(), started(main, R.id.btn_setting_help));
    assertEquals(ActivityAbout.class.getName(), started(main, R.id.btn_setting_about));
    assertEquals(Intent.ACTION_VIEW + " fb://profile/100000000000000", started(main, R.id.btn_setting_facebook));
    main.findViewById(R.id.btn_setting_contact).performClick();
    Intent chooser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("mailto:support@app.example", mail.getDataString());
    shadowOf(app).checkActivities(true); // a device without an app for fb://
    main.findViewById(R.id.btn_setting_facebook).performClick();
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void initializeAsksThenWipesDataAndStartsOver() {
    AppStatus status = downloaded();
    String dataPath = status.data_path;
    ActivityMain main = settings();
    main.findViewById(R.id.btn_setting_init).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // Cancelling must leave the downloaded shop files in place.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(() -> !confirm.isShowing());
    assertTrue(new File(dataPath, "shop1").exists());

    main.findViewById(R.id.btn_setting_init).performClick();
    // The wipe is confirmed with the neutral button, not the positive one.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    // After the wipe the activity finishes and restarts at loading, with the data folder emptied,
    // preferences cleared and no saved status left.
    waitFor(main::isFinishing);
    assertEquals(ActivityLoading.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals(0, new File(dataPath).list().length);
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
    assertNull(AppStatus.lastStatus());
  }

  @Test
  public void bootSchedulesNewsAlarmOnlyWithAutoUpdate() {
    AppStatus status = downloaded();
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // While auto-update is off, a boot broadcast schedules no alarm.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    waitFor(() -> true);
    assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    status.use_update = true;
    status.save();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 1);
    // The scheduled PendingIntent must target ReceiverInfo, the same receiver the news alarm test
    // fires.
    Intent fired = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(ReceiverInfo.class.getName(), fired.getComponent().getClassName());
  }
}
