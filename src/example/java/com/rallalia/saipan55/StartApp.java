package com.rallalia.saipan55;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app's launcher under Robolectric, its host here, on a device that has
 * Play services and a network, with the stand-in API server on this machine, and prints what the
 * first screen shows. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    int port = URI.create(System.getProperty("api.url")).getPort();
    ApiServer server = new ApiServer(port, new File("stubs/api-server/data")).start();
    try {
      Application app = RuntimeEnvironment.getApplication();
      PackageInfo gms = new PackageInfo();
      gms.packageName = "com.google.android.gms";
      shadowOf(app.getPackageManager()).installPackage(gms);
      ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      System.out.println("== " + app.getString(R.string.app_name) + " ==");
      for (int id : new int[] {R.id.lbl_msg1, R.id.lbl_msg2, R.id.btn_loading_yes, R.id.btn_loading_no}) {
        System.out.println(((TextView) loading.findViewById(id)).getText());
      }
    } finally {
      server.stop();
    }
  }
}
