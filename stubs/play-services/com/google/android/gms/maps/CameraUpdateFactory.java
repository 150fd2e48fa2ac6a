// Stand-in for Google Play services' CameraUpdateFactory, written for running the app under Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return new CameraUpdate(position);
  }
}
