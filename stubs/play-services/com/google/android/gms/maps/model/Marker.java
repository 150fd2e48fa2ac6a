// Stand-in for Google Play services' Marker, written for running the app under Robolectric.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A handle on a marker that GoogleMap created; it passes the handle's actions back to the map. */
public final class Marker {
  private final String id;
  private final Consumer<Marker> onRemove;
  private final Consumer<Marker> onShowInfoWindow;

  public Marker(String id, Consumer<Marker> onRemove, Consumer<Marker> onShowInfoWindow) {
    this.id = id;
    this.onRemove = onRemove;
    this.onShowInfoWindow = onShowInfoWindow;
  }

  public String getId() {
    return id;
  }

  public void remove() {
    onRemove.accept(this);
  }

  public void showInfoWindow() {
    onShowInfoWindow.accept(this);
  }
}
