// Stand-in for Google Play services' GooglePlayServicesUtil (availability check and error dialog), written for running the app under Robolectric.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
  /** SUCCESS when the package com.google.android.gms is installed, otherwise SERVICE_MISSING. */
  public static int isGooglePlayServicesAvailable(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
      return ConnectionResult.SUCCESS;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }

  /** A dialog saying Google Play services is missing; its one button dismisses it. */
  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    return new AlertDialog.Builder(activity)
        .setTitle("Google Play services")
        .setMessage("This app needs Google Play services, which is missing from your device.")
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
