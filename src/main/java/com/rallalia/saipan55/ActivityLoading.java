/*
 * Runs the start-up screen: it checks Google Play services, asks once for location and auto-update
 * consent, checks the network, then runs a background task that talks to the server and downloads
 * data before opening ActivityMain. When services are missing, the Play services error dialog is
 * shown, and dismissing it finishes the activity. Every step reloads AppStatus through loadStatus
 * and saves what it changes, so the consent flags, user_key and isReady carry over between runs.
 * Both buttons carry a tag naming the prompt on screen ("1" location, "2" update, "3" offline, "4"
 * download error), and onClick uses it to pick the next step.
 */
package com.rallalia.saipan55;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

public class ActivityLoading extends Activity implements OnClickListener {
  private static final String TAG = "RWV";

  private RelativeLayout v_msg;
  private TextView lbl_msg1;
  private TextView lbl_msg2;
  private ProgressBar indicator;
  private ProgressBar progress;
  private Button btn_yes;
  private Button btn_no;

  /**
   * Created during construction on the main thread, so the runnables posted to it run on the UI
   * thread.
   */
  final Handler handler = new Handler();

  /**
   * Set by servicesConnected; googlePlayHandler passes it to getErrorDialog, so servicesConnected
   * must run before that handler is posted.
   */
  private int googlePlayResult;

  private boolean servicesConnected() {
    googlePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    if (googlePlayResult == ConnectionResult.SUCCESS) {
      Log.v(TAG, "Google Play services is available.");
      return true;
    } else {
      Log.v(TAG, "Google Play services was not available for some reason.");
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_loading);

    v_msg = (RelativeLayout) findViewById(R.id.v_msg);
    lbl_msg1 = (TextView) findViewById(R.id.lbl_msg1);
    lbl_msg2 = (TextView) findViewById(R.id.lbl_msg2);
    indicator = (ProgressBar) findViewById(R.id.indicator_loading);
    progress = (ProgressBar) findViewById(R.id.progress_loading);
    btn_yes = (Button) findViewById(R.id.btn_loading_yes);
    btn_no = (Button) findViewById(R.id.btn_loading_no);
    btn_yes.setOnClickListener(this);
    btn_no.setOnClickListener(this);
    // The message panel and the progress bar start hidden, so only the spinner shows until a step
    // picks a screen.
    v_msg.setVisibility(View.INVISIBLE);
    progress.setVisibility(View.INVISIBLE);

    // Keeps the display awake during checks and downloads; goMaintab clears the flag before
    // leaving.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    if (servicesConnected()) {
      startIndicator();
      handler.postDelayed(new splashHandler(), 100);
    } else
      handler.postDelayed(new googlePlayHandler(), 0);
  }

  @Override
  protected void onResume() {
    Tools.checkFacebook(this);
    super.onResume();
  }

  /**
   * Shown when the network is down and no data has been downloaded yet; only the yes button stays
   * visible, and its tag "3" makes onClick rerun goCheckNetwork.
   */
  private void goOffline() {
    stopIndicator();
    lbl_msg1.setText("ネットワーク接続不可");
    lbl_msg2.setText("初回起動時は\nネットワーク接続が必要です");
    v_msg.setVisibility(View.VISIBLE);
    btn_yes.setVisibility(View.VISIBLE);
    btn_no.setVisibility(View.INVISIBLE);
    btn_yes.setText("リトライ");
    // The hidden no button gets the same tag so that both buttons always describe the same screen.
    btn_yes.setTag("3");
    btn_no.setTag("3");
  }

  /**
   * Tag "1" makes onClick save the location choice and then move on to the update prompt.
   */
  private void goAgreementGps() {
    stopProgress();
    stopIndicator();
    lbl_msg1.setText("位置情報を利用しますか？");
    lbl_msg2.setText("現在地を表示するためには\n位置情報の取得が必要です。\nこの設定は後で「設定」から\n変更することができます。");
    v_msg.setVisibility(View.VISIBLE);
    btn_yes.setVisibility(View.VISIBLE);
    btn_no.setVisibility(View.VISIBLE);
    btn_yes.setTag("1");
    btn_no.setTag("1");
  }

  /**
   * Tag "2" makes onClick save the update choice and go straight to the network check.
   */
  private void goAgreementUpdate() {
    stopProgress();
    stopIndicator();
    lbl_msg1.setText("自動更新を行いますか？");
    lbl_msg2.setText("起動時にネットワーク通信を利用して最新の情報に自動更新することができます。自動更新しない場合は前回の内容を利用します。この設定は後で「設定」から変更することができます。初回起動時は設定に関わらずネットワーク通信を行います。");
    v_msg.setVisibility(View.VISIBLE);
    btn_yes.setVisibility(View.VISIBLE);
    btn_no.setVisibility(View.VISIBLE);
    btn_yes.setTag("2");
    btn_no.setTag("2");
  }

  /**
   * Used when the first download fails; tag "4" retries through goCheckNetwork.
   */
  private void goDownloaderror() {
    indicator.setVisibility(View.INVISIBLE);
    lbl_msg1.setText("ダウンロードエラー");
    lbl_msg2.setText("初期データが取得できないため\n起動できません");
    v_msg.setVisibility(View.VISIBLE);
    btn_yes.setVisibility(View.VISIBLE);
    btn_no.setVisibility(View.INVISIBLE);
    btn_yes.setText("リトライ");
    btn_yes.setTag("4");
    btn_no.setTag("4");
  }

  /**
   * No button is shown, so this screen stays until the user leaves the app.
   */
  private void goStopversion() {
    indicator.setVisibility(View.INVISIBLE);
    lbl_msg1.setText("起動できません");
    lbl_msg2.setText("新しいバージョンに更新してください");
    v_msg.setVisibility(View.VISIBLE);
    btn_yes.setVisibility(View.INVISIBLE);
    btn_no.setVisibility(View.INVISIBLE);
  }

  private void goCheckNetwork() {
    v_msg.setVisibility(View.INVISIBLE);
    stopProgress();
    startIndicator();
    checkNetwork();
  }

  /**
   * finish() removes the loading screen from the back stack, so pressing back in the main screen
   * does not return here.
   */
  private void goMaintab() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Intent i = new Intent(this, ActivityMain.class);
    startActivity(i);
    finish();
  }

  private void startIndicator() {
    progress.setVisibility(View.INVISIBLE);
    indicator.setVisibility(View.VISIBLE);
  }

  private void stopIndicator() {
    indicator.setVisibility(View.INVISIBLE);
  }

  /**
   * Resets the bar to 0 so a retry never starts from an earlier position.
   */
  private void startProgress() {
    stopIndicator();
    progress.setProgress(0);
    progress.setVisibility(View.VISIBLE);
  }

  private void stopProgress() {
    progress.setVisibility(View.INVISIBLE);
  }

  /**
   * Three cases: online starts the server check, offline with no data shows the retry screen, and
   * offline with earlier data opens the main screen at once.
   */
  private void checkNetwork() {
    AppStatus status = AppStatus.loadStatus(this);

    if (status.networkStatus())
      checkStatusStart();
    else if (!status.isReady)
      goOffline();
    else
      goMaintab();
  }

  private void checkStatusStart() {
    startIndicator();
    new TaskCheck().execute(0);
  }

  /**
   * The button's tag, not which button it is, decides the step; yes or no only sets the saved
   * choice.
   */
  @Override
  public void onClick(View sender) {
    AppStatus status = AppStatus.loadStatus(this);
    Button bt = (Button) sender;

    if (bt.getTag().equals("1")) {
      status.agreement_gps = true;
      status.use_gps = (sender == btn_yes ? true : false);
      status.save();

      // Moves on only when update consent is still missing; otherwise this click saves the choice
      // and nothing else.
      if (!status.agreement_update)
        goAgreementUpdate();
    } else if (bt.getTag().equals("2")) {
      status.agreement_update = true;
      status.use_update = (sender == btn_yes ? true : false);
      status.save();
      goCheckNetwork();
    } else if (bt.getTag().equals("3"))
      goCheckNetwork();
    else if (bt.getTag().equals("4"))
      goCheckNetwork();
  }

  /**
   * Picks the first missing step: location consent, then update consent, then a network check if
   * auto-update is on or no data exists yet; otherwise it opens the main screen directly.
   */
  class splashHandler implements Runnable {
    @Override
    public void run() {
      AppStatus status = AppStatus.loadStatus(ActivityLoading.this);
      if (!status.agreement_gps)
        goAgreementGps();
      else if (!status.agreement_update)
        goAgreementUpdate();
      else if (status.use_update || !status.isReady) {
        goCheckNetwork();

        AlarmManager alm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ActivityLoading.this, ReceiverInfo.class);
        PendingIntent pi = PendingIntent.getBroadcast(ActivityLoading.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 10 * 60 * 1000 = 600,000 ms, a ten-minute repeat whose first broadcast is due about one
        // second from now; being inexact, the system may shift it.
        long interval = 10 * 60 * 1000;
        // The PendingIntent uses the same request code and FLAG_UPDATE_CURRENT each time, so a
        // later launch replaces this alarm instead of adding a second one.
        alm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, interval, pi);
      } else {
        stopIndicator();
        stopProgress();
        v_msg.setVisibility(View.INVISIBLE);
        goMaintab();
      }
    }
  }

  // Put up an error message for a problematic result from Google Play services.
  // The Google Play services helper methods provide dialogs that prompt users
  // to correct the errors if it is possible.
  class googlePlayHandler implements Runnable {
    // Global constant to identify the Google Play services error dialog
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * The dialog only offers a fix; the activity finishes on dismissal either way, so start-up
     * never goes on without Play services.
     */
    @Override
    public void run() {
      // Get the error dialog from Google Play services
      Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayResult, ActivityLoading.this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
      // Close the activity when the dialog is dismissed
      errorDialog.setOnDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          ActivityLoading.this.finish();
        }
      });
      errorDialog.show();
    }
  }

  /**
   * Runs off the UI thread: an optional boot check, info and shop metadata fetch, the download, a
   * first-run key request, then the main screen; each screen change is posted through
   * runOnUiThread.
   */
  private class TaskCheck extends AsyncTask<Integer, Integer, Integer> {
    @Override
    protected Integer doInBackground(Integer... params) {
      AppStatus status = AppStatus.loadStatus(ActivityLoading.this);
      // The boot check runs only after a first successful start has set isReady.
      if (status.isReady) {
        // user_key
        String user_key = status.user_key;
        String check_boot = status.checkBoot(user_key);
        // A null reply or an unknown prefix is ignored, and start-up goes on to the download.
        if (check_boot != null)
          if (check_boot.startsWith("STOP_")) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                goStopversion();
              }
            });
            // Ends the task early, so nothing is downloaded and the stop screen stays.
            return 0;
          } else if (check_boot.startsWith("OLDVERSION_")) {
            status.oldversion = true;
            status.save();
          } else if (check_boot.startsWith("ADD_")) {
            // substring(4) drops the four-character "ADD_" prefix, e.g. "ADD_k9" becomes "k9".
            status.user_key = check_boot.substring(4);
            status.save();
          } else if (check_boot.startsWith("OK_")) {
            // substring(3) drops "OK_" and leaves the JSON object text.
            String json = check_boot.substring(3);

            JsonReader jsr = new JsonReader(new StringReader(json));
            Gson gson = new Gson();
            LinkedTreeMap<String, String> tbl = new LinkedTreeMap<String, String>();
            // Gson fills a string-keyed map; rec_id and debug_flag are read only when present.
            tbl = gson.fromJson(jsr, tbl.getClass());

            if (tbl.containsKey("rec_id"))
              status.rec_id = tbl.get("rec_id");
            if (tbl.containsKey("debug_flag"))
              status.debug_flag = Integer.parseInt(tbl.get("debug_flag")) == 1 ? true : false;

            status.save();
            Log.v(TAG, "##### " + tbl);
          }
      }

      // DOWNLOAD INFO
      status.checkInfo();

      Map<String, ?> downloadInfo = status.checkShop();
      // Missing shop-count or image data is an error only on first launch; with data already
      // present the task goes on.
      if ((!downloadInfo.containsKey("scount") || !downloadInfo.containsKey("image")) && !status.isReady) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            stopIndicator();
            goDownloaderror();
          }
        });
        return null;
      }

      // 件数取得（店舗件数＋画像件数）
      int count_shop = ((List<String>) ((Map<String, ?>) downloadInfo.get("scount")).get("counts")).size();
      // The bar's maximum is shop entries plus image entries, e.g. 12 counts and 30 images give a
      // maximum of 42.
      int count_image = ((List<String>) ((Map<String, ?>) downloadInfo.get("image")).get("list")).size();
      progress.setMax(count_shop + count_image);
      Log.d(TAG, "COUNT " + count_shop + " + " + count_image + " = " + progress.getMax());

      // With nothing to download, the bar is never shown and the main screen opens.
      if (progress.getMax() <= 0) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            stopIndicator();
            goMaintab();
          }
        });
        return null;
      }

      // Swaps the spinner for the determinate bar before the download starts advancing it.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progress.setProgress(0);
          stopIndicator();
          startProgress();
        }
      });

      // The bar is handed to download so it can advance it; a failure stops start-up only when no
      // earlier data exists.
      boolean result = status.download(downloadInfo, progress);
      if (!result && !status.isReady) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            goDownloaderror();
          }
        });
        return null;
      }

      // On the first run a key is requested after the download; only an "ADD_" reply sets isReady,
      // so otherwise the next launch is treated as a first run again.
      if (!status.isReady) {
        // user_key
        String user_key = status.user_key;
        String check_boot = status.checkBoot(user_key);
        if (check_boot != null && check_boot.startsWith("ADD_")) {
          String newkey = check_boot.substring(4);

          Log.v(TAG, "NEW USER KEY: " + newkey);
          status.user_key = newkey;
          status.isReady = true;
          status.save();
        }
      }

      // Reached after a successful download, or after a failed one when earlier data exists.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          goMaintab();
        }
      });

      return null;
    }
  }

}
