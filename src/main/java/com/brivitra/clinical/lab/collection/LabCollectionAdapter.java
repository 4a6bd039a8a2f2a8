/*
 * Feeds a sectioned, sticky-header RecyclerView with a lab collection session in one of two modes.
 * Before accession it shows specimens to print, orders to cancel or collect later, order errors,
 * questions and a printer row; after accession it shows accessioned specimens, canceled orders,
 * questions and specimen errors. State objects come in through setAccessionState, which sorts
 * specimens, groups them by key, gathers de-duplicated questions, and builds a section-type list
 * and a "section_row" item map for each mode. The StickyHeaderAdapter callbacks read only those
 * prebuilt structures, picking the set by the preAccession flag, and view-holder clicks are
 * forwarded to one CollectionListener. Any change to the lists must be followed by a rebuild of
 * section types and item map before notifying, or counts and lookups fall out of step.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabHelper;

import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabPostAccessionState;
import com.brivitra.clinical.lab.model.LabPreAccessionState;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.clinical.lab.model.PrinterRequirement;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.rover.printerselection.LabRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Serves as its own click listener for every row view holder, so all user actions reach the
 * CollectionListener through this adapter.
 */
public class LabCollectionAdapter extends StickyHeaderAdapter implements SpecimenViewHolder.OnSpecimenClickListener, OrderDetailsViewHolder.OrderActionListener, QuestionViewHolder.QuestionClickListener, PrinterViewHolder.PrinterClickListener {
    // Section types, also used as row view types
    private static final int TYPE_PRE_SPECIMEN_GROUP = 0;
    private static final int TYPE_PRE_COLLECT_LATER = 1;
    private static final int TYPE_PRE_ERRORS = 2;
    private static final int TYPE_POST_SPECIMEN_GROUP = 3;
    private static final int TYPE_PRE_ORDERS_TO_CANCEL = 4;
    private static final int TYPE_POST_CANCELED_ORDER = 5;
    private static final int TYPE_POST_SPECIMEN_ERROR = 6;
    /**
     * Values 7 to 10 are row-only types for specimen groups, whose rows mix specimens and orders;
     * every other section's rows share the section's own type constant.
     */
    private static final int TYPE_PRE_SPECIMEN_ITEM = 7;
    private static final int TYPE_PRE_ORDER_ITEM = 8;
    private static final int TYPE_POST_SPECIMEN_ITEM = 9;
    private static final int TYPE_POST_ORDER_ITEM = 10;
    private static final int TYPE_PRE_QUESTION_GROUP = 11;
    private static final int TYPE_POST_QUESTION_GROUP = 12;
    private static final int TYPE_PRINTER = 13;

    /**
     * Passed unchanged to every bind call; this adapter never edits data because of it.
     */
    private boolean editable;
    /**
     * Source of task settings for printer requirement and specimen rows, and the argument to
     * LabHelper.getSettings.
     */
    private CollectionFragment session;
    /**
     * Chooses which data set every count, type and bind callback reads; switching modes flips it
     * without discarding either set.
     */
    private boolean preAccession;
    /**
     * Holds the last non-null post state applied; a null state leaves the previous one in place.
     */
    private LabPostAccessionState postAccessionState;
    private Context context;
    /**
     * Holds the last non-null pre state applied; a null state leaves the previous one in place.
     */
    private LabPreAccessionState preAccessionState;
    /**
     * May be null; onRefresh3 and onPageChanged check it, the other forwarding methods and the
     * printer bind do not, so it must be set before rows are shown or clicked.
     */
    private CollectionListener listener;


    /**
     * Pre-mode source list, replaced by reference on each apply and sorted by specimen index.
     */
    private ArrayList<LabSpecimen> specimensToPrint = new ArrayList<>();


    private ArrayList<LabOrder> ordersToCancel = new ArrayList<>(), ordersToCollectLater = new ArrayList<>(), orderErrors = new ArrayList<>();

    private ArrayList<LabQuestionnaire> preQuestionnaires = new ArrayList<>();
    private ArrayList<LabQuestion> preQuestions = new ArrayList<>();


    /**
     * Group key to the specimens of that group, each list sorted by specimen index.
     */
    private HashMap<String, ArrayList<LabSpecimen>> preGroupedSpecimens = new HashMap<>(), postGroupedSpecimens = new HashMap<>();

    /**
     * Post-mode specimens in specimen-index order; addSpecimen appends here and re-sorts.
     */
    private ArrayList<LabSpecimen> accessionedSpecimens = new ArrayList<>();


    private ArrayList<String> specimenErrors = new ArrayList<>();

    private ArrayList<LabOrder> canceledOrders = new ArrayList<>();

    private ArrayList<LabQuestionnaire> postQuestionnaires = new ArrayList<>();
    private ArrayList<LabQuestion> postQuestions = new ArrayList<>();


    /**
     * Section index to group key; group sections are always placed first, so group index and
     * section index coincide.
     */
    private HashMap<Integer, String> preGroupKeys = new HashMap<>(), postGroupKeys = new HashMap<>();
    /**
     * One TYPE_ constant per section in display order; its size is the section count.
     */
    private ArrayList<Integer> preRowTypes = new ArrayList<>(), postRowTypes = new ArrayList<>();

    /**
     * Keyed by itemKey, holding only rows of specimen-group sections; other sections index their
     * lists by position directly.
     */
    private HashMap<String, ListItem2> preItems = new HashMap<>(), postItems = new HashMap<>();


    /**
     * Redraws from the current section lists and item maps without rebuilding them, so it reflects
     * only changes inside existing specimen, order or question objects.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Replaces all post-mode lists from the state, then rebuilds grouping, questions, section
     * types and item map in that order, because each step reads the one before.
     */
    private void applyPostAccession(LabPostAccessionState state) {
        if (state == null) {
            return;
        }
        postAccessionState = state;
        // Cleared before regrouping so keys of groups from an earlier state do not survive under
        // their old section indices.
        postGroupKeys.clear();

        this.accessionedSpecimens = postAccessionState.getSpecimensAlreadyAccessioned();
        this.specimenErrors = postAccessionState.getSpecimenErrors();
        this.canceledOrders = postAccessionState.getCanceledOrders();
        postAccessionState.getPrinterNames();

        // Sorting before grouping makes the group of the lowest-indexed specimen section 0, the
        // next new group section 1, and so on.
        sortSpecimens(accessionedSpecimens);

        this.postGroupedSpecimens = groupSpecimens(accessionedSpecimens, postGroupKeys);

        // Both lists are refilled from scratch, so questions from an earlier state or earlier
        // addSpecimen calls are dropped.
        postQuestionnaires.clear();
        postQuestions.clear();
        collectQuestionnaires(postQuestionnaires, postQuestions, accessionedSpecimens);

        rebuildPostSections();
        rebuildItems(false);

        // Stores a deep copy of each specimen's collection info as its server copy, only when none
        // is set, so reapplying a state keeps the first snapshot.
        for (LabSpecimen s : accessionedSpecimens) {
            LabCollectionInfo collectionInfo = s.getCollectionInfo();
            if (collectionInfo.getServerCollectionInfo() == null) {
                LabCollectionInfo originalCollectionInfo = collectionInfo.deepCopy();
                collectionInfo.setServerCollectionInfo(originalCollectionInfo);
            }
        }
    }

    /**
     * Fixed post order: every specimen group, then canceled orders, questions and specimen errors,
     * each non-group section present only when its list is non-empty.
     */
    private void rebuildPostSections() {
        postRowTypes.clear();
        for (int i = 0; i < postGroupedSpecimens.size(); i++) {
            postRowTypes.add(TYPE_POST_SPECIMEN_GROUP);
        }
        if (!canceledOrders.isEmpty()) {
            postRowTypes.add(TYPE_POST_CANCELED_ORDER);
        }
        if (!postQuestions.isEmpty()) {
            postRowTypes.add(TYPE_POST_QUESTION_GROUP);
        }
        if (!specimenErrors.isEmpty()) {
            postRowTypes.add(TYPE_POST_SPECIMEN_ERROR);
        }
    }

    /**
     * Adds one accessioned specimen, either to its existing group or as a new last group, then
     * re-sorts, snapshots its collection info, merges its questionnaires and rebuilds sections and
     * items before notifying.
     */
    public void addSpecimen(LabSpecimen specimen) {
        String groupKey = groupKeyOf(specimen);
        specimen.setGroupKey(groupKey);

        if (postGroupedSpecimens.containsKey(groupKey)) {
            ArrayList<LabSpecimen> group = postGroupedSpecimens.get(groupKey);
            LabSpecimen firstSpecimen = group.get(0);
            // A specimen joining a group takes the group index of the group's first specimen, so
            // every member shares one section.
            specimen.setGroupIndex(firstSpecimen.getGroupIndex());

            // Must run before the specimen is added to accessionedSpecimens, so the loop never
            // meets the new specimen itself.
            reindexSpecimens(specimen);

            group.add(specimen);
            sortSpecimens(group);
        } else {
            ArrayList<LabSpecimen> newGroup = new ArrayList<>();
            // The next free group index; with three existing groups (0, 1, 2) the new one gets 3
            // and becomes the last group section.
            int groupIndex = postGroupKeys.size();
            postGroupKeys.put(groupIndex, groupKey);
            specimen.setGroupIndex(groupIndex);
            newGroup.add(specimen);

            postGroupedSpecimens.put(groupKey, newGroup);

            postRowTypes.add(0, TYPE_POST_SPECIMEN_GROUP);
        }

        accessionedSpecimens.add(specimen);
        sortSpecimens(accessionedSpecimens);


        // Unlike applyPostAccession, this always overwrites the server copy with the specimen's
        // current collection info.
        LabCollectionInfo originalCollectionInfo = specimen.getCollectionInfo().deepCopy();
        specimen.getCollectionInfo().setServerCollectionInfo(originalCollectionInfo);

        mergeOrderQuestionnaires(postQuestionnaires, postQuestions, specimen);
        rebuildPostSections();
        rebuildItems(false);
        notifyDataSetChanged();
    }

    /**
     * Gives the new specimen the index of the first specimen after its group's run in
     * accessionedSpecimens and shifts every later specimen up by one. With A1=0, A2=1, B1=2, B2=3
     * and a new A specimen, it gets 2, B1 becomes 3 and B2 becomes 4, so sorting puts it right
     * after A2. If its group ends the list, no index is assigned here.
     */
    private void reindexSpecimens(LabSpecimen newSpecimen) {
        boolean replaced = false, indexSet = false;
        for (LabSpecimen _specimen : accessionedSpecimens) {
            if (newSpecimen.getGroupKey().equals(_specimen.getGroupKey())) {
                replaced = true;
            } else if (replaced) {
                if (!indexSet) {
                    newSpecimen.setSpecimenIndex(_specimen.getSpecimenIndex());
                    indexSet = true;
                }
                int newIndex = _specimen.getSpecimenIndex() + 1;
                _specimen.setSpecimenIndex(newIndex);
            }
        }
    }

    /**
     * AP specimens are grouped per first associated order ID, which needs at least one associated
     * order; all other specimens are grouped per specimen type, so an AP and a CP key never
     * collide.
     */
    private String groupKeyOf(LabSpecimen specimen) {
        return specimen.getIsAP() ? "AP" + specimen.getAssociatedOrders().get(0).getID() : "CP" + specimen.getCollectionInfo().getSpecType();
    }

    /**
     * Appends the questionnaires of every associated order of the specimen, skipping null or empty
     * ones, and rebuilds the whole question list from all questionnaires only if at least one was
     * added.
     */
    private void mergeOrderQuestionnaires(ArrayList<LabQuestionnaire> questionnaires, ArrayList<LabQuestion> questions, LabSpecimen specimen) {
        ArrayList<LabQuestionnaire> newQuestionnaires = null;
        ArrayList<LabOrder> associatedOrders = specimen.getAssociatedOrders();
        boolean questionnaireAdded = false;
        for (LabOrder associatedOrder : associatedOrders) {
            newQuestionnaires = associatedOrder.getQuestionnaires();
            if (newQuestionnaires != null && newQuestionnaires.size() > 0) {
                questionnaires.addAll(newQuestionnaires);
                questionnaireAdded = true;
            }
        }

        if (questionnaireAdded) {
            questions.clear();
            collectUniqueQuestions(questionnaires, questions);
        }
    }

    /**
     * Serves both modes despite the parameter names; appends every associated order's
     * questionnaires, then derives the question list from all of them.
     */
    private void collectQuestionnaires(ArrayList<LabQuestionnaire> preQuestionnaires, ArrayList<LabQuestion> preQuestions, ArrayList<LabSpecimen> specimensToProcess) {
        for (LabSpecimen specimen : specimensToProcess) {
            for (LabOrder associatedOrder : specimen.getAssociatedOrders()) {
                preQuestionnaires.addAll(associatedOrder.getQuestionnaires());
            }
        }
        collectUniqueQuestions(preQuestionnaires, preQuestions);
    }

    /**
     * Questions marked MergeAndCopy appear once per ID, keeping the first occurrence in
     * questionnaire order; every other question is added each time it occurs. Two questionnaires
     * both holding MergeAndCopy question "Q1" and a plain question "Q2" yield Q1, Q2, Q2.
     */
    private void collectUniqueQuestions(ArrayList<LabQuestionnaire> questionnaires, ArrayList<LabQuestion> questions) {
        HashSet<String> duplicateQuestions = new HashSet<>();
        for (LabQuestionnaire questionnaire : questionnaires) {
            ArrayList<LabQuestion> labQuestions = questionnaire.getQuestions();
            for (LabQuestion q : labQuestions) {

                boolean add = true;
                if (q.getDuplicateDisplay() == LabQuestion.DuplicateDisplayMode.MergeAndCopy) {
                    if (duplicateQuestions.contains(q.getID())) {
                        add = false;
                    } else {
                        duplicateQuestions.add(q.getID());
                    }
                }

                if (add) {
                    questions.add(q);
                }
            }
        }
        // Formats answers on every question of every questionnaire, including MergeAndCopy
        // duplicates left out of the list above.
        applyQuestionSettings(questionnaires);
    }

    /**
     * Linear search over post-mode specimens only, by ID equality; returns null when nothing
     * matches.
     */
    public LabSpecimen findSpecimenById(String id) {
        for (LabSpecimen specimen : accessionedSpecimens) {
            if (specimen.getID().equals(id)) {
                return specimen;
            }
        }
        return null;
    }

    /**
     * Returns null for a key with no group.
     */
    public ArrayList<LabSpecimen> getPostSpecimensByKey(String groupKey) {
        return postGroupedSpecimens.get(groupKey);
    }

    /**
     * Counts sections from the raw lists, giving the same number that the prebuilt row-type lists
     * hold for the same data.
     */
    private int countSections(boolean preAccession) {
        if (preAccession) {
            int rows = preGroupedSpecimens.size();
            if (!ordersToCancel.isEmpty()) {
                rows++;
            }
            if (!ordersToCollectLater.isEmpty()) {
                rows++;
            }
            if (!preQuestions.isEmpty()) {
                rows++;
            }
            if (!orderErrors.isEmpty()) {
                rows++;
            }
            if (hasPrinter()) {
                rows++;
            }
            return rows;
        } else {
            int rows = 0;
            rows += postGroupedSpecimens.size();
            if (!canceledOrders.isEmpty()) {
                rows++;
            }
            if (!postQuestions.isEmpty()) {
                rows++;
            }
            if (!specimenErrors.isEmpty()) {
                rows++;
            }
            return rows;
        }
    }

    /**
     * Every specimen takes one row plus one per associated order; specimens with 3 and 1 orders
     * give 2 + 4 = 6 rows.
     */
    private int countGroupRows(int section, boolean preAccession) {
        ArrayList<LabSpecimen> specimens = preAccession ? getPreSpecimens(section) : getPostSpecimens(section);
        int rows = 0;

        for (LabSpecimen specimen : specimens) {
            rows += specimen.getAssociatedOrders().size();
        }
        rows += specimens.size();
        return rows;
    }

    /**
     * Returns null when the key has no entry, for example a row outside any specimen group.
     */
    private ListItem2 getItem(boolean preAccession, int section, int position) {
        return preAccession ? preItems.get(itemKey(section, position)) : postItems.get(itemKey(section, position));
    }

    private void rebuildItems(boolean preAccession) {
        if (preAccession) {
            rebuildItemMap(true, preItems);
        } else {
            rebuildItemMap(false, postItems);
        }
    }

    /**
     * Lays rows out as each specimen followed by its orders, marking each specimen's final order
     * as last. A section 0 with specimen S and orders O1, O2 maps "0_0" to S, "0_1" to O1 and
     * "0_2" to O2 with last set.
     */
    private void rebuildItemMap(boolean preAccession, HashMap<String, ListItem2> map) {
        map.clear();
        ArrayList<Integer> rowList = preAccession ? preRowTypes : postRowTypes;
        for (int section = 0; section < rowList.size(); section++) {
            // Specimen groups come first; stop at the first other section
            if (preAccession ? !isPreGroup(section) : !isPostGroup(section)) {
                return;
            }

            int row = 0;
            ArrayList<LabSpecimen> specimens = preAccession ? getPreSpecimens(section) : getPostSpecimens(section);
            for (LabSpecimen _s : specimens) {
                map.put(itemKey(section, row), new ListItem2(_s, null, false));
                row++;
                ArrayList<LabOrder> orders = _s.getAssociatedOrders();
                int count = orders.size();
                for (int i = 0; i < count; i++) {
                    LabOrder _order = orders.get(i);
                    // Marks only the final order of each specimen, not of the whole section.
                    boolean last = i + 1 == count;
                    map.put(itemKey(section, row), new ListItem2(null, _order, last));
                    row++;
                }
            }
        }
    }

    /**
     * Returns null when the section has no group key, that is, for a non-group section.
     */
    private ArrayList<LabSpecimen> getPreSpecimens(int section) {
        String key = preGroupKeys.get(section);
        return preGroupedSpecimens.get(key);
    }

    private ArrayList<LabSpecimen> getPostSpecimens(int section) {
        String key = postGroupKeys.get(section);
        return postGroupedSpecimens.get(key);
    }

    /**
     * Section 2, row 5 gives "2_5"; the underscore keeps 1 and 12 apart from 11 and 2.
     */
    private String itemKey(int section, int row) {
        return section + "_" + row;
    }

    /**
     * Throws IndexOutOfBoundsException for a section past the end of the current mode's list.
     */
    private int getSectionType(int section, boolean preAccession) {
        return preAccession ? preRowTypes.get(section) : postRowTypes.get(section);
    }

    private boolean isPreGroup(int section) {
        return getSectionType(section, true) == TYPE_PRE_SPECIMEN_GROUP;
    }

    private boolean isPreOrdersToCancel(int section) {
        return getSectionType(section, true) == TYPE_PRE_ORDERS_TO_CANCEL;
    }

    private boolean isPreCollectLater(int section) {
        return getSectionType(section, true) == TYPE_PRE_COLLECT_LATER;
    }

    private boolean isPreErrors(int section) {
        return getSectionType(section, true) == TYPE_PRE_ERRORS;
    }

    private boolean isPreQuestions(int section) {
        return getSectionType(section, true) == TYPE_PRE_QUESTION_GROUP;
    }

    private boolean isPrinterRow(int section) {
        return getSectionType(section, true) == TYPE_PRINTER;
    }

    private boolean isPostGroup(int section) {
        return getSectionType(section, false) == TYPE_POST_SPECIMEN_GROUP;
    }

    private boolean isPostCanceled(int section) {
        return getSectionType(section, false) == TYPE_POST_CANCELED_ORDER;
    }

    private boolean isPostQuestions(int section) {
        return getSectionType(section, false) == TYPE_POST_QUESTION_GROUP;
    }

    private boolean isPostErrors(int section) {
        return getSectionType(section, false) == TYPE_POST_SPECIMEN_ERROR;
    }

    /**
     * Rebuilds pre-mode lists, grouping, questions, section types and item map in dependency
     * order; a null state keeps everything from before.
     */
    private void applyPreAccession(LabPreAccessionState state) {
        if (state == null) {
            return;
        }
        preAccessionState = state;
        preGroupKeys.clear();

        this.specimensToPrint = preAccessionState.getSpecimensToPrint();
        this.ordersToCancel = preAccessionState.getOrdersToCancel();
        this.ordersToCollectLater = preAccessionState.getOrdersToCollectLater();
        this.orderErrors = preAccessionState.getOrderErrors();

        sortSpecimens(specimensToPrint);

        this.preGroupedSpecimens = groupSpecimens(specimensToPrint, preGroupKeys);

        preQuestionnaires.clear();
        preQuestions.clear();
        collectQuestionnaires(preQuestionnaires, preQuestions, specimensToPrint);

        // Fixed pre order: every specimen group, then orders to cancel, questions, printer,
        // collect later and order errors.
        preRowTypes.clear();
        for (int i = 0; i < preGroupedSpecimens.size(); i++) {
            preRowTypes.add(TYPE_PRE_SPECIMEN_GROUP);
        }
        if (!ordersToCancel.isEmpty()) {
            preRowTypes.add(TYPE_PRE_ORDERS_TO_CANCEL);
        }
        if (!preQuestions.isEmpty()) {
            preRowTypes.add(TYPE_PRE_QUESTION_GROUP);
        }
        // The printer section depends on the mode flag at apply time, because
        // getPrinterRequirement returns None outside pre mode.
        if (hasPrinter()) {
            preRowTypes.add(TYPE_PRINTER);
        }
        if (!ordersToCollectLater.isEmpty()) {
            preRowTypes.add(TYPE_PRE_COLLECT_LATER);
        }
        if (!orderErrors.isEmpty()) {
            preRowTypes.add(TYPE_PRE_ERRORS);
        }

        rebuildItems(true);
    }

    /**
     * Walks the sorted specimens, sets each one's group key and group index and fills groupKeys
     * with index to key in first-seen order. Sorted specimens keyed CP-blood, CP-urine, CP-blood
     * give groups 0 and 1, both blood specimens index 0.
     */
    private HashMap<String, ArrayList<LabSpecimen>> groupSpecimens(ArrayList<LabSpecimen> preSpecimensToPrint, HashMap<Integer, String> groupKeys) {
        HashMap<String, ArrayList<LabSpecimen>> preGroupedSpecimens = new HashMap<>();

        int groupIndex = 0;
        for (LabSpecimen _s : preSpecimensToPrint) {
            String groupKey = groupKeyOf(_s);
            _s.setGroupKey(groupKey);

            if (preGroupedSpecimens.containsKey(groupKey)) {
                ArrayList<LabSpecimen> group = preGroupedSpecimens.get(groupKey);
                LabSpecimen firstSpecimen = group.get(0);
                _s.setGroupIndex(firstSpecimen.getGroupIndex());

                group.add(_s);
            } else {
                ArrayList<LabSpecimen> newGroup = new ArrayList<>();

                groupKeys.put(groupIndex, groupKey);
                _s.setGroupIndex(groupIndex);
                groupIndex++;

                newGroup.add(_s);
                preGroupedSpecimens.put(groupKey, newGroup);
            }

        }

        // Re-sorts each group by specimen index; the input is already sorted, so this keeps that
        // order within groups.
        for (ArrayList<LabSpecimen> group : preGroupedSpecimens.values()) {
            sortSpecimens(group);
        }
        return preGroupedSpecimens;
    }

    /**
     * Questions alone do not count as pre data.
     */
    public boolean hasPreData() {
        return !specimensToPrint.isEmpty() || !ordersToCancel.isEmpty() || !ordersToCollectLater.isEmpty() || !orderErrors.isEmpty();
    }

    public boolean hasPostData() {
        return !accessionedSpecimens.isEmpty() || !specimenErrors.isEmpty() || !canceledOrders.isEmpty();
    }

    /**
     * The row-type lists start non-null and are only cleared, never replaced, so their size is
     * what is returned.
     */
    @Override
    public int getSectionCount() {
        if (preAccession) {
            return preRowTypes != null ? preRowTypes.size() : countSections(true);
        } else {
            return postRowTypes != null ? postRowTypes.size() : countSections(false);
        }
    }

    /**
     * Row count follows the section type: group sections count specimens plus orders, printer has
     * one row when a printer applies, others use their list size; an unknown type gives 0.
     */
    @Override
    public int getRowCount(int section) {
        int rowCount = 0;
        if (preAccession) {
            if (isPreGroup(section)) {
                rowCount = countGroupRows(section, true);
            } else if (isPreOrdersToCancel(section)) {
                rowCount = ordersToCancel.size();
            } else if (isPreCollectLater(section)) {
                rowCount = ordersToCollectLater.size();
            } else if (isPreErrors(section)) {
                rowCount = orderErrors.size();
            } else if (isPreQuestions(section)) {
                rowCount = preQuestions.size();
            } else if (isPrinterRow(section)) {
                rowCount = hasPrinter() ? 1 : 0;
            }
        } else {
            if (isPostGroup(section)) {
                rowCount = countGroupRows(section, false);
            } else if (isPostCanceled(section)) {
                rowCount = canceledOrders.size();
            } else if (isPostErrors(section)) {
                rowCount = specimenErrors.size();
            } else if (isPostQuestions(section)) {
                rowCount = postQuestions.size();
            }
        }
        return rowCount;
    }

    /**
     * Group rows take their type from the item map; every other section returns its own section
     * constant, which onCreateRowViewHolder maps to a holder. A missing item falls through to 0.
     */
    @Override
    public int getRowViewType(int section, int position) {
        if (preAccession) {
            if (isPreGroup(section)) {
                ListItem2 item = getItem(true, section, position);
                if (item != null) {
                    if (item.hasSpecimen()) {
                        return TYPE_PRE_SPECIMEN_ITEM;
                    }
                    if (item.hasOrder()) {
                        return TYPE_PRE_ORDER_ITEM;
                    }
                }
            } else if (isPreOrdersToCancel(section)) {
                return TYPE_PRE_ORDERS_TO_CANCEL;
            } else if (isPreCollectLater(section)) {
                return TYPE_PRE_COLLECT_LATER;
            } else if (isPreErrors(section)) {
                return TYPE_PRE_ERRORS;
            } else if (isPreQuestions(section)) {
                return TYPE_PRE_QUESTION_GROUP;
            } else if (isPrinterRow(section)) {
                return TYPE_PRINTER;
            }
        } else {
            if (isPostGroup(section)) {
                ListItem2 item = getItem(false, section, position);
                if (item != null) {
                    if (item.hasSpecimen()) {
                        return TYPE_POST_SPECIMEN_ITEM;
                    }
                    if (item.hasOrder()) {
                        return TYPE_POST_ORDER_ITEM;
                    }
                }
            } else if (isPostCanceled(section)) {
                return TYPE_POST_CANCELED_ORDER;
            } else if (isPostErrors(section)) {
                return TYPE_POST_SPECIMEN_ERROR;
            } else if (isPostQuestions(section)) {
                return TYPE_POST_QUESTION_GROUP;
            }
        }
        return 0;
    }

    /**
     * Every header uses the same holder and receives the section type with its title; group titles
     * come from row 0, which rebuildItemMap always fills with a specimen.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        StatusRowViewHolder statusViewHolder = (StatusRowViewHolder) viewHolder;
        if (preAccession) {
            if (isPreGroup(section)) {
                statusViewHolder.bindStatus(TYPE_PRE_SPECIMEN_GROUP, specimenTitle(getItem(true, section, 0).getSpecimen()));
            } else if (isPreOrdersToCancel(section)) {
                statusViewHolder.bindStatus(TYPE_PRE_ORDERS_TO_CANCEL, context.getString(AppStrings.lab_orders_to_cancel_header));
            } else if (isPreCollectLater(section)) {
                statusViewHolder.bindStatus(TYPE_PRE_COLLECT_LATER, context.getString(AppStrings.lab_collect_later_header));
            } else if (isPreErrors(section)) {
                statusViewHolder.bindStatus(TYPE_PRE_ERRORS, context.getString(AppStrings.lab_order_errors_header));
            } else if (isPreQuestions(section)) {
                statusViewHolder.bindStatus(TYPE_PRE_QUESTION_GROUP, context.getString(AppStrings.lab_questions_header));
            } else if (isPrinterRow(section)) {
                statusViewHolder.bindStatus(TYPE_PRINTER, context.getString(AppStrings.lab_printer_header));
            }
        } else {
            if (isPostGroup(section)) {
                statusViewHolder.bindStatus(TYPE_POST_SPECIMEN_GROUP, specimenTitle(getItem(false, section, 0).getSpecimen()));
            } else if (isPostCanceled(section)) {
                statusViewHolder.bindStatus(TYPE_POST_CANCELED_ORDER, context.getString(AppStrings.lab_canceled_orders_header));
            } else if (isPostErrors(section)) {
                statusViewHolder.bindStatus(TYPE_POST_SPECIMEN_ERROR, context.getString(AppStrings.lab_specimen_errors_header));
            } else if (isPostQuestions(section)) {
                statusViewHolder.bindStatus(TYPE_POST_QUESTION_GROUP, context.getString(AppStrings.lab_questions_header));
            }

        }
    }

    /**
     * Dispatches first on the holder class and then on the type the holder was created with, so a
     * holder only binds data of the kind it was built for.
     */
    @Override
    public void onBindRowViewHolder(RecyclerView.ViewHolder viewHolder, int section, int position) {
        LabSettings labSettings = LabHelper.getSettings(session);
        Class<? extends RecyclerView.ViewHolder> viewHolderClass = viewHolder.getClass();
        if (viewHolderClass == SpecimenViewHolder.class) {
            SpecimenViewHolder specimenViewHolder = (SpecimenViewHolder) viewHolder;
            // The mode is the view type given at construction, telling pre specimens from post
            // ones.
            int viewType = specimenViewHolder.getMode();
            switch (viewType) {
                case TYPE_PRE_SPECIMEN_ITEM: {
                    LabSpecimen specimen = getItem(true, section, position).getSpecimen();
                    specimenViewHolder.bind(specimen, labSettings, editable);
                    break;
                }
                case TYPE_POST_SPECIMEN_ITEM: {
                    LabSpecimen specimen = getItem(false, section, position).getSpecimen();
                    specimenViewHolder.bind(specimen, labSettings, editable);
                    // Post subtitle: a not-collected specimen shows its container description with
                    // the not-collected label, a collected one its comment in an AP or CP format
                    // when non-empty, otherwise an empty string clears any old subtitle.
                    String msg = "";
                    if (!specimen.getIsCollected()) {
                        msg = LabHelper.describeContainers(specimen, context.getString(AppStrings.lab_not_collected));
                    } else if (!TextUtils.isEmpty(specimen.getCollectionInfo().getSpecimenComment())) {
                        String comment = specimen.getCollectionInfo().getSpecimenComment();
                        msg = specimen.getIsAP() ? context.getString(AppStrings.lab_ap_specimen_comment, comment) : context.getString(AppStrings.lab_cp_specimen_comment, comment);
                    }
                    specimenViewHolder.setSubtitle(msg);
                    break;
                }
            }
        } else if (viewHolderClass == OrderDetailsViewHolder.class) {
            OrderDetailsViewHolder orderDetailsViewHolder = (OrderDetailsViewHolder) viewHolder;
            int viewType = orderDetailsViewHolder.getViewType();
            switch (viewType) {
                case TYPE_PRE_COLLECT_LATER: {
                    LabOrder order = ordersToCollectLater.get(position);
                    // True only for the final position of the list, so the holder can treat the
                    // section's last row differently.
                    boolean isLast = position + 1 >= ordersToCollectLater.size();
                    orderDetailsViewHolder.bind(order, "", isLast, labSettings, editable);
                    break;
                }
                case TYPE_PRE_ORDERS_TO_CANCEL: {
                    LabOrder order = ordersToCancel.get(position);
                    boolean isLast = position + 1 >= ordersToCancel.size();
                    orderDetailsViewHolder.bind(order, "", isLast, labSettings, editable);
                    break;
                }
                case TYPE_POST_CANCELED_ORDER: {
                    LabOrder order = canceledOrders.get(position);
                    boolean isLast = position + 1 >= canceledOrders.size();
                    orderDetailsViewHolder.bind(order, "", isLast, labSettings, editable);
                    break;
                }
                case TYPE_PRE_ORDER_ITEM: {
                    ListItem2 item = getItem(true, section, position);
                    orderDetailsViewHolder.bind(item.getOrder(), "", item.isLast(), labSettings, editable);
                    break;
                }
                case TYPE_POST_ORDER_ITEM: {
                    ListItem2 item = getItem(false, section, position);
                    orderDetailsViewHolder.bind(item.getOrder(), "", item.isLast(), labSettings, editable);
                    break;
                }
                case TYPE_PRE_ERRORS: {
                    LabOrder order = orderErrors.get(position);
                    boolean isLast = position + 1 >= orderErrors.size();
                    orderDetailsViewHolder.bind(order, "", isLast, labSettings, editable);
                    break;
                }
                case TYPE_POST_SPECIMEN_ERROR: {
                    String errorMessage = specimenErrors.get(position);
                    boolean isLast = position + 1 >= specimenErrors.size();
                    // Specimen errors are plain strings, so no order is bound and the text goes in
                    // the message slot.
                    orderDetailsViewHolder.bind(null, errorMessage, isLast, labSettings, editable);
                    break;
                }
            }
        } else if (viewHolderClass == QuestionViewHolder.class) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder) viewHolder;
            int viewType = questionViewHolder.getViewType();
            switch (viewType) {
                case TYPE_POST_QUESTION_GROUP: {
                    // Passes the position as the question's number within the section alongside
                    // the last-row flag.
                    questionViewHolder.bind(postQuestions.get(position), position, position + 1 >= postQuestions.size(), labSettings, editable);
                    break;
                }
                case TYPE_PRE_QUESTION_GROUP: {
                    questionViewHolder.bind(preQuestions.get(position), position, position + 1 >= preQuestions.size(), labSettings, editable);
                    break;
                }
            }
        } else if (viewHolderClass == PrinterViewHolder.class) {
            ((PrinterViewHolder) viewHolder).bind(listener.getPrinterRecord(), getPrinterRequirement(), editable);
        }
    }


    /**
     * Null-tolerant wrapper, returning an empty string instead of building a title.
     */
    public String specimenTitleOrEmpty(LabSpecimen specimen) {
        return specimen == null ? "" : specimenTitle(specimen);
    }

    /**
     * Uses the specimen-type title when a type is present, otherwise the generic specimen title.
     */
    private String specimenTitle(LabSpecimen specimen) {
        String specType = specimen.getCollectionInfo().getSpecType();
        return !TextUtils.isEmpty(specType) ? context.getString(AppStrings.lab_specimen_type_title, specType) : context.getString(AppStrings.lab_specimen_title);
    }


    /**
     * All sections share one header layout; StatusRowViewHolder differentiates them by the type
     * passed in onBindHeaderViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppLayouts.lab_collection_header, parent, false);
        return new StatusRowViewHolder(view, context);
    }

    /**
     * Both specimen types share one layout, as do both question types; every remaining type,
     * including 0 and all order-like section types, gets the order row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_PRE_SPECIMEN_ITEM:
            case TYPE_POST_SPECIMEN_ITEM: {
                View view = inflater.inflate(AppLayouts.lab_specimen_row, parent, false);
                // Task settings may be absent, in which case the holder receives null OCC
                // settings.
                SpecimenViewHolder specimenViewHolder = new SpecimenViewHolder(view, context, viewType, session.getTaskSettings() == null ? null : session.getTaskSettings().getOccSettings());
                specimenViewHolder.setListener(this);
                return specimenViewHolder;
            }
            case TYPE_PRINTER: {
                View view = inflater.inflate(AppLayouts.lab_printer_row, parent, false);
                PrinterViewHolder printerViewHolder = new PrinterViewHolder(view, context, getPrinterRequirement(), this);
                return printerViewHolder;
            }
            case TYPE_PRE_QUESTION_GROUP:
            case TYPE_POST_QUESTION_GROUP: {
                View view = inflater.inflate(AppLayouts.lab_question_row, parent, false);
                QuestionViewHolder questionViewHolder = new QuestionViewHolder(view, context, viewType);
                questionViewHolder.setListener(this);
                return questionViewHolder;
            }
            default: {
                View view = inflater.inflate(AppLayouts.lab_order_row, parent, false);
                OrderDetailsViewHolder orderDetailsViewHolder = new OrderDetailsViewHolder(view, context, viewType);
                orderDetailsViewHolder.setActionListener(this);
                return orderDetailsViewHolder;
            }
        }
    }

    /**
     * Smooth-scrolls so the target row snaps to the top. LinearSmoothScroller reads
     * calculateSpeedPerPixel as milliseconds per pixel, so at 480 dpi this is 75/480 ≈ 0.16 ms per
     * pixel, and the speed stays the same in physical distance across densities.
     */
    private void scrollToPosition(int section, int position) {
        scrollToSectionOffset(section, position, new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 75f / displayMetrics.densityDpi;
            }
        });
    }

    /**
     * Scrolls to the first row of the printer section in the pre-mode section list.
     */
    public void scrollToPrinter() {
        int section = this.preRowTypes.indexOf(TYPE_PRINTER);
        scrollToPosition(section, 0);
    }

    /**
     * Finds the section holding the specimen and its flat row offset, counting one row per earlier
     * specimen plus its orders. Earlier specimens with 2 and 0 orders put the target at position
     * 4; nothing happens if the specimen is in no post group.
     */
    public void scrollToSpecimen(LabSpecimen deltaSpecimen) {
        int section = -1, position = 0;
        for (int key : this.postGroupKeys.keySet()) {
            ArrayList<LabSpecimen> postSpecimens = getPostSpecimens(key);
            for (LabSpecimen specimen : postSpecimens) {
                // Matches by equals, so what counts as the same specimen depends on LabSpecimen.
                if (specimen.equals(deltaSpecimen)) {
                    section = key;
                    break;
                }
                position++;
                ArrayList<LabOrder> associatedOrders = specimen.getAssociatedOrders();
                position += associatedOrders.size();
            }
            if (section >= 0) {
                break;
            }
            // The offset restarts for each group searched, since positions are relative to their
            // section.
            position = 0;
        }

        if (section < 0) {
            return;
        }

        scrollToPosition(section, position);
    }

    /**
     * The following overrides forward holder events to the listener: an order row's action is
     * collecting a collect-later order (primary), keeping an order to cancel (secondary) or taking
     * a specimen's order off the labels (tertiary); tapping an order row shows its instructions.
     */
    @Override
    public void onSpecimenClicked(LabSpecimen specimen) {
        listener.onSpecimenSelected(specimen);
    }

    @Override
    public void onSecondaryAction(LabOrder order) {
        listener.onOrderSelected(order);
    }

    @Override
    public void onPrimaryAction(LabOrder order) {
        listener.onOrderCollectLater(order);
    }

    @Override
    public void onTertiaryAction(LabOrder order) {
        listener.onOrderAction(order);
    }

    @Override
    public void onOrderSelected(LabOrder order) {
        listener.onOrderRemoved(order);
    }

    /**
     * These two forwards do nothing when no listener is set.
     */
    @Override
    public void onPrinterClicked() {
        if (listener != null) {
            listener.onSelectPrinterRequested();
        }
    }

    @Override
    public void onQuestionClick(int currentPage) {
        if (listener != null) {
            listener.onPageChanged(currentPage);
        }
    }

    /**
     * Receives every user action from the rows and supplies the printer record shown in the
     * printer row.
     */
    public interface CollectionListener {
        void onSpecimenSelected(LabSpecimen specimen);

        void onOrderSelected(LabOrder order);

        void onOrderCollectLater(LabOrder order);

        void onOrderAction(LabOrder order);

        LabRecord getPrinterRecord();

        void onPageChanged(int currentPage);

        void onSelectPrinterRequested();

        void onOrderRemoved(LabOrder order);
    }


    /**
     * A printer row appears only in pre mode, with task settings, a requirement other than None
     * and at least one specimen to print.
     */
    public boolean hasPrinter() {
        return getPrinterRequirement() != PrinterRequirement.None && specimensToPrint.size() > 0;
    }

    /**
     * Replaces the questionnaire list and re-derives questions, but does not rebuild section
     * types, item map or notify; callers must trigger that if the question section should appear
     * or vanish.
     */
    public void setPostQuestionnaires(ArrayList<LabQuestionnaire> questionnaires) {
        this.postQuestionnaires = questionnaires;
        postQuestions.clear();
        collectUniqueQuestions(this.postQuestionnaires, postQuestions);
    }

    /**
     * Pre state is applied before post state, and each one is skipped if null; one notify covers
     * both.
     */
    public void setAccessionState(LabPreAccessionState preAccessionState, LabPostAccessionState postAccessionState) {
        applyPreAccession(preAccessionState);
        applyPostAccession(postAccessionState);
        notifyDataSetChanged();
    }

    /**
     * Replaces the pre questionnaire list and re-derives questions, with no section rebuild or
     * notify.
     */
    public void setPreQuestionnaires(ArrayList<LabQuestionnaire> questionnaires) {
        this.preQuestionnaires = questionnaires;
        preQuestions.clear();
        collectUniqueQuestions(this.preQuestionnaires, preQuestions);
    }

    public void setListener(CollectionListener listener) {
        this.listener = listener;
    }

    /**
     * The specimen's place in its collected group, e.g. "2 of 3".
     */
    public String getGroupPositionText(LabSpecimen specimen) {
        ArrayList<LabSpecimen> group = getPostSpecimensByKey(specimen.getGroupKey());
        return context.getString(AppStrings.lab_group_position, group.indexOf(specimen) + 1, group.size());
    }

    public ArrayList<LabOrder> getOrdersToCollectLater() {
        return ordersToCollectLater;
    }


    /**
     * Returns None outside pre mode or without task settings, so post mode never shows a printer.
     */
    public PrinterRequirement getPrinterRequirement() {
        if (session.getTaskSettings() == null || !preAccession) {
            return PrinterRequirement.None;
        }
        return session.getTaskSettings().getPrinterRequirement();
    }

    /**
     * Starts with empty lists; nothing is shown until setAccessionState is called.
     */
    public LabCollectionAdapter(Context context, CollectionFragment session, boolean preAccession, boolean editable) {
        this.context = context;
        this.session = session;
        this.preAccession = preAccession;
        this.editable = editable;
    }

    public ArrayList<LabOrder> getOrdersToCancel() {
        return ordersToCancel;
    }

    /**
     * Empties every list and map for both modes without notifying, so a notify is needed before
     * the view redraws.
     */
    public void clearAll() {
        this.specimensToPrint.clear();
        this.ordersToCancel.clear();
        this.ordersToCollectLater.clear();
        this.orderErrors.clear();
        this.preQuestionnaires.clear();
        this.preQuestions.clear();
        this.preGroupedSpecimens.clear();
        this.postGroupedSpecimens.clear();
        this.accessionedSpecimens.clear();
        this.specimenErrors.clear();
        this.canceledOrders.clear();
        this.postQuestionnaires.clear();
        this.postQuestions.clear();
        this.preGroupKeys.clear();
        this.postGroupKeys.clear();
        this.preRowTypes.clear();
        this.postRowTypes.clear();
        this.preItems.clear();
        this.postItems.clear();
    }

    /**
     * Only accessioned specimens are checked; specimens to print are never reported dirty here.
     */
    public ArrayList<LabSpecimen> getDirtySpecimens() {
        ArrayList<LabSpecimen> dirtySpecimens = new ArrayList<>();
        for (LabSpecimen specimen : accessionedSpecimens) {
            if (specimen.getCollectionInfo().getDirty()) {
                dirtySpecimens.add(specimen);
            }
        }

        return dirtySpecimens;
    }

    /**
     * Only flips the mode; both data sets remain built, so switching back needs no reapply.
     */
    public void switchToPostMode() {
        preAccession = false;
        notifyDataSetChanged();
    }

    public void switchToPreMode() {
        preAccession = true;
        notifyDataSetChanged();
    }

    public ArrayList<LabSpecimen> getAccessionedSpecimens() {
        return accessionedSpecimens;
    }

    public ArrayList<LabSpecimen> getSpecimensToPrint() {
        return specimensToPrint;
    }

    public ArrayList<LabQuestionnaire> getPreQuestionnaires() {
        return preQuestionnaires;
    }

    public ArrayList<LabQuestion> getPreQuestions() {
        return preQuestions;
    }

    public ArrayList<LabQuestionnaire> getPostQuestionnaires() {
        return postQuestionnaires;
    }

    public LabPostAccessionState getPostAccessionState() {
        return postAccessionState;
    }

    public LabPreAccessionState getPreAccessionState() {
        return preAccessionState;
    }

    /**
     * Ascending by specimen index; Collections.sort is stable, so equal indices keep their current
     * order.
     */
    private void sortSpecimens(ArrayList<LabSpecimen> specimensToPrint) {
        Collections.sort(specimensToPrint, (o1, o2) -> {
            if (o1.getSpecimenIndex() > o2.getSpecimenIndex()) {
                return 1;
            } else if (o1.getSpecimenIndex() < o2.getSpecimenIndex()) {
                return -1;
            }
            return 0;
        });
    }


    /**
     * Runs LabHelper.formatAnswers on every question with the session's current lab settings, once
     * per call.
     */
    private void applyQuestionSettings(ArrayList<LabQuestionnaire> questionnaires) {
        LabSettings labSettings = LabHelper.getSettings(session);
        Iterator<LabQuestionnaire> iterator = questionnaires.iterator();
        while (iterator.hasNext()) {
            ArrayList<LabQuestion> labQuestions = iterator.next().getQuestions();
            for (LabQuestion q : labQuestions) {
                LabHelper.formatAnswers(q, context, labSettings);
            }
        }
    }

    // A row of a specimen group: either a specimen or one of its orders
    private class ListItem2 {
        /**
         * Set only for order rows.
         */
        private LabOrder order;
        /**
         * Set only for specimen rows.
         */
        private LabSpecimen specimen;
        /**
         * Meaningful only for order rows.
         */
        private boolean last;

        private LabOrder getOrder() {
            return order;
        }

        private LabSpecimen getSpecimen() {
            return specimen;
        }

        private boolean isLast() {
            return last;
        }

        private boolean hasOrder() {
            return order != null;
        }

        private boolean hasSpecimen() {
            return specimen != null;
        }

        /**
         * A specimen takes precedence: when one is given, order and last are ignored. With both
         * null the item stays empty, and getRowViewType returns 0 for it.
         */
        private ListItem2(LabSpecimen specimen, LabOrder order, boolean last) {
            if (order == null && specimen == null) {
                return;
            }
            if (specimen != null) {
                this.specimen = specimen;
            } else {
                this.order = order;
                this.last = last;
            }
        }
    }
}
