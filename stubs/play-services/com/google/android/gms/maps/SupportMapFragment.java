// Stand-in for Google Play services' SupportMapFragment, written for running the app under Robolectric.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is its GoogleMap's view. */
public class SupportMapFragment extends Fragment {
  private GoogleMap map;

  /** Made on first use, so it works before the view exists; null only before the fragment is attached. */
  public GoogleMap getMap() {
    if (map == null && getActivity() != null)
      map = new GoogleMap(getActivity());
    return map;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getMap().view;
    if (view.getParent() != null)
      ((ViewGroup) view.getParent()).removeView(view);
    return view;
  }
}
