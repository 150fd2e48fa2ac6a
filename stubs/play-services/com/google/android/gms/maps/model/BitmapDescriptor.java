// Stand-in for Google Play services' BitmapDescriptor (a marker icon), written for running the app under Robolectric.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  private final int resourceId;

  BitmapDescriptor(int resourceId) {
    this.resourceId = resourceId;
  }

  /** The drawable resource the icon comes from; read by GoogleMap, which lives in another package. */
  public int getResourceId() {
    return resourceId;
  }
}
