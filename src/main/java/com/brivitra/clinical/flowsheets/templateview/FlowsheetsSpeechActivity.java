/*
 * Runs a speech-driven data entry screen for one flowsheet column. It reads a session, a column
 * key and speech names from the launching intent, filters the session's rows into editable groups,
 * and hands them to a SpeechPagerAdapter shown in a ViewPager. A SpeechHelper wraps the layout and
 * runs recognition; it is created in onContentReady and released in onDestroy. Each change to the
 * speech input field sends only the newly added text to the adapter, both as a log entry and as a
 * filter. When the microphone permission comes back granted the activity restarts itself, and
 * leaving by up or back closes it with the closing animation.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.flowsheets.FlowsheetAttrIds;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.speech.GetSpeechNames;
import com.brivitra.clinical.flowsheets.speech.SpeechItem;
import com.brivitra.clinical.flowsheets.speech.SpeechPagerAdapter;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.BasePatientActivity;
import com.brivitra.haiku.android.solberen.SolbeRenActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import app.core.environment.AppEnvironment;
import lib.common.speech.SpeechToTextHost;
import lib.common.speech.SpeechVendor;
import lib.common.speech.session.SpeechHelper;

public class FlowsheetsSpeechActivity extends SolbeRenActivity implements SpeechToTextHost {
    /**
     * Vendors passed in when the speech helper is created; showEncounter also asks for the
     * microphone permission only when the helper's vendor is in this set.
     */
    public static final Set<SpeechVendor> SPEECH_PROVIDERS = FlowsheetUtils.SPEECH_PROVIDERS;

    private FlowsheetsSession session;
    private SpeechHelper speechHelper;
    private ViewPager pager;
    private SpeechPagerAdapter pagerAdapter;
    /**
     * Checked in onResume, where a pending reset moves the pager back to its first page;
     * resetPager clears it.
     */
    private boolean resetPending;
    /**
     * Offset into the input text where unseen speech begins; afterTextChanged moves it to the
     * end of each text it handles.
     */
    private int textCursor = 0;
    /**
     * Last input text handled, kept so a change callback whose text is unchanged is ignored;
     * onContentReady sets it to empty.
     */
    private String lastText;
    /**
     * Set only when the home menu item closes the screen, so callers of wasNavigatedUp can tell
     * that exit apart from others.
     */
    private boolean navigatedUp;

    /**
     * Creates an intent to start the {@link FlowsheetsSpeechActivity}.
     *
     * @param from The current {@link Activity}
     * @param patient The selected patient
     * @param encounter The selected encounter
     * @param source The source of the "open patient" logic
     * @return An intent to start the {@link FlowsheetsSpeechActivity}.
     */
    public static Intent createIntent(Context from, Patient patient,
                                      Encounter encounter, OpenPatientSource source) {
        // Built through the shared patient-activity helper, so the patient, encounter and
        // open-patient source travel with the intent.
        return BasePatientActivity.createIntent(from, FlowsheetsSpeechActivity.class, patient,
                encounter, source);
    }

    private void closeWithResult() {
        Intent intentResponse = new Intent();
        // The result is always cancelled with an empty intent.
        setResult(Activity.RESULT_CANCELED, intentResponse);
        finish();
        // Called after finish so the close animation applies to this activity's exit.
        overridePendingTransition(FlowsheetAttrIds.attrIdB, FlowsheetAttrIds.attrIdA);
    }

    private void restartActivity() {
        Intent intent = getIntent();
        // Forwarding the result lets the new instance answer the original caller, since this
        // instance finishes right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The current patient, encounter and source are written back into the reused intent, so
        // the restarted instance opens the same context.
        intent.putExtra("Patient", getPatient());
        intent.putExtra("Encounter", getEncounter());
        intent.putExtra("OpenPatientSource", getOriginalOpenPatientSource());
        startActivity(intent);
        finish();
    }

    private void requestRecordPermission() {
        // A granted permission is not asked for again, as its answer would restart the screen.
        // When a rationale is due, the request waits until the user taps the snackbar action;
        // otherwise it is made at once. Request code 0 is the code onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {

            getSnackbarHelper().showSnackbar(
                    getString(FlowsheetsStrings.recordAudioRationale,
                            AppEnvironment.getInstance().getAppName()),
                    -2,
                    getString(FlowsheetsStrings.allowAction),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(FlowsheetsSpeechActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    0);
                        }
                    });

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    0);
        }
    }

    private void showColumnDate(String colKey) {
        ColumnEntity column = session.getColumn(colKey);
        // Uses the app's locale settings; the date has a fixed month/day/two-digit-year pattern,
        // while the time uses the formatter's default.
        DateFormatter d = ((HaikuApplication) getApplication()).getLocaleSettings();
        ((TextView) findViewById(ViewIds.columnDate))
                .setText(d.formatDate(column.date, "M/d/yy", null));
        ((TextView) findViewById(ViewIds.columnTime))
                .setText(d.formatTime(column.date));
    }

    /**
     * Also run from showEncounter, so each encounter display starts on the first page.
     */
    private void resetPager() {
        resetPending = false;
        pager.setCurrentItem(0);
    }

    /**
     * Keeps the soft keyboard hidden on this screen by checking, on every layout pass, how much of
     * the window the visible frame leaves uncovered at the bottom.
     */
    private void addKeyboardVisibilityListener() {
        final View content = findViewById(ViewIds.speechRoot);
        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                content.getWindowVisibleDisplayFrame(r);
                int heightDiff = content.getRootView().getHeight() - r.bottom;
                // The keyboard counts as open when more than 10% of the root height is covered;
                // e.g. a root of 2000 px with a visible bottom at 1200 gives 800 > 200, so it is
                // hidden.
                if (heightDiff > content.getRootView().getHeight() * 0.1) { // keyboard is opened
                    InputMethodManager imm = (InputMethodManager) FlowsheetsSpeechActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(FlowsheetsSpeechActivity.this
                                .findViewById(android.R.id.content).getRootView()
                                .getApplicationWindowToken(), 0);
                    }

                }
            }
        });
    }

    @Override
    protected void onContentReady(final Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        //make sure we ve got the settings
        if (getEpicSettings() == null) {
            // Without settings the method stops before the speech helper, session and adapter
            // exist, which is why onDestroy and enableSpeechToTextForViews check speechHelper for
            // null.
            return;
        }

        speechHelper = ((HaikuApplication) getApplication())
                .getSyncConnection().createSpeechHelper(this, SPEECH_PROVIDERS);

        // Native recognition and formatting assist are both switched off before the layout is
        // wrapped.
        speechHelper.setNativeSpeechEnabled(false);

        speechHelper.setFormattingAssistEnabled(false);

        // The wrapped root becomes the content view, so every findViewById below searches inside
        // the helper's wrapper.
        View root = speechHelper.wrapLayout(this, getLayoutId());

        setContentView(root);

        // The session, column key, LDA flag and speech names all come from intent extras; a
        // missing session fails at the group loop below.
        session = (FlowsheetsSession) getIntent().getSerializableExtra(
                "com.brivitra.clinical.flowsheets.speech.FS_SESSION");
        final String colKey = getIntent().getStringExtra("com.brivitra.clinical.flowsheets.speech.COLUMN_KEY");
        final boolean isLdaTemplate = getIntent()
                .getBooleanExtra("com.brivitra.clinical.flowsheets.speech.IS_LDA_TEMPLATE", false);
        // LDA templates hide the column date bar instead of showing the column's date and time.
        if (!isLdaTemplate) {
            showColumnDate(colKey);
        } else {
            findViewById(ViewIds.columnDateBar).setVisibility(View.GONE);
        }

        lastText = "";
        pager = (ViewPager) findViewById(ViewIds.speechPager);
        ArrayList<FlowsheetGroupEntity> groups = new ArrayList<>();
        ArrayList<RowEntity> rows = new ArrayList<>();
        HashMap<String, SpeechItem> speechItems = new HashMap<>();

        // Builds a filtered copy of each group. A row stays only when it is not edit-blocked, is
        // not an image row, and is either not duplicable or belongs to an LDA assessments or
        // properties session.
        for (FlowsheetGroupEntity gr : session.getGroups()) {
            ArrayList<String> floIds = new ArrayList<>();
            for (String floID : gr.rows) {
                RowEntity row = session.getRowDef(floID, colKey);
                ItemEntity item = ColumnEntity.itemWithRowID(
                        session.getColumn(colKey), floID);
                // A row with no item in this column gets a new item that is accepted, not dirty
                // and has no abnormal status, so every kept row has an item to edit.
                if (item == null) {
                    item = Item.createNewItemEntity(row, getEpicSettings());
                    item.accepted = true;
                    item.abnormalStatus = AbnormalStatus.NotSet;
                    item.isDirty = false;
                }
                SpeechItem speechItem = new SpeechItem(item );
                speechItem.setVerified(false);
                speechItem.setRowDef(row);
                if (!FlowsheetUtils.isRowEditBlocked(item, row, this,
                        session, colKey)) {
                    if (!row.isDuplicable || session.isLdaAssessments() || session.isLdaProperties()) {
                        if (row.rowType != RowType.Image) {
                            floIds.add(floID);
                            rows.add(row);
                            // Keyed by floId, so a row listed in two groups keeps only the last
                            // speech item while both groups still list it.
                            speechItems.put(row.floId, speechItem );
                        }
                    }
                }
            }

            // Groups with no kept rows are never passed to the adapter.
            if (!floIds.isEmpty()) {
                FlowsheetGroupEntity newGroup = new FlowsheetGroupEntity();
                newGroup.displayName = gr.displayName;
                newGroup.groupID = gr.groupID;
                newGroup.rows = floIds;
                groups.add(newGroup);
            }
        }

        // The adapter gets the filtered groups, the flat row list and the speech items, plus the
        // speech names from the intent.
        pagerAdapter = new SpeechPagerAdapter(getSupportFragmentManager(), this,
                colKey, session, groups,
                (GetSpeechNames.Response) getIntent()
                        .getSerializableExtra("com.brivitra.clinical.flowsheets.speech.SPEECH_NAMES"), rows,
                speechItems);
        pager.setAdapter(pagerAdapter);

        EditText content = findViewById(ViewIds.speechInput);
        content.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a real change in text is handled. E.g. with lastText empty and the cursor
                // at 0, "heart rate 80" is sent whole and the cursor becomes 13; a later "heart
                // rate 80 pulse ok" sends only "pulse ok".
                if (lastText.compareTo(s.toString()) != 0) {
                    String previous = lastText;
                    lastText = s.toString();
                    if (!lastText.startsWith(previous)) {
                        textCursor = 0;
                    }
                    String newText = lastText.substring(textCursor).trim();
                    // The new text is logged with the current time before it filters the adapter.
                    pagerAdapter.appendLogEntry( new Date(), newText );
                    pagerAdapter.applyFilter(newText);
                    textCursor = s.length();
                }
            }
        });

        addKeyboardVisibilityListener();
    }

    @Override
    protected void showEncounter(Encounter encounter) {
        if (!getSupportFragmentManager().isStateSaved()) {
            // The microphone permission is requested only when speech is enabled and the vendor is
            // supported; the pager is reset in this branch either way.
            if (speechHelper.isSpeechEnabled()) {
                if (FlowsheetsSpeechActivity.SPEECH_PROVIDERS
                        .contains(speechHelper.getVendor())) {
                    requestRecordPermission();
                }
            }

            resetPager();
        }
    }

    @Override
    public void enableSpeechToTextForViews(View view) {
        // Does nothing when the helper was never created or reports speech unavailable; it enables
        // the helper's own speech views.
        if(speechHelper != null && speechHelper.isAvailable()) {
            speechHelper.enableSpeechFor(speechHelper.getSpeechViews());

            //remove focus from native, visible keyboard
            if(getCurrentFocus() != null) {
                // With speech active, the window is told to keep the soft keyboard hidden and the
                // keyboard of the focused view is closed.
                getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);
                KeyboardUtils.hideKeyboard(this, getCurrentFocus());
            }
        }
    }

    public SpeechPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public boolean wasNavigatedUp() {
        return navigatedUp;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds2.flowsheetsSpeechActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Code 0 matches requestRecordPermission. Once the microphone permission is granted, the
        // helper is told and the activity restarts; any other result goes to the superclass.
        if (requestCode == 0 &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
            speechHelper.onPermissionGranted(this);
            restartActivity();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            speechHelper.onPermissionGranted(this);
            restartActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // The items page handles back first, then the activity finishes with the same close
        // animation that closeWithResult uses.
        if (pagerAdapter != null) {
            pagerAdapter.getItemsPage().onDoneClicked();
        }
        super.onBackPressed();
        overridePendingTransition(FlowsheetAttrIds.attrIdB, FlowsheetAttrIds.attrIdA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(speechHelper != null) {
            speechHelper.release();
        }
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent navigationEvent) {
        // Deep links are cancelled with a message and reported as handled; all other navigation
        // goes to the superclass.
        if (navigationEvent.getMenuEntry().getKind() ==
                MenuEntry.MenuEntryKind.DeepLink) {
            navigationEvent.cancel(this);
            Toast.makeText(this, FlowsheetsStrings.deepLinkUnavailable,
                    Toast.LENGTH_LONG)
                    .show();
            return true;
        }

        return super.onNavigationChangeRequested(navigationEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()
                == android.R.id.home) {
            // Set before closing so that wasNavigatedUp returns true afterwards.
            navigatedUp = true;
            closeWithResult();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When the layout has a toolbar, it becomes the support action bar before that bar is
        // configured.
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(
                    FlowsheetResourceIds2.homeAsUpIcon);
        }

        setTitle(FlowsheetsStrings.speechTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (resetPending) {
            resetPager();
        }

        // Starts at the first child of the content frame and removes leaf views, at any depth,
        // whose resource entry name contains "keyboardbutton".
        ViewGroup decorView = (ViewGroup) ((ViewGroup) findViewById(
                android.R.id.content)).getChildAt(0);
        removeKeyboardButtons(decorView);
    }

    private void removeKeyboardButtons(ViewGroup decorView) {
        for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
            View v = decorView.getChildAt(i);
            if (v instanceof ViewGroup) {
                removeKeyboardButtons((ViewGroup) v);
            } else if ((v != null) && (v.getId() > 0)
                    && getResources().getResourceEntryName(v.getId()).contains("keyboardbutton")) {
                decorView.removeView(v);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes with the same cancelled result as the home item but leaves navigatedUp unchanged.
        closeWithResult();
        return true;
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }
}
