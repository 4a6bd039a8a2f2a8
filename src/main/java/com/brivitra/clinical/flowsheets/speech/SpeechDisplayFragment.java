/*
 * Fragment that shows the speech log as plain text. It inflates its layout and keeps the text
 * view, then fills that view from the log held by the host activity's pager adapter, both on
 * resume and whenever updateText is called from outside.
 */
package com.brivitra.clinical.flowsheets.speech;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.templateview.FlowsheetsSpeechActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import dictation.speech.service.SpeechToTextService;

public class SpeechDisplayFragment extends BaseFragment {

  private TextView textView;

  public SpeechDisplayFragment() {
  }

  public static SpeechDisplayFragment newInstance() {
    return new SpeechDisplayFragment();
  }

  /**
   * Does nothing until onCreateView has set textView. The text comes from the pager adapter of the
   * activity returned by getActivity(), cast to FlowsheetsSpeechActivity.
   */
  public void updateText() {
    if (textView != null) {
      textView.setText(((FlowsheetsSpeechActivity) getActivity()).getPagerAdapter().getLog());
    }
  }

  // Haiku Lifecycle Methods

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(LayoutIds2.speechDisplayLayout, null);

    textView = (TextView) fragmentView.findViewById(ViewIds.speechText);

    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the log, so entries appended while this page was not showing appear when it comes
    // back.
    updateText();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Turns on speech-to-text for the whole inflated view before the base class handles the view.
    ActivityServiceLocator.getService(this, SpeechToTextService.class).enableSpeechToTextForViews(view);
    super.onViewCreated(view, savedInstanceState);
  }

}
