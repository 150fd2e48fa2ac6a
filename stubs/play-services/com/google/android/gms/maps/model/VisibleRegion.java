// Stand-in for Google Play services' VisibleRegion (the corners of the map view), written for running the app under Robolectric.
package com.google.android.gms.maps.model;

/** near = bottom edge of the view, far = top edge; so nearLeft is south-west and farRight north-east. */
public final class VisibleRegion {
  public final LatLng nearLeft;
  public final LatLng nearRight;
  public final LatLng farLeft;
  public final LatLng farRight;

  public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
    this.nearLeft = nearLeft;
    this.nearRight = nearRight;
    this.farLeft = farLeft;
    this.farRight = farRight;
  }
}
