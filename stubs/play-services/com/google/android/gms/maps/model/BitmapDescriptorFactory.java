// Stand-in for Google Play services' BitmapDescriptorFactory, written for running the app under Robolectric.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor(resourceId);
  }
}
