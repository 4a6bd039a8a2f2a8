/*
 * Supplies the two pages of the speech screen. Position 0 is the item list built from the session,
 * groups, response, rows and items; position 1 shows the text log. The adapter records each
 * fragment as it is instantiated so later calls can reach it by index. It keeps a newest-first log
 * and, after each entry, refreshes the items page and updates the log page.
 */
package com.brivitra.clinical.flowsheets.speech;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SpeechPagerAdapter extends FragmentPagerAdapter {

  private Context context;
  private ArrayList<Fragment> fragments;
  private String pageKey;
  private FlowsheetsSession session;
  private ArrayList<FlowsheetGroupEntity> groups;
  private GetSpeechNames.Response response;
  private ArrayList<RowEntity> rows;
  private HashMap<String, SpeechItem> items;

  public SpeechPagerAdapter(FragmentManager fm, Context context, String pageKey, FlowsheetsSession session, ArrayList<FlowsheetGroupEntity> groups, GetSpeechNames.Response response, ArrayList<RowEntity> rows, HashMap<String, SpeechItem> items) {
    super(fm);
    this.context = context;
    this.pageKey = pageKey;
    this.session = session;
    this.groups = groups;
    this.response = response;
    this.rows = rows;
    this.items = items;
  }

  private String log;

  public String getLog() {
    return log;
  }

  public FlowsheetSpeechFragment getItemsPage() {
    return (FlowsheetSpeechFragment) getFragment(0);
  }

  public Fragment getFragment(int position) {
    // fragments is null until instantiateItem has run; each fragment is stored at the index of
    // its page position, so index 0 holds the items page and index 1 the log page.
    return fragments.get(position);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      // Any position other than 1 yields a new items page built from the constructor's data.
      default:
        return FlowsheetSpeechFragment.newInstance(pageKey, session, groups, response, rows, items);
      case 1:
        return SpeechDisplayFragment.newInstance();
    }
  }

  public void applyFilter(String filterText) {
    // Hands the filter text to the items page's onSpeechRecognized.
    getItemsPage().onSpeechRecognized(filterText);
  }

  // Newest entries are placed at the top of the log
  public void appendLogEntry(Date dt, String text) {
    // Formats the date and time with the application's locale settings and the patterns shown; the
    // result becomes the first line of the entry.
    String dTLine = ((HaikuApplication) context.getApplicationContext()).getLocaleSettings().formatDateTime(dt, "MM/dd/yyyy", "HH:mm:ss", null, null);
    String entry = String.format("%s\n%s", dTLine, text);
    // log starts null, and isEmpty covers both null and "". Later entries go in front, separated
    // by a blank line, so the log reads newest first.
    if (!TextUtils.isEmpty(log)) {
      log = String.format("%s\n\n%s", entry, log);
    } else {
      log = entry;
    }
    ((FlowsheetSpeechFragment) getFragment(0)).refreshItems();
    ((SpeechDisplayFragment) getFragment(1)).updateText();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    Fragment fragment = (Fragment) super.instantiateItem(container, position);

    if (fragments == null) {
      fragments = new ArrayList<>();
    }

    while (fragments.size() <= position) {
      fragments.add(null);
    }
    fragments.set(position, fragment);

    return fragment;

  }

  @Override
  public int getCount() {
    // Always two pages, matching the two cases in getItem.
    return 2;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

}
