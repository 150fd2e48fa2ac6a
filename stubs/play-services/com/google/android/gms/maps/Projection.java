// Stand-in for Google Play services' Projection, written for running the app under Robolectric.
package com.google.android.gms.maps;

import android.graphics.PointF;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator with 256-pixel tiles at density 1: the world is 256 * 2^zoom pixels wide, and the
 * camera target sits at the centre of a view of width x height pixels.
 */
public final class Projection {
  private final CameraPosition camera;
  private final int width;
  private final int height;

  Projection(CameraPosition camera, int width, int height) {
    this.camera = camera;
    this.width = width;
    this.height = height;
  }

  /** The view's corners; all equal to the camera target while the view has no size. */
  public VisibleRegion getVisibleRegion() {
    return new VisibleRegion(fromScreen(0, height), fromScreen(width, height), fromScreen(0, 0), fromScreen(width, 0));
  }

  PointF toScreen(LatLng point) {
    double world = world();
    return new PointF((float) ((x(point.longitude) - x(camera.target.longitude)) * world + width / 2.0),
        (float) ((y(point.latitude) - y(camera.target.latitude)) * world + height / 2.0));
  }

  private LatLng fromScreen(double px, double py) {
    double x = x(camera.target.longitude) + (px - width / 2.0) / world();
    double y = y(camera.target.latitude) + (py - height / 2.0) / world();
    return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
  }

  private double world() {
    return 256 * Math.pow(2, camera.zoom);
  }

  // Position as a fraction of the world's width: x eastwards from longitude -180, y southwards from the top.
  private static double x(double longitude) {
    return (longitude + 180) / 360;
  }

  private static double y(double latitude) {
    double sin = Math.sin(Math.toRadians(latitude));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }
}
