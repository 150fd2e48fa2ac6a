/*
 * Opens the tabs screen after a completed download and switches through its five tabs. After each
 * switch it waits until that tab's content view exists, then checks the content.
 */
package com.rallalia.saipan55;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentTabHost;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityMainTest extends AppTest {
  @Test
  public void fiveTabsOpenTheirScreens() {
    // downloaded() provides the shop and news files the tabs read.
    downloaded();
    ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    assertEquals("Home", host.getCurrentTabTag());
    assertNotNull(main.findViewById(R.id.btn_home_head));

    host.setCurrentTabByTag("Shop");
    // Tab content is attached after the switch, so waitFor idles the looper until the view
    // appears.
    waitFor(() -> main.findViewById(R.id.list_shop) != null);
    assertEquals(12, ((ExpandableListView) main.findViewById(R.id.list_shop)).getExpandableListAdapter().getGroupCount());
    host.setCurrentTabByTag("Attraction");
    // Shop and Attraction share list_shop, so the switch shows only as the group count changing
    // from 12 to 7.
    waitFor(() -> ((ExpandableListView) main.findViewById(R.id.list_shop)).getExpandableListAdapter().getGroupCount() == 7);
    host.setCurrentTabByTag("News");
    waitFor(() -> main.findViewById(R.id.list_info) != null);
    assertEquals(3, ((ListView) main.findViewById(R.id.list_info)).getAdapter().getCount());
    host.setCurrentTabByTag("Setting");
    waitFor(() -> main.findViewById(R.id.cbx_setting_use_gps) != null);
    assertNotNull(main.findViewById(R.id.btn_setting_init));
  }
}
