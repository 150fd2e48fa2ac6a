/*
 * Builds the main screen as a five-tab FragmentTabHost whose tab indicators are plain Buttons
 * styled by drawable backgrounds. Each tab hands its fragment an argument Bundle with a "name";
 * the Shop and Attraction tabs reuse TabShop and differ only in the "grouptype" value they pass (1
 * and 2).
 */
package com.rallalia.saipan55;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class ActivityMain extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_main);

    FragmentTabHost host = (FragmentTabHost) findViewById(android.R.id.tabhost);
    // setup must run before any addTab; fragments for the chosen tab are placed in the
    // R.id.content container.
    host.setup(this, getSupportFragmentManager(), R.id.content);
    TabHost.TabSpec tabSpec;
    Button btn_tab;
    Bundle args;

    // tab1
    tabSpec = host.newTabSpec("Home");
    // A fresh Button for each tab, because a View can be the indicator of only one tab.
    btn_tab = new Button(this);
    btn_tab.setBackgroundResource(R.drawable.xml_tab1);
    tabSpec.setIndicator(btn_tab);
    args = new Bundle();
    args.putString("name", "Home");
    host.addTab(tabSpec, TabHome.class, args);

    // tab2
    tabSpec = host.newTabSpec("Shop");
    btn_tab = new Button(this);
    btn_tab.setBackgroundResource(R.drawable.xml_tab2);
    tabSpec.setIndicator(btn_tab);
    args = new Bundle();
    args.putString("name", "Shop");
    // TabShop reads grouptype to decide which group of entries this tab lists; Attraction passes
    // 2.
    args.putInt("grouptype", 1);
    host.addTab(tabSpec, TabShop.class, args);

    // tab3
    tabSpec = host.newTabSpec("Attraction");
    btn_tab = new Button(this);
    btn_tab.setBackgroundResource(R.drawable.xml_tab3);
    tabSpec.setIndicator(btn_tab);
    args = new Bundle();
    args.putString("name", "Attraction");
    args.putInt("grouptype", 2);
    host.addTab(tabSpec, TabShop.class, args);

    // tab4
    tabSpec = host.newTabSpec("News");
    btn_tab = new Button(this);
    btn_tab.setBackgroundResource(R.drawable.xml_tab4);
    tabSpec.setIndicator(btn_tab);
    args = new Bundle();
    args.putString("name", "News");
    host.addTab(tabSpec, TabInfo.class, args);

    // tab5
    tabSpec = host.newTabSpec("Setting");
    btn_tab = new Button(this);
    btn_tab.setBackgroundResource(R.drawable.xml_tab5);
    tabSpec.setIndicator(btn_tab);
    args = new Bundle();
    args.putString("name", "Tab5");
    host.addTab(tabSpec, TabSetting.class, args);
  }

  public static class SampleFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      TextView textView = new TextView(getActivity());
      textView.setGravity(Gravity.CENTER);
      textView.setText(getArguments().getString("name"));
      return textView;
    }
  }
}
