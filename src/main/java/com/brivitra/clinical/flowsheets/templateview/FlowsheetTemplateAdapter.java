/*
 * Shows the rows of one flowsheet column in a RecyclerView, with sticky group headers and five
 * kinds of row: regular sparkline rows, speech-entry rows, wound image rows, a wound note count
 * row and an open wound note editor. The base adapter asks getSectionCount, getRowCount and
 * getRowViewType for the layout. onCreateRowViewHolder then inflates the matching holder, and
 * onBindRowViewHolder fills it through shared helpers (bindRequirementIcon, bindRowLabel,
 * bindValue, bindIndicators, styleRow, buildTooltip). In speech mode, set by the second
 * constructor, onBindRowViewHolder swaps the speechSession field to the current row's SpeechItem
 * before any helper reads it. Clicks go out through the listener set with setCallbacks or
 * setSpeechListener, which must be set before the user can tap a row.
 */
package com.brivitra.clinical.flowsheets.templateview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetValueFormatter;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.ImageLoaderView;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.images.SpacingDecoration;
import com.brivitra.clinical.flowsheets.ldadoc.wounds.images.WoundImageAdapter;
import com.brivitra.clinical.flowsheets.speech.SpeechError;
import com.brivitra.clinical.flowsheets.speech.SpeechItem;
import com.brivitra.clinical.flowsheets.speech.SpeechValue;
import com.brivitra.clinical.flowsheets.speech.SpeechValueParser;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.flowsheets.Sparkline;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DateUtils2;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.communication.model.AccessibilityFeature;
import com.brivitra.haiku.resources.flowsheets.Action;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetGroupEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSecurityEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.PatientReportedStatus;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SparklineEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.EpochDateUtils;

import app.core.environment.AppEnvironment;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Controls how we display templated flowsheet rows. */
public class FlowsheetTemplateAdapter extends StickyHeaderAdapter<FlowsheetTemplateAdapter.GroupHeaderViewHolder, RecyclerView.ViewHolder>
{
    /* True when the rows are shown without group sections. */
    private final boolean hasNoGroups;

    /**
     * Used for resources, view inflation and system services; canCreateNote also casts it to
     * PatientContext, so the host activity must implement that interface when wound notes can
     * appear.
     */
    private final Activity activity;
    private final EpicSettings epicSettings;
    /**
     * Locale-aware formatter from the application, used for every date and number shown in values,
     * tooltips, speech prompts and error messages.
     */
    private final DateFormatter appSettings;

    /**
     * ID of the column whose values are shown. bindSparkline expects the text before the first '^'
     * to parse as a number, so sparkline rows need IDs in that form.
     */
    private final String columnId;
    private final FlowsheetsSession session;
    /**
     * Per-row data requirement map. It is null when the speech constructor is used, which is why
     * bindRequirementIcon checks for null and empty before reading it.
     */
    private final Map<String, DataRequirement> requirements;

    /**
     * Gates the add-note and add-wound-image buttons, together with summaryMode, and is passed as
     * the canEdit flag when the image row's add button is tapped.
     */
    private final boolean canEditNotes;
    /**
     * The same list is handed to woundImageAdapter and read by the image row binding, so both
     * views show the same images in the same order.
     */
    List<WoundBitmap> woundImages;
    /**
     * A single adapter instance, created in the constructor and attached to the image grid of
     * every WoundNoteViewHolder that gets created.
     */
    private final WoundImageAdapter woundImageAdapter;
    /**
     * In summary mode the add buttons are hidden and image removal from the grid does nothing.
     */
    private boolean summaryMode;

    /**
     * Whether any row in the requirements map carries a requirement other than None; getIconMode
     * works this out.
     */
    private enum IconMode
    {
        NoIcons,
        AtLeastOneIcon
    }

    /**
     * Stays null until getIconMode first runs, and is then cached for the adapter's lifetime.
     */
    private IconMode iconMode;

    /**
     * Receives speech row clicks; the speech holders call it without a null check.
     */
    private SpeechRowListener speechListener;

    //---------------------------------------------------------------------------------------------
    public interface FlowsheetActionListener
    {
        /** Called when a regular row is clicked. */
        void onRowClicked(int index, boolean canEdit, BaseRowViewHolder holder);

        /** Called when wound notes are clicked. */
        void onNotesClicked(boolean addNew);

        /** Called when the user wants to discard all wound notes. */
        void onDiscardNotes();

        /** Called when the user wants to sign all wound notes. */
        void onSignNotes();

        /** Called when the user wants to pend all wound notes. */
        void onPendNotes();

        /** Called when the user wants to add a wound image. */
        void onAddWoundImage();

        /** Called when the user wants to remove a wound image. */
        void onWoundImageRemoved(int position);

        /** Called when the user touches an hyperlink */
        void onLinkClicked();
    }

    /**
     * Both methods receive a row index from flatToRowIndex, not a raw adapter position.
     */
    public interface SpeechRowListener
    {
        /** Called when the user selects the speech action from the row options */
        void onSpeechAction(int position);
        /** Called when the user touches the speech row */
        void onSpeechRowClick(int position);
    }

    /**
     * Set through setCallbacks; the click handlers dereference it directly, so clicks before it is
     * set would fail.
     */
    private FlowsheetActionListener callbacks;

    //---------------------------------------------------------------------------------------------
    public class BaseRowViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Views shared by every row kind that carries a label, value and status icons; the holder
         * is recycled, so every bind must reset whatever it changes.
         */
        View rootView;
        TextView labelText;
        TextView valueText;
        ImageView byPatientIcon;
        ImageView byProxyIcon;


        /**
         * Parent of all status icons; bindIndicators hides every child of this group before
         * showing the ones that apply.
         */
        ViewGroup iconContainer;
        ImageView significantIcon;
        ImageView abnormalIcon;
        ImageView commentIcon;
        ImageView flagIcon;
        ImageView deleteIcon;
        ImageView modifyIcon;
        ImageView removeFlagIcon;
        ImageView changedIcon;
        ImageView missingIcon;
        ImageView requiredIcon;

        /**
         * Background strip that styleRow clears and then sets to the pended highlight when the
         * item was pended.
         */
        View highlightView;
        View separator;

        /**
         * Looks up all views once. The icon lookups go through iconContainer, so the row layouts
         * must nest those icons inside it.
         */
        public BaseRowViewHolder(View v)
        {
            super(v);

            rootView = v;
            labelText = v.findViewById(ViewIds.rowLabel);
            valueText = v.findViewById(ViewIds.rowValue);

            iconContainer = v.findViewById(ViewIds.iconContainer);
            significantIcon = iconContainer.findViewById(ViewIds.significantIcon);
            abnormalIcon = iconContainer.findViewById(ViewIds.abnormalIcon);
            commentIcon = iconContainer.findViewById(ViewIds.commentIcon);
            flagIcon = iconContainer.findViewById(ViewIds.flagIcon);
            deleteIcon = iconContainer.findViewById(ViewIds.deleteIcon);
            modifyIcon = iconContainer.findViewById(ViewIds.modifyIcon);
            removeFlagIcon = iconContainer.findViewById(ViewIds.removeFlagIcon);
            changedIcon = iconContainer.findViewById(ViewIds.changedIcon);
            missingIcon = iconContainer.findViewById(ViewIds.missingIcon);
            // The requiredIcon field is bound to the cosign icon view; bindIndicators shows it
            // when a cosign is needed and styleRow tints it.
            requiredIcon = iconContainer.findViewById(ViewIds.cosignIcon);

            byProxyIcon = iconContainer.findViewById(ViewIds.byProxyIcon);
            byPatientIcon = iconContainer.findViewById(ViewIds.byPatientIcon);

            highlightView = v.findViewById(ViewIds.highlightView);
            separator = v.findViewById(ViewIds.separator);
        }

        /** Lets you get the value text. */
        public TextView getValueText()
        {
            return this.valueText;
        }
    }

    //---------------------------------------------------------------------------------------------
    public class SparklineViewHolder extends BaseRowViewHolder implements View.OnClickListener
    {
        /**
         * Shows the data requirement level for the row; bindRequirementIcon sets its image and
         * visibility.
         */
        ImageView requirementIcon;
        /**
         * Shown instead of the value while the item is still being calculated; see bindValue.
         */
        ProgressBar loadingBar;
        SparklinesView sparklinesView;

        //-------------------------------------------------------------------------
        public SparklineViewHolder(View v)
        {
            super(v);

            // Tapping anywhere on the row reports it through onClick below.
            rootView.setOnClickListener(this);

            requirementIcon = v.findViewById(ViewIds.requirementIcon);
            loadingBar = v.findViewById(ViewIds.loadingBar);
            sparklinesView = v.findViewById(ViewIds.sparklinesView);
        }

        //---------------------------------------------------------------------
        @Override
        public void onClick(View v)
        {
            // Converts the adapter position to a row index; the -1 check skips positions that do
            // not map to a row. Regular rows always report canEdit as false.
            int index = flatToRowIndex(getAdapterPosition());
            if(index != -1)
            {
                callbacks.onRowClicked(index, false, this);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public class SpeechRowViewHolder extends BaseRowViewHolder implements View.OnClickListener
    {
        /**
         * Speech rows add a status container (icon, message, prompt, allowed values) and an action
         * button on top of the base label and value.
         */
        ImageButton actionButton;
        View container;
        ImageView icon;
        TextView errorText;
        TextView titleText;
        TextView valuesText;

        //-------------------------------------------------------------------------
        public SpeechRowViewHolder(View v)
        {
            super(v);

            actionButton = v.findViewById(ViewIds.speechActionButton);
            // The action button reports the row index through speechListener.onSpeechAction,
            // separately from a tap on the row itself.
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Resolves the row index through the enclosing adapter, using the same -1 rule
                    // as the other row clicks.
                    int index = outerAdapter().flatToRowIndex(getAdapterPosition());
                    if(index != -1)
                    {
                        speechListener.onSpeechAction(index);
                    }
                }
            });

            container = v.findViewById(ViewIds.speechContainer);
            icon = container.findViewById(ViewIds.speechIcon);
            errorText = container.findViewById(ViewIds.speechErrorText);
            titleText = container.findViewById(ViewIds.speechTitleText);
            valuesText = container.findViewById(ViewIds.speechValuesText);

            // A tap on the row body goes to speechListener.onSpeechRowClick through onClick below.
            rootView.setOnClickListener(this);
        }

        //---------------------------------------------------------------------
        @Override
        public void onClick(View v)
        {
            int index = flatToRowIndex(getAdapterPosition());
            if(index != -1)
            {
                speechListener.onSpeechRowClick(index);
            }
        }

        /**
         * Gives the anonymous listener above a named path back to the enclosing adapter.
         */
        final FlowsheetTemplateAdapter outerAdapter()
        {
            return FlowsheetTemplateAdapter.this;
        }
    }

    //---------------------------------------------------------------------------------------------
    public class ImageRowViewHolder extends BaseRowViewHolder implements View.OnClickListener
    {
        /**
         * Four fixed image slots; the binding code also stops offering the add button once four
         * images exist, so the array size and that limit must move together.
         */
        ImageLoaderView[] images;
        ImageView addImageButton;
        TextView emptyText;

        // --------------------------------------------------------------------------------------------
        public ImageRowViewHolder(View v)
        {
            super(v);
            addImageButton = v.findViewById(ViewIds.addImageButton);
            addImageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The add button reports the holder's position with the adapter's canEditNotes
                    // flag and no holder, while a tap on the row body always reports false with
                    // the holder.
                    callbacks.onRowClicked(flatToRowIndex(getAdapterPosition()), canEditNotes, null);
                }
            });
            addImageButton.setVisibility(View.VISIBLE);

            // The four slots are looked up by fixed IDs, so the image row layout must define all
            // four.
            images = new ImageLoaderView[4];

            images[0] = v.findViewById(ViewIds.imageSlot0);
            images[1] = v.findViewById(ViewIds.imageSlot1);
            images[2] = v.findViewById(ViewIds.imageSlot2);
            images[3] = v.findViewById(ViewIds.imageSlot3);

            // Each slot crops its image to fill the square size that onBindRowViewHolder gives it.
            for(int i = 0; i <4; i++)
            {
                images[i].getImageView().setAdjustViewBounds(true);
                images[i].getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // The empty-state text uses the same gray, italic, small style that bindValue uses for
            // empty values, so an image row with no images reads like an empty value.
            emptyText = v.findViewById(ViewIds.imagesEmptyText);
            emptyText.setTextColor(Color.LTGRAY);
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.emptyValueTextSize));
            emptyText.setTypeface(null, Typeface.ITALIC);
            emptyText.setText(FlowsheetsStrings.noImagesText);
            rootView.setOnClickListener(this);

        }

        //---------------------------------------------------------------------
        @Override
        public void onClick(View v)
        {
            callbacks.onRowClicked(flatToRowIndex(getAdapterPosition()), false, this);
        }
    }

    /**
     * Holder for the row that shows how many wound notes the column has, with an optional add
     * button.
     */
    public class NoteCountViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;
        ImageButton addNoteButton;
        TextView countText;
        //-------------------------------------------------------------------------
        public NoteCountViewHolder(View v)
        {
            super(v);
            rootView = v;
            addNoteButton = v.findViewById(ViewIds.addNoteButton);
            countText = v.findViewById(ViewIds.noteCountText);
        }
    }

    /**
     * Holder for the open wound note: details editor, rendered note, image grid and the pend,
     * discard, sign and add-image buttons.
     */
    public class WoundNoteViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;
        EditText detailsEditText;
        RecyclerView imageGrid;
        SmartLinkWebView noteWebView;
        Button pendButton;
        Button discardButton;
        Button signButton;
        Button addWoundImageButton;
        //-------------------------------------------------------------------------
        public WoundNoteViewHolder(View v)
        {
            super(v);
            rootView = v;
            detailsEditText = v.findViewById(ViewIds.woundDetailsText);
            // Every edit to the details field is copied into the session by woundDetailsWatcher,
            // so the session always holds the current text.
            detailsEditText.addTextChangedListener(woundDetailsWatcher);
            noteWebView = v.findViewById(ViewIds.woundNoteWebView);
            // Link taps inside the rendered note go out through callbacks.onLinkClicked.
            noteWebView.setListener(new SmartLinkWebView.ContentListener()
            {
                @Override
                public void onContentReady()
                {
                    callbacks.onLinkClicked();
                }
            });
            pendButton = v.findViewById(ViewIds.pendButton);
            discardButton = v.findViewById(ViewIds.discardButton);
            signButton = v.findViewById(ViewIds.signButton);
            addWoundImageButton = v.findViewById(ViewIds.addWoundImageButton);
            imageGrid = v.findViewById(ViewIds.woundImageGrid);
            // Images appear two per row, spaced by the image margin dimension, and all come from
            // the shared woundImageAdapter.
            imageGrid.setLayoutManager(new GridLayoutManager(activity, 2));
            imageGrid.setAdapter(woundImageAdapter);
            int spacingInPixels = activity.getResources().getDimensionPixelSize(DimenRes.imageMargin);
            imageGrid.addItemDecoration(new SpacingDecoration(spacingInPixels));
        }
    }

    //---------------------------------------------------------------------------------------------
    public FlowsheetTemplateAdapter(final HaikuActivity activity, String columnId, FlowsheetsSession session,
                                    Map<String, DataRequirement> requirements, List<WoundBitmap> images,
                                    boolean canEditNotes, boolean summaryMode)
    {
        // Main constructor: stores the session and settings, works out whether groups apply, and
        // builds the wound image adapter, whose removal callback depends on summaryMode.
        this.activity = activity;
        epicSettings = activity.getEpicSettings();
        appSettings = ((HaikuApplication)activity.getApplication()).getLocaleSettings();

        this.columnId = columnId;
        this.session = session;
        // Groups are dropped when the session has exactly one group whose ID is
        // "INVALID_GROUP_ID", or when it is an LDA assessments or properties session. For example,
        // one group named "INVALID_GROUP_ID" makes getSectionCount return 0.
        this.hasNoGroups =
                (session.getGroups().size() == 1 && session.getGroups().get(0).groupID.equals("INVALID_GROUP_ID"))
                || (session.isLdaAssessments() || session.isLdaProperties());
        this.requirements = requirements;

        this.canEditNotes = canEditNotes;
        this.summaryMode = summaryMode;
        this.woundImages  = images;
        // In summary mode, image removal from the grid does nothing; otherwise it goes to
        // callbacks.onWoundImageRemoved with the grid position.
        if(summaryMode)
        {
            woundImageAdapter = new WoundImageAdapter(woundImages, columnId, summaryMode, session.getImageDataLoader(),
                    new WoundImageAdapter.OnImageClickListener()
                    {
                        @Override
                        public void onImageClick(int position)
                        {
                            /* no-op in summary view */
                        }
                    });
        }
        else
        {
            woundImageAdapter = new WoundImageAdapter(woundImages, columnId, summaryMode, session.getImageDataLoader(),
                    new WoundImageAdapter.OnImageClickListener()
                    {
                        @Override
                        public void onImageClick(int position)
                        {
                            callbacks.onWoundImageRemoved(position);
                        }
                    });
        }
    }

    /**
     * Adds a unit to a formatted number based on the current speechSession's value type and unit
     * format, so speechSession must be set first. English format expects two parts split by '/':
     * for a height, "5/11" becomes 5' 11", and for a weight, "7/4" becomes "7 lb 4 oz". Metric
     * adds " m"/" kg" and the small formats add a single unit; other value types are returned
     * unchanged.
     */
    private String appendUnitSuffix(String value)
    {
        if(speechSession.getSpeechValue().getValueType() == ValueType.PatientHeight
                || speechSession.getSpeechValue().getValueType() == ValueType.Height)
        {
            switch (speechSession.getSpeechValue().getUnitFormat())
            {
                default:
                case None:
                    break;
                case English:
                    // English height and weight values must contain a '/', because both halves are
                    // read.
                    String[] split = value.split("/");
                    value = String.format("%s\' %s\"", split[0], split[1]);
                    break;

                case EnglishSmall:
                    value += "\"";
                    break;

                case Metric:
                    value += " m";
                    break;

                case MetricSmall:
                    value += " cm";
                    break;
            }
        }
        else if(speechSession.getSpeechValue().getValueType() == ValueType.PatientWeight
                || speechSession.getSpeechValue().getValueType() == ValueType.Weight)
        {
            switch (speechSession.getSpeechValue().getUnitFormat())
            {
                default:
                case None:
                    break;
                case English:
                    String[] split = value.split("/");
                    value = String.format("%s lb %s oz", split[0], split[1]);
                    break;

                case EnglishSmall:
                    value += " oz";
                    break;

                case Metric:
                    value += " kg";
                    break;

                case MetricSmall:
                    value += " g";
                    break;
            }
        }
        return value;
    }

    //---------------------------------------------------------------------------------------------
    private void hideKeyboard(View focusedView)
    {
        // Hides the soft keyboard for the given view's window; it does nothing when there is no
        // view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (focusedView != null)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public RecyclerView.ViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType)
    {
        // The view type numbers here must match the ones returned by getRowViewType: 1 note
        // count, 2 wound note, 3 speech, 4 image, anything else a sparkline row.
        if (viewType == 1) // Note count row
        {
            View v = LayoutInflater.from(activity).inflate(LayoutIds2.noteCountRow, parent, false);
            return new NoteCountViewHolder(v);
        } else if (viewType == 2) // Wound note row
        {
            View v = LayoutInflater.from(activity).inflate(LayoutIds2.woundNoteRow, parent, false);
            return new WoundNoteViewHolder(v);
        } else if (viewType == 3) // Speech row
        {
            View v = LayoutInflater.from(activity).inflate(LayoutIds2.speechRow, parent, false);
            return new SpeechRowViewHolder(v);
        } else if (viewType == 4) // Image row
        {
            View v = LayoutInflater.from(activity).inflate(LayoutIds2.imageRow, parent, false);
            return new ImageRowViewHolder(v);
        }
        else // regular row
        {
            // Type 0, and any type not listed above, gets the sparkline layout and holder.
            View v = LayoutInflater.from(activity).inflate(LayoutIds2.sparklineRow, parent, false);
            return new SparklineViewHolder(v);
        }
    }

    //---------------------------------------------------------------------------------------------
    private Drawable createHighlightDrawable()
    {
        // A StateListDrawable uses the first entry whose states match, so order matters. Selected
        // rows (with or without window focus) and pressed-but-unselected rows are matched before
        // the catch-all unselected entry and stay transparent. For example, a pressed, unselected
        // row matches the third entry, not the highlight color.
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[] { -android.R.attr.state_window_focused,
                        android.R.attr.state_selected },
                activity.getResources().getDrawable(android.R.color.transparent));

        states.addState(new int[] { android.R.attr.state_selected },
                activity.getResources().getDrawable(android.R.color.transparent));
        states.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_selected },
                activity.getResources().getDrawable(android.R.color.transparent));

        // Unselected rows get the highlight color
        states.addState(new int[] {-android.R.attr.state_selected},
                new ColorDrawable(ColorUtils.getColor(activity, ColorRes.rowHighlight)));
        return states;
    }

    //---------------------------------------------------------------------------------------------
    private void styleRow(BaseRowViewHolder holder, TextView labelText, TextView valueText, String rowID)
    {
        // Restyles the row from scratch on every bind because holders are reused; the label color,
        // background, highlight strip, separator and cosign tint are all reset before the
        // item-specific rules apply.
        labelText.setTextColor(activity.getResources().getColor(ColorHighlightRes.labelText));

        // Selection highlight
        if(session.rowWasAdded(rowID))
        {
            // Rows that the session reports as added get the state-based highlight; all others use
            // the normal row background.
            holder.rootView.setBackground(createHighlightDrawable());
        }
        else
        {
            holder.rootView.setBackgroundResource(FlowsheetResourceIds2.rowBackground);
        }

        // Clearing the highlight strip first keeps a recycled holder from showing a pended
        // highlight left over from another row.
        holder.highlightView.setBackgroundResource(0);

        // The separator stays hidden unless showPendingIndicator reveals it for a dirty item.
        holder.separator.setVisibility(View.INVISIBLE);

        holder.requiredIcon.setColorFilter(ColorUtils.getColor(activity, ColorRes.cosignIconTint));

        // For the current column, only highlight the row if it has a value.
        FlowsheetsSession session = this.session;
        if(session != null)
        {
            ColumnEntity col = session.getColumn(columnId);
            if(col.itemEntities != null)
            {
                ItemEntity item = null;

                // Speech rows style against the SpeechItem's entity; other rows look up the column
                // item by row ID.
                if (speechMode)
                {
                    item = speechSession.getEntity();
                } else
                {
                    item = ColumnEntity.itemWithRowID(col, rowID);
                }

                if (item != null)
                {

                    if (!TextUtils.isEmpty(item.value))
                    {

                        int colorAbnormal = ColorUtils.getColor(activity, ColorRes.abnormalText);
                        // On servers at version 8.2 or later, pended and abnormal are checked
                        // independently. Both can apply, and the abnormal color is set last, so it
                        // wins. Pended items also get the highlight strip.
                        if (epicSettings.getServerInfo().versionIsAtLeast("8.2"))
                        {
                            if (Item.wasPended(item))
                            {
                                if (valueText != null)
                                {
                                    valueText.setTextColor(session.getFsSettings().pendedColor);

                                }
                                holder.highlightView.setBackgroundResource(FlowsheetResourceIds2.pendedHighlight);
                            }

                            if (isRowAbnormal(item, session.getRowDef(rowID, col)))
                            {
                                if (valueText != null)
                                {
                                    valueText.setTextColor(colorAbnormal);
                                }
                            }
                        }
                        else  // before 8.2
                        {
                            // On older servers, a pended or dirty item takes the pended color (and
                            // a cosign tint when needed), and the abnormal color is only used when
                            // neither applies.
                            if (Item.wasPended(item) || item.isDirty)
                            {
                                if (valueText != null)
                                {
                                    valueText.setTextColor(session.getFsSettings().pendedColor);
                                }

                                if(Item.shouldShowCosignRequirement(item))
                                {
                                    holder.requiredIcon.setColorFilter(session.getFsSettings().pendedColor);
                                }
                            }
                            else if (isRowAbnormal(item, session.getRowDef(rowID, col)))
                            {
                                if (valueText != null)
                                {
                                    valueText.setTextColor(colorAbnormal);
                                }
                            }
                        }
                    }
                    else
                    {
                        // An item with no value but a comment still gets the pended strip on newer
                        // servers, so a pended comment-only entry is marked.
                        if(!TextUtils.isEmpty(item.comment)
                                && epicSettings.getServerInfo().versionIsAtLeast("8.2")
                                && Item.wasPended(item))
                        {
                            holder.highlightView.setBackgroundResource(FlowsheetResourceIds2.pendedHighlight);
                        }
                    }

                    // Runs whenever an item exists, whether or not it has a value.
                    boolean dirty = item.isDirty;
                    showPendingIndicator(holder, dirty);

                    // Skip significant highlighting for speech rows
                    if (!speechMode)
                    {
                        if (item.isSignificant)
                        {
                            labelText.setTextColor(ColorUtils.getColor(activity, ColorRes.significantLabel));
                            holder.rootView.setBackgroundColor(ColorUtils.getColor(activity, ColorRes.alertBackground));
                        }
                    }
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private String buildSparklineDescription(SparklineEntity sparkline, String rowID)
    {
        // Builds the spoken description for a sparkline. The window starts 36 hours before the
        // sparkline's startTime; for a startTime of 12:00 on day 2, the date shown is 00:00 on day
        // 1. The format string gets the date, then the formatted largest value, then the smallest.
        Date currentTime = sparkline.startTime;

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        cal.add(Calendar.HOUR, -36);

        Date oldestDate = cal.getTime();
        String date = appSettings.formatDateTime(oldestDate);

        // The row definition and column date drive unit and precision formatting of the two
        // extremes.
        RowEntity rowDef = session.getRowDef(rowID, columnId);
        Date columnDate = session.getColumn(columnId).date;

        String formattedMinValue = FlowsheetUtils.formatValueForRow(session, rowDef, Double.toString(sparkline.smallestYValue), columnDate, activity, appSettings);
        String formattedMaxValue = FlowsheetUtils.formatValueForRow(session, rowDef, Double.toString(sparkline.largestYValue), columnDate, activity, appSettings);

        String sparklineDesc = activity.getString(FlowsheetsStrings.sparklineDescription,
                date, formattedMaxValue, formattedMinValue);

        return sparklineDesc;
    }

    //---------------------------------------------------------------------------------------------
    /** Binds the trend summary images for the specified row. */
    private void bindSparkline(SparklinesView view, String rowID, SparklineEntity sparklineEntity)
    {
        Sparkline.calculateSparklineProperties(sparklineEntity);

        // When the entity is present but lacks enough data, the view is hidden and no labels or
        // bounds are set.
        if(sparklineEntity != null && sparklineEntity.hasSufficientData)
        {
            view.setVisibility(View.VISIBLE);

            RowEntity rowDef = session.getRowDef(rowID, columnId);
            // Each list holds two bounds: index 0 for the main value and index 1 for the diastolic
            // value. A missing bound becomes -Double.MAX_VALUE or Double.MAX_VALUE, so that side
            // never limits. Bound strings that are present must parse as doubles.
            List<Double> lowBounds = new ArrayList<Double>();
            List<Double> highBounds = new ArrayList<Double>();

            String lowBound = rowDef.abnormalLow;
            String highBound = rowDef.abnormalHigh;
            String lowBoundDia = rowDef.abnormalLowDiastolic;
            String highBoundDia = rowDef.abnormalHighDiastolic;

            if (lowBound != null)
            {
                lowBounds.add(Double.parseDouble(lowBound));
            }
            else
            {
                lowBounds.add(-Double.MAX_VALUE);
            }

            if (highBound != null)
            {
                highBounds.add(Double.parseDouble(highBound));
            }
            else
            {
                highBounds.add(Double.MAX_VALUE);
            }

            if (lowBoundDia != null)
            {
                lowBounds.add(Double.parseDouble(lowBoundDia));
            }
            else
            {
                lowBounds.add(-Double.MAX_VALUE);
            }

            if (highBoundDia != null)
            {
                highBounds.add(Double.parseDouble(highBoundDia));
            }
            else
            {
                highBounds.add(Double.MAX_VALUE);
            }

            Date columnDate = session.getColumn(columnId).date;

            String formattedLowEnd = FlowsheetUtils.formatValueForRow(session, rowDef, Double.toString(sparklineEntity.largestYValue), columnDate, activity, appSettings);
            String formattedHighEnd = FlowsheetUtils.formatValueForRow(session, rowDef, Double.toString(sparklineEntity.smallestYValue), columnDate, activity, appSettings);

            view.setLabels(formattedLowEnd, formattedHighEnd);

            // Passes the two bound lists to Sparkline.setWarningMinsAndMaxes before the view is
            // bound.
            Sparkline.setWarningMinsAndMaxes(sparklineEntity, lowBounds, highBounds);

            // The current column instant is the numeric text before the first '^' in columnId. For
            // example, "64321.5^2" gives 64321.5. An ID without '^' makes indexOf return -1, and
            // the substring call then throws.
            int colSeparatorIndex = columnId.indexOf('^');
            String colTimeStr = columnId.substring(0, colSeparatorIndex);

            Double ts = Double.parseDouble(colTimeStr);

            view.setCurrentColumnInstant(ts);

            // Binding comes last, after labels and the current instant are set on the view.
            view.bindSparkline(sparklineEntity);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    //---------------------------------------------------------------------------------------------
    /** Binds the row value. */
    private void bindValue(TextView valueText, String rowID, ProgressBar loadingBar)
    {
        // Finds the item to show: the speechSession entity in speech mode, otherwise the column
        // item for the row ID. If that lookup fails, it tries the ID passed through
        // stripSuffixAfterHyphen. It then chooses between a loading state, a formatted value or an
        // empty placeholder, and resets the text style each time because the TextView is recycled.
        ColumnEntity col = null;
        ItemEntity item = null;
        if (speechMode)
        {
            item = speechSession.getEntity();
        }

        FlowsheetsSession session = this.session;
        if(session != null)
        {
            col = session.getColumn(columnId);
            // Load item from current column if data exists.
            if(col != null)
            {
                // A column that exists but is not loaded only logs an error; the item then stays
                // null (outside speech mode), and the row shows the empty placeholder.
                if(!col.isLoaded)
                {
                    AppEnvironment.logError("Flowsheets Error",
                            "RowAdapter.onBindViewHolder current column was nonnull but not loaded");
                }
                else if(col.itemEntities != null && !speechMode)
                {
                    item = ColumnEntity.itemWithRowID(col, rowID);

                    if(item == null)
                    {
                        // Second lookup with the stripped row ID, for rows whose item is stored
                        // under the base ID.
                        item = ColumnEntity.itemWithRowID(col, FlowsheetUtils.stripSuffixAfterHyphen(rowID));
                    }
                }
            }
        }

        // While the value is being calculated, the text is hidden and the spinner shown; speech
        // rows pass a null loading bar, so only the text is hidden.
        if (item != null && item.isCalculating)
        {
            valueText.setVisibility(View.GONE);
            if (loadingBar != null)
            {
                loadingBar.setVisibility(View.VISIBLE);
            }
            return;
        }

        valueText.setVisibility(View.VISIBLE);
        if (loadingBar != null)
        {
            loadingBar.setVisibility(View.GONE);
        }

        // Value text
        RowEntity rowDef = null;
        if(session != null)
        {
            // The row definition is looked up from the column found above, which may be null.
            rowDef = session.getRowDef(rowID, col);
        }

        if(item != null)
        {
            if(item.value != null && !item.value.isEmpty())
            {
                // In speech mode the branches are tried in order: an erroring value is shown as
                // raw text; then a value with a unit format is parsed as a double and formatted
                // with that unit; then a remaining error value is handled. All other cases use the
                // normal row formatter.
                if (speechMode && speechSession.getSpeechValue() != null && speechSession.getSpeechValue().hasError())
                {
                    valueText.setText(speechSession.getSpeechValue().getValue());
                }
                else if (speechMode && speechSession.getSpeechValue() != null && speechSession.getSpeechValue().getUnitFormat() != null)
                {
                    SpeechValue sv = speechSession.getSpeechValue();
                    // Converts the recognized value to a double and passes it through formatValue
                    // with the unit's precision, then formatDisplay with the row's unit. A value
                    // that is not numeric would throw here.
                    valueText.setText(FlowsheetValueFormatter.formatDisplay(sv.getUnitFormat(), FlowsheetValueFormatter.formatValue(Double.parseDouble(sv.getValue()), sv.getUnitFormat(), FlowsheetValueFormatter.getPrecision(sv.getUnitFormat(), sv.getValueType()), sv.getValueType(), appSettings, activity), sv.getValueType(), speechSession.getRowDef().unit, appSettings, activity));
                }
                else if (speechMode && speechSession.getSpeechValue() != null && speechSession.getSpeechValue().getError() != SpeechError.NoError)
                {
                    // For date-range errors the value is expected as three hyphen-separated
                    // integers. They are passed to GregorianCalendar as its year, month and day
                    // fields and then shown with the "M/d/yyyy" pattern.
                    if ((speechMode && speechSession.getSpeechValue().getError() == SpeechError.DateTooHigh) || speechSession.getSpeechValue().getError() == SpeechError.DateTooLow)
                    {
                        String[] value = speechSession.getSpeechValue().getValue().split("-");
                        Calendar cal = new GregorianCalendar(Integer.parseInt(value[0]), Integer.parseInt(value[1]), Integer.parseInt(value[2]));
                        valueText.setText(appSettings.formatDate(cal.getTime(), "M/d/yyyy"));
                    }
                    else
                    {
                        valueText.setText(item.value);
                    }
                }
                else
                {
                    // Regular rows format the stored value with the row definition and the column
                    // date, for units and precision.
                    valueText.setText(FlowsheetUtils.formatValueForRow(
                            session, rowDef, item.value, session.getColumn(columnId).date,
                            activity, appSettings));
                }
                // Set text formatting
                valueText.setTextColor(activity.getResources().getColor(ColorHighlightRes.valueText));
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.valueTextSize));
                valueText.setTypeface(null, Typeface.NORMAL);
            }
            else
            {
                // An item with an empty value gets the gray, italic, smaller empty style before
                // the placeholder text is chosen.
                valueText.setTextColor(Color.LTGRAY);
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.emptyValueTextSize));
                valueText.setTypeface(null, Typeface.ITALIC);

                // A required row that blocks editing shows blank text, since bindIndicators shows
                // the missing icon for it instead.
                if (isMissingRequired(item, rowDef))
                {
                    valueText.setText("");
                }
                else if (speechMode && TextUtils.isEmpty(speechSession.getValue()))
                {
                    // In speech mode with no recognized value, a speech-specific placeholder
                    // replaces the generic one.
                    valueText.setText(FlowsheetsStrings.speechNoValue);
                }
                else
                {
                    valueText.setText(activity.getString(FlowsheetsStrings.noValueText));
                }
            }
        }
        else
        {
            // With no item, blank text is only used when a row definition exists and the row is
            // missing required data; otherwise the generic placeholder is shown.
            if (rowDef != null && isMissingRequired(item, rowDef))
            {
                valueText.setText("");
            }
            else
            {
                valueText.setText(activity.getString(FlowsheetsStrings.noValueText));
            }
            valueText.setTextColor(Color.LTGRAY);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(DimenRes.emptyValueTextSize));
            valueText.setTypeface(null, Typeface.ITALIC);
        }
    }

    //---------------------------------------------------------------------------------------------
    /** Binds the row label. */
    private void bindRowLabel(TextView labelText, String rowID)
    {
        // calculate the row label for this row
        RowEntity rowDef = null;
        String rowLabel = null;

        // The label is the row definition's abbreviation; with no session, no definition or empty
        // text, the unnamed-row string is used.
        if(session != null)
        {
            rowDef = session.getRowDef(rowID, columnId);
            if(rowDef != null)
            {
                rowLabel = rowDef.abbreviation;
            }
        }

        if(TextHelper.isEmptyText(rowLabel))
        {
            labelText.setText(activity.getString(FlowsheetsStrings.unnamedRowLabel));
        }
        else
        {
            labelText.setText(rowLabel);
        }
    }

    /**
     * Sets the requirement icon and returns the requirement level used for it, which the caller
     * adds to the tooltip title. It returns None unless the row's requirement is unmet.
     */
    private DataRequirement bindRequirementIcon(ImageView requirementIcon, String rowID)
    {
        DataRequirement rowDeterminedRequirment = DataRequirement.None;
        // With no requirements map, an empty map, or a cached NoIcons mode, the icon takes no
        // space at all.
        if (requirements != null && requirements.size() != 0 && iconMode != IconMode.NoIcons)
        {
            // The first time this runs, getIconMode works out and caches the mode, so the GONE
            // branch here handles the case where every requirement is None.
            if( getIconMode() == IconMode.NoIcons)
            {
                requirementIcon.setVisibility(View.GONE);
            }
            else
            {
                // Only unmet requirements show an icon; the level comes from the map entry for
                // this exact row ID.
                if(FlowsheetUtils.isDataRequirementUnmet(rowID, session.getColumn(columnId), requirements))
                {
                    rowDeterminedRequirment = requirements.get(rowID);
                    switch (rowDeterminedRequirment)
                    {
                        case Required:
                            requirementIcon.setVisibility(View.VISIBLE);
                            requirementIcon.setImageResource(FlowsheetResourceIds2.requiredIcon);
                            break;
                        case Recommended:
                            requirementIcon.setVisibility(View.VISIBLE);
                            requirementIcon.setImageResource(FlowsheetResourceIds2.recommendedIcon);
                            break;
                        case None:
                            requirementIcon.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
                else
                {
                    // Met requirements keep the icon INVISIBLE rather than GONE, so the icon space
                    // stays reserved and labels line up with rows that do show an icon.
                    requirementIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            requirementIcon.setVisibility(View.GONE);
        }

        return rowDeterminedRequirment;
    }


    //---------------------------------------------------------------------------------------------
    /** Binds the status indicators for the specified row. */
    private void bindIndicators(BaseRowViewHolder holder, String rowID)
    {
        // Reset original view state.

        for(int i = 0; i < holder.iconContainer.getChildCount(); i++)
        {
            holder.iconContainer.getChildAt(i).setVisibility(View.GONE);
        }

        // Get data for the row.
        RowEntity rowDef = session.getRowDef(rowID, columnId);
        ItemEntity item = null;

        FlowsheetsSession session = this.session;
        if(session != null)
        {
            ColumnEntity col = session.getColumn(columnId);

            // The definition is looked up again from the column entity, replacing the one found by
            // column ID above.
            rowDef = session.getRowDef(rowID, col);

            // Speech rows go on even when the column has no item list, because their item comes
            // from speechSession.
            if(col.itemEntities != null || speechMode)
            {
                if (speechMode)
                {
                    item = speechSession.getEntity();
                } else
                {
                    item = ColumnEntity.itemWithRowID(col, rowID);
                }

                // show icons for row.
                if(item != null)
                {
                    // Each icon below is independent, so a row can show several, each with its own
                    // tooltip.
                    if(item.isSignificant)
                    {
                        holder.significantIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.significantIcon,
                                        activity.getString(FlowsheetsStrings.significantTooltip));
                    }

                    if(isRowAbnormal(item, rowDef))
                    {
                        holder.abnormalIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.abnormalIcon,
                                        activity.getString(FlowsheetsStrings.abnormalTooltip));
                    }

                    if(!TextUtils.isEmpty(item.comment))
                    {
                        holder.commentIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.commentIcon,
                                        item.comment);
                    }

                    // The ccaAction checks compare the same field, so at most one of the flag,
                    // delete, modify and remove-flag icons shows.
                    if(item.ccaAction == Action.Flag)
                    {
                        holder.flagIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.flagIcon,
                                        activity.getString(FlowsheetsStrings.flaggedTooltip));
                    }

                    if(item.ccaAction == Action.Delete)
                    {
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.deleteIcon,
                                        activity.getString(FlowsheetsStrings.deletedTooltip));
                    }

                    if(item.ccaAction == Action.Modify)
                    {
                        holder.modifyIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.modifyIcon,
                                        activity.getString(FlowsheetsStrings.modifiedTooltip));
                    }

                    if(item.ccaAction == Action.RemoveFlag)
                    {
                        holder.removeFlagIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.removeFlagIcon,
                                        activity.getString(FlowsheetsStrings.flagRemovedTooltip));
                    }

                    // The changed icon appears when the item's floDat differs from the row
                    // definition's, the row is not a programming point, and the item has no
                    // unsaved edits.
                    if(rowDef != null
                            && (rowDef.rowType != RowType.ProgrammingPoint
                                && !item.floDat.equals(rowDef.floDat)
                                && !item.isDirty))
                    {
                        holder.changedIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(
                                        holder.changedIcon,
                                        activity.getString(FlowsheetsStrings.rowChangedTooltip));
                    }

                    // Uses the same cosign check that styleRow uses for tinting this icon on older
                    // servers.
                    if(Item.shouldShowCosignRequirement(item))
                    {
                        holder.requiredIcon.setVisibility(View.VISIBLE);
                        RoverToolTipViewGroup.setToolTip(holder.requiredIcon, activity.getString(FlowsheetsStrings.cosignRequiredTooltip));
                    }

                    // Unvalidated patient-reported values show exactly one of two icons: by-proxy
                    // when the item says so, otherwise by-patient. Both use the same tooltip.
                    if (item.patientReportedStatus == PatientReportedStatus.ByPatientUnvalidated)
                    {
                        //Make By-Proxy override By-Patient

                        String tooltipText;

                        // The tooltip string is filled with the MyChart user name, or an empty
                        // string when there is none.
                        if (!TextHelper.isEmptyText(item.myChartUserName))
                        {
                            tooltipText = activity.getString(FlowsheetsStrings.patientReportedTooltip, item.myChartUserName);
                        }
                        else
                        {
                            tooltipText = activity.getString(FlowsheetsStrings.patientReportedTooltip, "");
                        }


                        if (item.isReportedByProxy)
                        {
                            holder.byProxyIcon.setVisibility(View.VISIBLE);
                            RoverToolTipViewGroup.setToolTip(
                                    holder.byProxyIcon,
                                    tooltipText);
                        }
                        else
                        {
                            holder.byPatientIcon.setVisibility(View.VISIBLE);
                            RoverToolTipViewGroup.setToolTip(
                                    holder.byPatientIcon,
                                    tooltipText);
                        }
                    }
                }
            }
        }

        // Runs even when no item was found, so an empty required row still gets the missing icon.
        if (isMissingRequired(item, rowDef))
        {
            holder.missingIcon.setVisibility(View.VISIBLE);
            RoverToolTipViewGroup.setToolTip(
                            holder.missingIcon,
                            activity.getString(FlowsheetsStrings.missingRequiredTooltip));
            // On image rows (type 4) the missing state also hides the add button and clears the
            // empty text, leaving the missing icon as the only cue.
            if (holder.getItemViewType() == 4)
            {
                ImageRowViewHolder holderImage = (ImageRowViewHolder) holder;
                holderImage.addImageButton.setVisibility(View.GONE);
                holderImage.emptyText.setText("");
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private boolean isRowAbnormal(ItemEntity item, RowEntity rowDef)
    {
        // In speech mode abnormality is judged by the SpeechItem against the row definition;
        // otherwise by the stored item.
        boolean isAbnormal;
        if (speechMode)
        {
            isAbnormal = speechSession.isAbnormal(rowDef);
        }
        else
        {
            isAbnormal = Item.isAbnormal(item, rowDef);
        }
        return isAbnormal;
    }

    private boolean isMissingRequired(ItemEntity item, RowEntity rowDef)
    {
        // A row counts as missing required data when FlowsheetUtils.isRowEditBlocked says so for
        // this item, definition, session and column.
        return FlowsheetUtils.isRowEditBlocked(item, rowDef, activity, session, columnId);
    }

    /**
     * Read-only servers never get the wound notes row type; see getRowViewType.
     */
    private boolean isServerReadOnly() {
        return epicSettings.getServerInfo().isReadOnly();
    }

    /**
     * Works out the mode once from the distinct values in the requirements map; requirements must
     * be non-null here. NoIcons only when the only distinct value is None. For example, {Required,
     * None} gives two distinct values, so AtLeastOneIcon.
     */
    private IconMode getIconMode()
    {
        // iconMode will only be instantiated once. Cannot add new requirements hashmap without calling the constructor
        if (iconMode == null)
        {
            HashSet<DataRequirement> rowDataReqList = new HashSet<>(requirements.values());
            if (rowDataReqList.size() == 1 && rowDataReqList.contains(DataRequirement.None))
            {
                iconMode = IconMode.NoIcons;
            }
            else
            {
                iconMode = IconMode.AtLeastOneIcon;
            }
        }
        return iconMode;
    }

    /**
     * The extra wound note row is offered only outside speech mode. The session must have a wound
     * selected, and the server and encounter must not be read-only. The user must be allowed to
     * create notes, and the column must hold data and not be read-only for the encounter's DAT.
     */
    private boolean canCreateNote()
    {
        ColumnEntity col = session.getColumn(columnId);
        PatientContext context = (PatientContext) activity;
        Encounter enc = context.getEncounter();
        return !speechMode && session.isWoundSelected() && !isServerReadOnly() && session.getFsSecurity().canCreateNotes &&
                Column.containsData(col) &&
                !Column.isReadOnlyForEncounter(col, ((PatientContext) activity).getEncounter().getDAT()) &&
                !Encounter.isEncounterReadOnly(enc);
    }

    /**
     * The separator acts as a pending marker only for dirty items on servers at 8.2 or later,
     * outside speech mode; it never hides it, since styleRow already did.
     */
    private void showPendingIndicator(BaseRowViewHolder holder, boolean dirty)
    {
        if (holder != null && dirty && epicSettings.getServerInfo().versionIsAtLeast("8.2") && !speechMode)
        {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getRowViewType(int group, int row)
    {
        // The (-1, -1) position is the wound notes row. It is type 2 (editor) while a note is open
        // and type 1 (count) otherwise, except on read-only servers.
        if (group == -1 && row == -1 /* wound notes section */ && !isServerReadOnly())
        {
            if (session.isWoundNoteOpen())
            {
                return 2;
            } else
            {
                return 1;
            }
        }
        // In speech mode every group row is a speech row, whatever its definition.
        if (speechMode)
            return 3;
        String rowDefId = session.getGroups().get(group).rows.get(row);
        RowEntity rowDef = session.getRowDef(rowDefId, columnId);
        // Image-type rows get the image layout; all other rows fall through to the sparkline type
        // 0.
        if (rowDef.rowType == RowType.Image)
        {
            return 4;
        }
        return 0;
    }

    @Override
    public int getRowCount(int section)
    {
        // An empty group list gives zero rows for any section; otherwise the section indexes the
        // group list directly.
        return session.getGroups().isEmpty()
                ? 0
                : session.getGroups().get(section).rows.size();
    }

    @Override
    public int getSectionCount()
    {
        // Returning zero sections for ungrouped sessions lets the base adapter show the rows
        // without headers.
        return hasNoGroups ? 0 : session.getGroups().size();
    }

    /**
     * The two notify methods only refresh the wound image grid; the outer rows are not rebound.
     */
    public void notifyWoundImagesChanged()
    {
        woundImageAdapter.notifyDataSetChanged();
    }

    public void notifyWoundImageChanged(int position)
    {
        woundImageAdapter.notifyItemChanged(position);
    }

    /**
     * Header taps only toggle collapse when there is more than one group and the header has been
     * bound to a group index.
     */
    private View.OnClickListener createGroupClickListener(final GroupHeaderViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getGroups().size() > 1 && holder.groupIndex != -1)
                {
                    setCollapsed(!isCollapsed(), holder.groupIndex);
                }
            }
        };
    }

    /**
     * Builds the HTML list of example phrases shown under a speech prompt; returns null for other
     * value types or when no examples exist. Time and Date rows get fixed examples, Date adds
     * today's date, and list rows get up to 30 entries. Each entry is HTML-encoded, then prefixed
     * with a bullet and ended with a line break.
     */
    private String buildAllowedValuesHtml(RowEntity rowDef)
    {
        List<String> allowedValues = new ArrayList<>();

        switch(rowDef.valueType)
        {
            case Time:
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechTimeExampleFirst)));
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechTimeExampleSecond)));
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechTimeExampleThird)));
                break;

            case Date:
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechDateExampleFirst)));
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechDateExampleSecond)));
                allowedValues.add(String.format("\"%s\"", activity.getString(FlowsheetsStrings.speechDateExampleThird)));
                // Today's date in "M/d/yyyy" form, as a fourth example.
                allowedValues.add(String.format("\"%s\"", appSettings.formatDate(new Date(), "M/d/yyyy")));
                break;

            case CustomList:
            case Category:

                // Show at most 30 list items
                for(int i = 0; i < Math.min(rowDef.listItems.size(), 30); i++)
                {
                    CustomListItemEntity listItem = rowDef.listItems.get(i);

                    if (rowDef.valueType == ValueType.CustomList)
                    {
                        // Custom list entries whose display name and stored value differ, ignoring
                        // case, list both, for example "Left" or "L"; equal ones list the name
                        // once.
                        if (!listItem.rowDisplayName.equalsIgnoreCase(listItem.valueString))
                        {
                            allowedValues.add(String.format("\"%s\" or \"%s\"", listItem.rowDisplayName, listItem.valueString));
                        }
                        else
                        {
                            allowedValues.add(String.format("\"%s\"", listItem.rowDisplayName));
                        }
                    }
                    else
                    {
                        allowedValues.add(String.format("\"%s\"", listItem.rowDisplayName));
                    }
                }
                break;

            default:
                return null;
        }

        if (allowedValues.isEmpty())
        {
            return null;
        }

        // The header is plain text followed by a line break; the entries below supply their own
        // bullet entity and break.
        StringBuilder tooltip = new StringBuilder(String.format("%s:<br/>", activity.getString(FlowsheetsStrings.speechAllowedValuesHeader)));

        for (String s : allowedValues)
        {
            tooltip.append(String.format("&#8226; %s<br/>", TextUtils.htmlEncode(s)));
        }

        return tooltip.toString();
    }

    /**
     * Picks the speech prompt for the current speechSession row and fills in the row name. Height
     * and weight prompts name the expected unit from the row's unit format: centimeters, meters or
     * inches for height, grams, kilograms or ounces for weight. The large English format falls
     * through to the generic height or weight prompt.
     */
    private String buildSpeechPrompt(String name)
    {
        UnitFormat format = FlowsheetUtils.getUnitFormatForRow(speechSession.getRowDef().rowId, session, columnId);

        switch(speechSession.getRowDef().valueType)
        {
            case BloodPressure:
                return activity.getString(FlowsheetsStrings.speechPromptBloodPressure, name);

            case String:
            case Category:
            case CustomList:
                return activity.getString(FlowsheetsStrings.speechPromptText, name);

            case Time:
                return activity.getString(FlowsheetsStrings.speechPromptTime, name);

            case Numeric:
                return activity.getString(FlowsheetsStrings.speechPromptNumeric, name);

            case PatientHeight:
            case Height:
                if(format.isMetric() && format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitCentimeters));
                }
                else if(format.isMetric() && !format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitMeters));
                }
                else if(!format.isMetric() && format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitInches));
                }

                return activity.getString(FlowsheetsStrings.speechPromptHeight, name);

            case PatientWeight:
            case Weight:
                if(format.isMetric() && format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitGrams));
                }
                else if(format.isMetric() && !format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitKilograms));
                }
                else if(!format.isMetric() && format.isSmall())
                {
                    return activity.getString(FlowsheetsStrings.speechPromptWithUnit, name, activity.getString(FlowsheetsStrings.unitOunces));
                }

                return activity.getString(FlowsheetsStrings.speechPromptWeight, name);

            // Temperature prompts name Celsius when the format is metric and Fahrenheit otherwise.
            case Temperature:
                return activity.getString(FlowsheetsStrings.speechPromptTemperature, name,
                        activity.getString(format.isMetric() ? FlowsheetsStrings.unitCelsius : FlowsheetsStrings.unitFahrenheit));


            case Date:
                return activity.getString(FlowsheetsStrings.speechPromptDate, name);

            default:
                return "Try saying TBD";

        }
    }

    /**
     * Builds the too-high message from the row's maxValue. Height and weight format the maximum
     * with the unit's precision and add a unit through appendUnitSuffix, which reads speechSession
     * too. Numeric shows the raw maximum string.
     */
    private String getTooHighMessage()
    {
        switch(speechSession.getRowDef().valueType)
        {
            case Height:
            case PatientHeight:
                int precisionHeight = FlowsheetValueFormatter.getPrecision(speechSession.getSpeechValue().getUnitFormat(), ValueType.Height);
                String val = appendUnitSuffix(FlowsheetValueFormatter.formatNumber(Double.parseDouble(speechSession.getRowDef().maxValue), speechSession.getSpeechValue().getUnitFormat(), precisionHeight, appSettings));
                return activity.getString(FlowsheetsStrings.speechErrorTooHigh, val);

            case Weight:
            case PatientWeight:
                int precisionWeight = FlowsheetValueFormatter.getPrecision(speechSession.getSpeechValue().getUnitFormat(), ValueType.Weight);
                String valWeight = appendUnitSuffix(FlowsheetValueFormatter.formatMeasure(Double.parseDouble(speechSession.getRowDef().maxValue), speechSession.getSpeechValue().getUnitFormat(), precisionWeight, appSettings));
                return activity.getString(FlowsheetsStrings.speechErrorTooHigh, valWeight);

            case Numeric:
                return activity.getString(FlowsheetsStrings.speechErrorTooHigh, speechSession.getRowDef().maxValue);

            // With the English unit format the raw maximum gets a °F suffix; otherwise the maximum
            // goes through formatTemperature, called with UnitFormat.English, and gets a °C
            // suffix.
            case Temperature:
                String temp = (speechSession.getSpeechValue().getUnitFormat() == UnitFormat.English)
                        ? String.format("%s \u00B0F", speechSession.getRowDef().maxValue)
                        : String.format("%s \u00B0C", FlowsheetValueFormatter.formatTemperature(Double.parseDouble(speechSession.getRowDef().maxValue), UnitFormat.English, appSettings, activity));
                return activity.getString(FlowsheetsStrings.speechErrorTooHigh, temp);

            default:
                return "Title text TBD";
        }
    }

    /**
     * Builds the too-low message from the row's minValue, in the same way as getTooHighMessage.
     */
    private String getTooLowMessage()
    {
        switch(speechSession.getRowDef().valueType)
        {
            case Height:
            case PatientHeight:
                int precisionHeight = FlowsheetValueFormatter.getPrecision(speechSession.getSpeechValue().getUnitFormat(), ValueType.Height);
                String heightVal = appendUnitSuffix(FlowsheetValueFormatter.formatNumber(Double.parseDouble(speechSession.getRowDef().minValue), speechSession.getSpeechValue().getUnitFormat(), precisionHeight, appSettings));
                return activity.getString(FlowsheetsStrings.speechErrorTooLow, heightVal);

            case Weight:
            case PatientWeight:
                int precisionWeight = FlowsheetValueFormatter.getPrecision(speechSession.getSpeechValue().getUnitFormat(), ValueType.Weight);
                String weightVal = appendUnitSuffix(FlowsheetValueFormatter.formatMeasure(Double.parseDouble(speechSession.getRowDef().minValue), speechSession.getSpeechValue().getUnitFormat(), precisionWeight, appSettings));
                return activity.getString(FlowsheetsStrings.speechErrorTooLow, weightVal);

            case Numeric:
                return activity.getString(FlowsheetsStrings.speechErrorTooLow, speechSession.getRowDef().minValue);

            // Same temperature handling as the too-high case, using the row's minValue.
            case Temperature:
                String temp = (speechSession.getSpeechValue().getUnitFormat() == UnitFormat.English)
                        ? String.format("%s \u00B0F", speechSession.getRowDef().minValue)
                        : String.format("%s \u00B0C", FlowsheetValueFormatter.formatTemperature(Double.parseDouble(speechSession.getRowDef().minValue), UnitFormat.English, appSettings, activity));
                return activity.getString(FlowsheetsStrings.speechErrorTooLow, temp);

            default:
                return "Title text TBD";
        }
    }

    /**
     * Maps the current speech value's error to a user message; the range cases read the row
     * definition's limits and the date cases read the serial date limits.
     */
    private String getErrorMessage()
    {
        switch(speechSession.getSpeechValue().getError())
        {
            case UnknownError:
                return activity.getString(FlowsheetsStrings.speechErrorUnknown);

            case NoMatchFound:
                return activity.getString(FlowsheetsStrings.speechErrorNoMatch);

            case HasIllegalCharacters:
                return activity.getString(FlowsheetsStrings.speechErrorIllegalCharacters);

            case TooManyDecimalPlaces:
                // Zero allowed decimals gets its own message. Otherwise the precision comes from
                // the unit format when there is one, or from the row's decimalPlaces. A precision
                // of 1 uses the singular message. For example, decimalPlaces 2 with no unit format
                // gives the plural message with "2".
                int precision = -1;
                if(speechSession.getRowDef().decimalPlaces == 0)
                {
                    return activity.getString(FlowsheetsStrings.speechErrorNoDecimalsAllowed);
                }
                else if (speechSession.getSpeechValue().getUnitFormat() != null)
                {
                    precision = FlowsheetValueFormatter.getPrecision(speechSession.getSpeechValue().getUnitFormat(), speechSession.getSpeechValue().getValueType());
                }
                else
                {
                    precision = speechSession.getRowDef().decimalPlaces;
                }

                return precision == 1
                        ? activity.getString(FlowsheetsStrings.speechErrorOneDecimalPlace, Integer.toString(precision))
                        : activity.getString(FlowsheetsStrings.speechErrorDecimalPlaces, Integer.toString(precision));

            // Both systolic range errors use the same message, filled with the maximum or minimum
            // respectively.
            case SystoleTooHigh:
                String valSyst = appSettings.formatNumber(Double.parseDouble(speechSession.getRowDef().maxValue));
                return activity.getString(FlowsheetsStrings.speechErrorSystoleRange, valSyst);

            case SystoleTooLow:
                String valSys = appSettings.formatNumber(Double.parseDouble(speechSession.getRowDef().minValue));
                return activity.getString(FlowsheetsStrings.speechErrorSystoleRange, valSys);

            case SystoleTooManyDecimalPlaces:
                return activity.getString(FlowsheetsStrings.speechErrorSystoleDecimals);

            // The diastolic limits come from their own row fields, maxValDiastolic and
            // minValDiastolic.
            case DiastoleTooHigh:
                String valDiaH = appSettings.formatNumber(Double.parseDouble(speechSession.getRowDef().maxValDiastolic));
                return activity.getString(FlowsheetsStrings.speechErrorDiastoleTooHigh, valDiaH);

            case DiastoleTooLow:
                String valDiaL = appSettings.formatNumber(Double.parseDouble(speechSession.getRowDef().minValDiastolic));
                return activity.getString(FlowsheetsStrings.speechErrorDiastoleTooLow, valDiaL);

            case DiastoleTooManyDecimalPlaces:
                return activity.getString(FlowsheetsStrings.speechErrorDiastoleDecimals);

            case SystoleLessThanDiastole:
                return activity.getString(FlowsheetsStrings.speechErrorSystoleLessThanDiastole);

            case TooHigh:
                return getTooHighMessage();

            case TooLow:
                return getTooLowMessage();

            case AmbiguousCustomListValue:
                return activity.getString(FlowsheetsStrings.speechErrorAmbiguousValue);

            // The date limits come from EpochDateUtils' maximum and minimum serial dates, shown in
            // "M/d/yy" form.
            case DateTooHigh:
                Date upper = EpochDateUtils.parseSerialDay(Integer.toString(EpochDateUtils.maxSerialDate()));
                String upperDate = appSettings.formatDateWithOptions(upper, "M/d/yy", null);
                return activity.getString(FlowsheetsStrings.speechErrorDateTooHigh, upperDate);

            case DateTooLow:
                Date lower = EpochDateUtils.parseSerialDay(Integer.toString(EpochDateUtils.minSerialDate()));
                String lowerDate = appSettings.formatDateWithOptions(lower, "M/d/yy", null);
                return activity.getString(FlowsheetsStrings.speechErrorDateTooLow, lowerDate);

            case TooLong:
                // The length limit depends on the value type, as given by
                // SpeechValueParser.maxLengthFor.
                return activity.getString(FlowsheetsStrings.speechErrorTooLong, Integer.toString(SpeechValueParser.maxLengthFor(speechSession.getSpeechValue().getValueType())));

            default:
                return "Title text TBD";
        }
    }

    /**
     * Adds the formatted value as a tooltip line. Nothing is added when the column has no items,
     * the value is empty, the speech value has an error, or the row has no definition. Height,
     * weight and temperature rows also add the value in a simpler unit format in parentheses, for
     * example "value (simpler value)", when that format is not None and gives text.
     */
    private void buildTooltip(TooltipBuilder builder, String rowID, boolean speech)
    {
        ColumnEntity column = session.getColumn(columnId);

        if(column == null || column.itemEntities == null || column.itemEntities.size() <= 0)
        {
            return;
        }

        String itemValue;

        // Speech tooltips use the recognized speech value rather than the stored item, and only
        // when it is non-empty and error-free.
        if(speech)
        {
            if(speechSession != null
                    && !TextHelper.isEmptyText(speechSession.getValue())
                    && !(speechSession.getSpeechValue() != null && speechSession.getSpeechValue().hasError()))
            {
                itemValue = speechSession.getValue();
            }
            else
            {
                return;
            }
        }
        else
        {
            ItemEntity item = ColumnEntity.itemWithRowID(column, rowID);

            if(item == null || TextHelper.isEmptyText(item.value))
            {
                return;
            }

            itemValue = item.value;
        }

        RowEntity rowDef;

        rowDef = session.getRowDef(rowID, column);

        if(rowDef == null)
        {
            return;
        }

        // The unit format comes from the flowsheet settings and the column date, so the same row
        // can format differently in other columns.
        UnitFormat units = FlowsheetUtils.getUnitFormat(session.getFsSettings(), session.getColumn(columnId).date,
                rowDef.valueType, session, rowDef);

        String valueText = FlowsheetUtils.formatValueWithFormat(session, session.getFsSettings(), rowDef, itemValue,
                session.getColumn(columnId).date, activity, appSettings, true, units);

        // Height is handled on its own, but its logic matches the branch below for patient height,
        // weight and temperature.
        if(rowDef.valueType == ValueType.Height)
        {
            units = FlowsheetUtils.simplifyUnitFormat(units);
            if(units != UnitFormat.None)
            {
                String simpleText = FlowsheetUtils.formatValueWithFormat(session, session.getFsSettings(), rowDef,
                        itemValue, session.getColumn(columnId).date, activity, appSettings, true, units);

                if(!TextHelper.isEmptyText(simpleText))
                {
                    valueText = String.format("%s (%s)", valueText, simpleText);
                }
            }

        }
        else if (rowDef.valueType == ValueType.PatientHeight || rowDef.valueType == ValueType.Weight
                || rowDef.valueType == ValueType.PatientWeight || rowDef.valueType == ValueType.Temperature)
        {
            units = FlowsheetUtils.simplifyUnitFormat(units);
            if(units != UnitFormat.None)
            {
                String simpleText = FlowsheetUtils.formatValueWithFormat(session, session.getFsSettings(), rowDef,
                        itemValue, session.getColumn(columnId).date, activity, appSettings, true, units);

                if(!TextHelper.isEmptyText(simpleText))
                {
                    valueText = String.format("%s (%s)", valueText, simpleText);
                }
            }
        }

        builder.addLine(valueText);
    }

    /**
     * Scrolls to the first group row whose ID equals rowID; if no group contains it, nothing
     * happens.
     */
    public void selectRow(String rowID)
    {
        List<FlowsheetGroupEntity> groups = session.getGroups();
        for (int groupNum = 0; groupNum < groups.size(); groupNum++) {
            FlowsheetGroupEntity group = (FlowsheetGroupEntity) groups.get(groupNum);
            for (int rowIndex = 0; rowIndex < group.rows.size(); rowIndex++) {
                String row = (String) group.rows.get(rowIndex);
                if (row.equals(rowID)) {
                    scrollToRow(groupNum, rowIndex, true);
                    return;
                }
            }
        }
    }

    @Override
    public boolean hasOrphanRows()
    {
        return true;
    }

    @Override
    protected int getScrollOffsetForSection(int groupIndex)
    {
        return (int) activity.getResources().getDimension(DimenRes.headerHeight);
    }

    @Override
    public GroupHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.groupHeader, parent, false);
        GroupHeaderViewHolder holder = new GroupHeaderViewHolder(v);
        // Each header gets its own listener tied to its holder, so the toggle reads the group
        // index the holder was last bound to.
        holder.itemView.setOnClickListener(createGroupClickListener(holder));
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(GroupHeaderViewHolder holder, int groupIndex)
    {
        // Storing the index lets the click listener know which group to toggle; -1 leaves the
        // header unbound.
        if(groupIndex != -1)
        {
            holder.groupIndex = groupIndex;
            holder.itemView.setBackgroundColor(ColorUtils.getColor(activity, ColorRes.groupHeaderBackground));

            TextView titleView = holder.titleView;
            titleView.setText(session.getGroups().get(groupIndex).displayName);

            ImageView arrowView = holder.arrowView;

            // The arrow only appears when there is more than one group; scaleY 1 shows it
            // collapsed and -1 flips it vertically for expanded.
            if (session.getGroups().size() > 1)
            {
                arrowView.setVisibility(View.VISIBLE);
                if(isCollapsed())
                {
                    arrowView.setScaleY(1);
                }
                else
                {
                    arrowView.setScaleY(-1);
                }
            }
            else
            {
                arrowView.setVisibility(View.GONE);
            }

            // The header's tooltip repeats its title text.
            RoverToolTipViewGroup.setToolTip(holder.itemView, titleView.getText());
        }
    }

    //---------------------------------------------------------------------------------------------
    /* This can be used to register for onClick events externally. */
    public void setCallbacks(FlowsheetActionListener listener)
    {
        this.callbacks = listener;
    }

    public void setSpeechListener(SpeechRowListener listener)
    {
        this.speechListener = listener;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public int getItemCount()
    {
        // No column means no rows at all; otherwise one extra item is counted for the wound notes
        // row when canCreateNote allows it.
        if (session.getColumn(columnId) != null)
        {
            int itemCount = super.getItemCount();
            return canCreateNote() ? itemCount + 1 : itemCount;
        }
        else
            return 0;
    }

    @Override
    public void onBindRowViewHolder(RecyclerView.ViewHolder holder, int section, int row)
    {
        // Read once; speech rows use drawable backgrounds only on versions newer than KITKAT and
        // flat colors otherwise.
        int sdkInt = Build.VERSION.SDK_INT;

        // The helpers run in a fixed order. bindValue sets the normal value color, and styleRow
        // then applies the pended or abnormal colors over it, so swapping them would lose those
        // colors.
        if (holder.getItemViewType() == 0) // Sparkline row
        {
            String rowID;
            rowID = session.getGroups().get(section).rows.get(row);
            SparklineViewHolder sparkHolder = (SparklineViewHolder) holder;

            DataRequirement rowDataRequirement = bindRequirementIcon(sparkHolder.requirementIcon, rowID);
            bindRowLabel(sparkHolder.labelText, rowID);
            bindValue(sparkHolder.valueText, rowID, sparkHolder.loadingBar);
            bindIndicators(sparkHolder, rowID);
            styleRow(sparkHolder, sparkHolder.labelText, sparkHolder.valueText, rowID);

            // The sparkline is bound only when the session has data for this row ID; a description
            // tooltip is added only when that data is sufficient.
            if (session.getSparklineData() != null && session.getSparklineData().get(rowID) != null)
            {
                SparklineEntity sparklineData = session.getSparklineData().get(rowID);
                bindSparkline(sparkHolder.sparklinesView, rowID, sparklineData);

                if (sparklineData.hasSufficientData)
                {
                    String desc = buildSparklineDescription(sparklineData, rowID);
                    RoverToolTipViewGroup.setToolTip(sparkHolder.sparklinesView, desc);
                }
            }
            else
            {
                sparkHolder.sparklinesView.setVisibility(View.GONE);
            }

            // The row tooltip title is the label, plus the required or recommended label in
            // parentheses when bindRequirementIcon reported one.
            String rowToolTipText = sparkHolder.labelText.getText().toString();

            switch (rowDataRequirement)
            {
                case Required:
                    rowToolTipText += " (" + activity.getString(FlowsheetsStrings.requiredLabel) +")";
                    break;
                case Recommended:
                    rowToolTipText += " (" + activity.getString(FlowsheetsStrings.recommendedLabel) +")";
                    break;
            }

            TooltipBuilder builder = new TooltipBuilder();
            builder.setTitle(rowToolTipText);

            buildTooltip(builder, rowID, false);
            RoverToolTipViewGroup.setToolTipContent(sparkHolder.rootView, builder);
        }
        else if (holder.getItemViewType() == 3) // speech row
        {
            String rowID = session.getGroups().get(section).rows.get(row);
            // All speech helpers read speechSession, so it must be replaced with this row's
            // SpeechItem before any of them run. The item is found by row ID or its base key.
            speechSession = FlowsheetUtils.getValueOrBaseKey(speechStates, rowID);
            SpeechRowViewHolder speechHolder = (SpeechRowViewHolder) holder;

            String title = buildSpeechPrompt(speechSession.getRowDef().abbreviation);


            speechHolder.titleText.setText(title);

            // The allowed-values text is set whenever there is HTML, but it is only shown in the
            // verified state below.
            String html = buildAllowedValuesHtml(speechSession.getEntity().rowDef);
            if (html != null)
            {
                speechHolder.valuesText.setText(Html.fromHtml(html));
            }

            // The status container only appears once the speech item is verified; before that the
            // row shows just the label, value and action button.
            if(speechSession.isVerified())
            {
                speechHolder.container.setVisibility(View.VISIBLE);

                // Allowed values are shown only when there are any
                speechHolder.valuesText.setVisibility(html != null ? View.VISIBLE : View.GONE);

                // A verified item with no speech value, or one with no error, counts as success:
                // white text and icon on the success background with the accepted message.
                if(speechSession.getSpeechValue() == null
                        || speechSession.getSpeechValue().getError() == SpeechError.NoError)
                {
                    // success
                    if(sdkInt > Build.VERSION_CODES.KITKAT)
                    {
                        speechHolder.container.setBackgroundResource(FlowsheetResourceIds2.speechSuccessBackground);
                    }
                    else
                    {
                        speechHolder.container.setBackgroundColor(ColorUtils.getColor(activity, ColorRes.speechSuccessBackground));
                    }
                    speechHolder.errorText.setText(activity.getString(FlowsheetsStrings.speechValueAccepted));
                    speechHolder.errorText.setTextColor(Color.WHITE);
                    speechHolder.valuesText.setTextColor(Color.WHITE);
                    speechHolder.titleText.setText(title);
                    speechHolder.titleText.setTextColor(Color.WHITE);
                    speechHolder.icon.setImageResource(FlowsheetResourceIds2.speechSuccessIcon);
                    speechHolder.icon.setColorFilter(Color.WHITE);
                }
                else
                {
                    // error
                    if(sdkInt > Build.VERSION_CODES.KITKAT)
                    {
                        speechHolder.container.setBackgroundResource(FlowsheetResourceIds2.speechErrorBackground);
                    }
                    else
                    {
                        speechHolder.container.setBackgroundColor(ColorUtils.getColor(activity, ColorRes.alertBackground));
                    }

                    // On error, the message comes from getErrorMessage and the title gets the
                    // error suffix; all text and the icon use the error color.
                    speechHolder.errorText.setText(getErrorMessage());
                    speechHolder.errorText.setTextColor(ColorUtils.getColor(activity, ColorRes.speechErrorText));

                    speechHolder.valuesText.setTextColor(ColorUtils.getColor(activity, ColorRes.speechErrorText));
                    speechHolder.titleText.setText(String.format("%s %s", title, activity.getString(FlowsheetsStrings.speechTitleErrorSuffix)));
                    speechHolder.titleText.setTextColor(ColorUtils.getColor(activity, ColorRes.speechErrorText));
                    speechHolder.icon.setImageResource(FlowsheetResourceIds2.speechErrorIcon);
                    speechHolder.icon.setColorFilter(ColorUtils.getColor(activity, ColorRes.speechErrorText));
                }
            }
            else
            {
                speechHolder.container.setVisibility(View.GONE);
            }

            bindRowLabel(speechHolder.labelText, rowID);

            // The action button stays in the layout but is invisible until the speech item has a
            // value, so the row does not shift when it appears.
            if(TextUtils.isEmpty(speechSession.getValue()))
            {
                speechHolder.actionButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                speechHolder.actionButton.setVisibility(View.VISIBLE);
            }

            // The same helpers as regular rows, in the same order, so styleRow's colors win over
            // bindValue's.
            bindValue(speechHolder.valueText, rowID, null);
            bindIndicators(speechHolder, rowID);
            styleRow(speechHolder, speechHolder.labelText, speechHolder.valueText, rowID);

            TooltipBuilder tooltipBuilder = new TooltipBuilder();
            tooltipBuilder.setTitle(speechHolder.labelText.getText());

            buildTooltip(tooltipBuilder, rowID, true);
            RoverToolTipViewGroup.setToolTipContent(speechHolder.rootView, tooltipBuilder);
        }
        else if (holder.getItemViewType() == 1) // Number of notes row
        {
            NoteCountViewHolder noteCountHolder = (NoteCountViewHolder) holder;
            ColumnEntity current = session.getColumn(columnId);
            // The count is the number of distinct note IDs in the current column.
            int noteCount = Column.countUniqueNoteIDs(current);
            noteCountHolder.countText.setText(activity.getString(FlowsheetsStrings.woundNoteCount, noteCount));
            // The add button is hidden without edit rights or in summary mode; otherwise it asks
            // to add a new note.
            if (!canEditNotes || summaryMode)
            {
                noteCountHolder.addNoteButton.setVisibility(View.GONE);
            }
            else
            {
                noteCountHolder.addNoteButton.setVisibility(View.VISIBLE);
                noteCountHolder.addNoteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        callbacks.onNotesClicked(true);
                    }
                });
            }
            // Tapping the row itself opens the existing notes, passing false for addNew.
            noteCountHolder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callbacks.onNotesClicked(false);
                }
            });
        }
        else if (holder.getItemViewType() == 4) // Images row
        {
            String rowID = session.getGroups().get(section).rows.get(row);
            ImageRowViewHolder imageHolder = (ImageRowViewHolder) holder;
            // The image count comes from the column's DCS IDs, not from woundImages, so the slot
            // loop checks both.
            int numberOfImages = ColumnEntity.getDCSIDs(session.getColumn(columnId)).size();

            bindRowLabel(imageHolder.labelText, rowID);

            // calculate image view size
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

            final float cardMargin = activity.getResources().getDimension(DimenRes.imageMargin);
            final float cardPadding = activity.getResources().getDimension(DimenRes.imagePadding);

            // Each square slot is a quarter of the screen width minus the padding times density
            // plus 0.5, truncated to an int. For 1080 px width, density 2.0 and padding 8.0: 270 -
            // 16.5 = 253.5, which becomes 253.
            int imageWidthHeight = (int)((displayMetrics.widthPixels / 4) - (cardPadding * displayMetrics.density + 0.5));
            // set layout params of image
            LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(imageWidthHeight, imageWidthHeight);
            lp.setMarginEnd((int) cardMargin);

            for (int i = 0; i < imageHolder.images.length; i++)
            {
                // A slot shows an image only when its index is below both the column's image count
                // and the loaded list size; other slots stay INVISIBLE to keep spacing.
                if (i < numberOfImages && woundImages.size() > i) // show the images
                {
                    imageHolder.images[i].setLayoutParams(lp);
                    imageHolder.images[i].setVisibility(View.VISIBLE);
                    if (woundImages.get(i).isLoaded()) // image has already been loaded, we just need to binds images view holder
                    {
                        // Loaded images show their bitmap, or a placeholder when the bitmap is
                        // null; unloaded ones show a spinner until the list changes.
                        imageHolder.images[i].setDisplayState(ImageLoaderView.DisplayState.ImageView);
                        // Show a placeholder when there is no bitmap
                        if(woundImages.get(i).getBitmap() != null)
                        {
                            imageHolder.images[i].setImage(woundImages.get(i).getBitmap());
                        }
                        else
                        {
                            imageHolder.images[i].showPlaceholder();
                        }
                    }
                    else // image hasn't been loaded yet, we need to show a progress bar
                    {
                        imageHolder.images[i].setDisplayState(ImageLoaderView.DisplayState.LoadingSpinner);
                    }
                }
                else
                {
                    imageHolder.images[i].setVisibility(View.INVISIBLE);
                }
            }

            // if there are no images, update the emptyText view to say we don't have any images.
            if (numberOfImages == 0)
            {
                imageHolder.emptyText.setVisibility(View.VISIBLE);

                imageHolder.addImageButton.setVisibility(View.VISIBLE);
                imageHolder.addImageButton.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(ColorHighlightRes.addImageEmptyTint), PorterDuff.Mode.SRC_ATOP));
            }
            else if (numberOfImages > 3) // there are 4 images so we cant add any more, otherwise we still have room for more images
            {
                imageHolder.emptyText.setVisibility(View.GONE);
                imageHolder.addImageButton.setVisibility(View.GONE);
            }
            else
            {
                imageHolder.emptyText.setVisibility(View.GONE);
                imageHolder.addImageButton.setVisibility(View.VISIBLE);
                imageHolder.addImageButton.setColorFilter(new PorterDuffColorFilter(ColorUtils.getColor(activity, ColorRes.addImageTint), PorterDuff.Mode.SRC_ATOP));
            }

            TooltipBuilder builder = new TooltipBuilder();
            // The singular string is used only for exactly one image; zero uses the plural string.
            if (numberOfImages == 1)
            {
                builder.addLine(activity.getString(FlowsheetsStrings.imageCountSingular, imageHolder.labelText.getText(), Integer.toString(numberOfImages)));
            }
            else
            {
                builder.addLine(activity.getString(FlowsheetsStrings.imageCountPlural, imageHolder.labelText.getText(), Integer.toString(numberOfImages)));
            }
            RoverToolTipViewGroup.setToolTip(imageHolder.rootView, builder.toString());

            // Indicators run after the empty state is set, so a missing-required row can still
            // hide the add button and clear the empty text.
            bindIndicators(imageHolder, rowID);
            styleRow(imageHolder, imageHolder.labelText, null, rowID);


            // Without the image linking feature, all slots are hidden and the empty text turns
            // into a normal black notice. The notice shows only when images exist.
            if (epicSettings.getAccessibility(AccessibilityFeature.RoverWoundImageLinkingFeature) !=
                    AccessLevel.Enabled)
            {
                // hide all images, since they won't be shown
                for (ImageLoaderView image : imageHolder.images)
                {
                    image.setVisibility(View.GONE);
                }

                imageHolder.emptyText.setTextColor(Color.BLACK);
                imageHolder.emptyText.setTypeface(null, Typeface.NORMAL);
                imageHolder.emptyText.setText(FlowsheetsStrings.imageLinkingUnavailable);

                 // if no images exist, remove the empty text
                if (numberOfImages == 0)
                {
                    imageHolder.emptyText.setVisibility(View.GONE);
                }
                else
                {
                    imageHolder.emptyText.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        { // Wound note row
            WoundNoteViewHolder noteHolder = (WoundNoteViewHolder) holder;
            // Sign and pend buttons follow the user's note rights; when hidden, their listeners
            // are cleared so a recycled holder keeps no stale handler.
            FlowsheetsSecurityEntity security = session.getFsSecurity();
            if (security.canSignNotes)
            {
                noteHolder.signButton.setVisibility(View.VISIBLE);
                // Signing, like pending below, is enabled only once every image for the column's
                // DCS IDs has loaded.
                noteHolder.signButton.setEnabled(session.getImageDataLoader().areAllImagesLoaded(columnId, ColumnEntity.getDCSIDs(session.getColumn(columnId))));
                noteHolder.signButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        callbacks.onSignNotes();
                    }
                });
            }
            else
            {
                noteHolder.signButton.setVisibility(View.GONE);
                noteHolder.signButton.setOnClickListener(null);
            }
            if (security.canPendNotes)
            {
                noteHolder.pendButton.setVisibility(View.VISIBLE);
                noteHolder.pendButton.setEnabled(session.getImageDataLoader().areAllImagesLoaded(columnId, ColumnEntity.getDCSIDs(session.getColumn(columnId))));
                noteHolder.pendButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        callbacks.onPendNotes();
                    }
                });
            }
            else
            {
                noteHolder.pendButton.setVisibility(View.GONE);
                noteHolder.pendButton.setOnClickListener(null);
            }
            noteHolder.discardButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callbacks.onDiscardNotes();
                }
            });
            // Gaining focus switches the window to resize mode so the keyboard does not cover the
            // editor; losing focus hides the keyboard.
            noteHolder.detailsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean isFocused)
                {
                    if (isFocused)
                    {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    else
                    {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0 );
                    }

                }
            });

            // setText fires woundDetailsWatcher, which writes the same text back into the session.
            noteHolder.detailsEditText.setText(session.getWoundDetails());

            if (!canEditNotes || summaryMode)
            {
                noteHolder.addWoundImageButton.setVisibility(View.GONE);
            }
            else
            {
                noteHolder.addWoundImageButton.setVisibility(View.VISIBLE);
                noteHolder.addWoundImageButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        int active = session.getImageDataLoader().getNumberOfWoundImages(columnId);
                        // The limit of four matches the four slots on the image row; at the limit
                        // a toast is shown instead of the callback.
                        if (active < 4)    // at most 4 images
                        {
                            callbacks.onAddWoundImage();
                        }
                        else
                        {
                            Toast.makeText(activity, FlowsheetsStrings.maxWoundImagesReached,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // Tapping outside the editor clears its focus, which also triggers the focus listener
            // above, and hides the keyboard.
            noteHolder.rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    noteHolder.detailsEditText.clearFocus();
                    hideKeyboard(view);
                }
            });

            String html = session.getWoundNoteHTML();
            // Empty or null HTML leaves whatever the web view already shows.
            if (!TextUtils.isEmpty(html))
            {
                noteHolder.noteWebView.loadHtmlText(html);
            }
            // The image grid only takes space when the image loader reports at least one wound
            // image for the column.
            if (session.getImageDataLoader().getNumberOfWoundImages(columnId) > 0)
            {
                noteHolder.imageGrid.setVisibility(View.VISIBLE);
            }
            else
            {
                noteHolder.imageGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder noteHolder)
    {
        super.onViewRecycled(noteHolder);
        // Recycled wound note holders have their web view children cleared.
        if(noteHolder instanceof WoundNoteViewHolder)
        {
            ((WoundNoteViewHolder) noteHolder).noteWebView.removeAllViews();
        }
    }

    /**
     * A single watcher shared by every wound note holder; each change replaces the session's wound
     * details with the field's full text.
     */
    private final TextWatcher woundDetailsWatcher = new TextWatcher()
    {
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            session.setWoundDetails(editable.toString());
        }
    };

    // --------------------------------------------------------------------------------------------
    class GroupHeaderViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView arrowView;
        /**
         * Starts at -1 so a header that was never bound ignores clicks.
         */
        int groupIndex;

        GroupHeaderViewHolder(View v)
        {
            super(v);
            titleView = v.findViewById(ViewIds.groupTitle);
            arrowView = v.findViewById(ViewIds.groupArrow);
            groupIndex = -1;
        }
    }

    /**
     * Speech state per row ID, given by the speech constructor and looked up on every speech row
     * bind.
     */
    private HashMap<String, SpeechItem> speechStates;
    /**
     * When true, every group row uses the speech layout and the helpers read values from
     * speechSession.
     */
    private boolean speechMode = false;
    /**
     * The SpeechItem of the row being bound; it is replaced on every speech row bind and read by
     * the prompt, error and formatting helpers.
     */
    private SpeechItem speechSession;

    /**
     * Speech constructor: delegates with no requirements map and no images, without note editing
     * or summary mode, and then turns on speech mode with the given per-row states.
     */
    public FlowsheetTemplateAdapter(HaikuActivity activity, String columnID, FlowsheetsSession session,
                                    HashMap<String, SpeechItem> speechStates, boolean speechMode)
    {
        this(activity, columnID, session, null, null, false, false);

        this.speechMode = speechMode;
        this.speechStates = speechStates;
    }
}
