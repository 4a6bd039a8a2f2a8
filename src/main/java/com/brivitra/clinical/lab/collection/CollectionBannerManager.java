/*
 * Inflates a set of lab banners into a given container and decides which of them show as the
 * collection screen switches between a collapsed and an expanded layout. Print and details banners
 * belong to the collapsed layout, while reprint, documented and scan-at-end banners belong to the
 * expanded one. Every show or hide call records the wanted visibility in a field and only touches
 * the view when the banner belongs to the current layout. Because of this, saveAndHideBanners and
 * restoreBanners can swap the two sets without losing state. Action clicks come back through
 * onBannerAction and are passed to the registered BannerClickListener as BannerType integer
 * values.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.clinical.lab.sharedviews.LabBanner;
import com.brivitra.util.ValueHolder;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

/**
 * Manager that handles the banners needed for the collection screen
 */
public class CollectionBannerManager implements LabBanner.BannerDelegate{

    /* Interface to listen for banner action clicks */
    public interface BannerClickListener{
        /**
         * Receives the getValue() of a BannerType rather than the enum itself, so listeners
         * compare against those integers.
         */
        void onBannerClick(int type);
    }

    /* Different banners that are present*/
    public enum BannerType implements ValueHolder<Integer> {
        /**
         * Only values 0 to 3 are sent by onBannerAction; RequiredFieldsBannerType (4) is never
         * sent by this class.
         */
        PrintLabelBannerType(0),
        ReprintLabelBannerType(1),
        CollectionsDocumentedBannerType(2),
        ScanAtEndBannerType(3),
        RequiredFieldsBannerType(4);

        final int _value;
        BannerType(final int val) {
            _value = val;
        }

        @Override
        public Integer getValue() {
            return _value;
        }
    }

    private LabBanner printBanner;
    private LabBanner detailsBanner;
    private LabBanner reprintBanner;
    private LabBanner documentedBanner;
    private LabBanner scanAtEndBanner;

    /**
     * True while the collapsed layout is active and decides which set of banners the show methods
     * may make visible; after construction only saveAndHideBanners and restoreBanners change it.
     */
    private boolean collapsed;
    private Context context;
    private BannerClickListener bannerListener;

    /**
     * Wanted visibility of the collapsed-layout banners: saveAndHideBanners applies these to the
     * views, and restoreBanners refreshes them from the views.
     */
    private int printVisibility;
    private int detailsVisibility;

    //Variables to store saved visibilities
    private int savedReprintVisibility;
    private int savedDocumentedVisibility;
    private int savedScanVisibility;
    /**
     * Only saveAndHideBanners and restoreBanners read or write this, so hideDetailsBanner and
     * showDetailsBanner do not change what the details banner gets in the expanded layout.
     */
    private int savedDetailsVisibility;




    public CollectionBannerManager(LinearLayout view, Context context, boolean isCollapsed) {
        this.context = context;
        collapsed = isCollapsed;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to the container (third argument true) is what lets the following findViewById
        // calls on the container find the banners.
        inflater.inflate(AppLayouts.collection_banners, view, true);

        printBanner = view.findViewById(AppIds.print_banner);
        detailsBanner =  view.findViewById(AppIds.details_banner);
        reprintBanner =  view.findViewById(AppIds.reprint_banner);
        documentedBanner =  view.findViewById(AppIds.documented_banner);
        scanAtEndBanner =  view.findViewById(AppIds.scan_at_end_banner);

        // The details banner is never given this delegate, so onBannerAction has no branch for it.
        printBanner.setDelegate(this);
        reprintBanner.setDelegate(this);
        documentedBanner.setDelegate(this);
        scanAtEndBanner.setDelegate(this);

        // All banners start hidden whatever the starting mode, and nothing shows until a show
        // method runs.
        printBanner.setVisibility(View.GONE);
        detailsBanner.setVisibility(View.GONE);
        reprintBanner.setVisibility(View.GONE);
        documentedBanner.setVisibility(View.GONE);
        scanAtEndBanner.setVisibility(View.GONE);

        // Starting every remembered value as GONE means a mode switch before any show call keeps
        // all banners hidden.
        printVisibility = View.GONE;
        detailsVisibility = View.GONE;
        savedReprintVisibility = View.GONE;
        savedDocumentedVisibility = View.GONE;
        savedScanVisibility = View.GONE;
        savedDetailsVisibility = View.GONE;
    }

    /**
     * Hide methods set the view in either mode because GONE is right for both layouts, and they
     * also clear the remembered value so a later mode switch does not bring the banner back.
     */
    private void hideDocumentedBanner(){
        documentedBanner.setVisibility(View.GONE);
        savedDocumentedVisibility = View.GONE;
    }

    private void hidePrintBanner(){
        printBanner.setVisibility(View.GONE);
        printVisibility = View.GONE;
    }

    private void hideReprintBanner(){
        reprintBanner.setVisibility(View.GONE);
        savedReprintVisibility = View.GONE;
    }

    private void hideDetailsBanner(){
        detailsBanner.setVisibility(View.GONE);
        detailsVisibility = View.GONE;
    }

    private void hideScanAtEndBanner(){
        scanAtEndBanner.setVisibility(View.GONE);
        savedScanVisibility = View.GONE;
    }

    /**
     * Sets the print banner text and action for a label that still needs printing
     */
    private void showPrintRequiredPrompt() {
        printBanner.setBannerText(context.getString(AppStrings.print_required_text));
        printBanner.setBannerActionText(context.getString(AppStrings.print_action));
    }

    /**
     * Sets the print banner text and action for printing the label
     */
    private void showPrintLabelPrompt() {
        printBanner.setBannerText(context.getString(AppStrings.print_label_text));
        printBanner.setBannerActionText(context.getString(AppStrings.print_label_action));
    }

    /**
     * Sets the print banner text and action for print and documentation
     */
    private void showPrintCollectionPrompt() {
        printBanner.setBannerText(context.getString(AppStrings.print_collection_text));
        printBanner.setBannerActionText(context.getString(AppStrings.print_collection_action));
    }

    /**
     * Informational prompt
     */
    private void showPrintNoActionPrompt() {
        printBanner.setBannerText(context.getString(AppStrings.print_label_text));
        // Differs from showPrintLabelPrompt only in the action label; both use print_label_text.
        printBanner.setBannerActionText("");
    }

    /**
     * Banner showing that collections were documented
     */
    private void showDocumentedBanner(){
        //Show documented to the user
        savedDocumentedVisibility = View.VISIBLE;
        // The banner is marked wanted before the mode check, so a later restoreBanners shows it
        // even though it stays hidden now while collapsed.
        if(collapsed){
            documentedBanner.setVisibility(View.GONE);
        }
        else{
            documentedBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the print banner while collapsed
     */
    private void showPrintBanner(){
        printVisibility = View.VISIBLE;
        // Unlike the expanded banners, print belongs to the collapsed layout: in expanded mode the
        // view stays GONE and only printVisibility says to show it on the next saveAndHideBanners.
        if(collapsed){
            printBanner.setVisibility(View.VISIBLE);
        }
        else{
            printBanner.setVisibility(View.GONE);
        }
    }

    private void showReprintBanner(){
        //Show reprint banner to user
        savedReprintVisibility = View.VISIBLE;
        if(collapsed){
            reprintBanner.setVisibility(View.GONE);
        }
        else{
            reprintBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show the details banner with the given message
     * @param message
     */
    private void showDetailsBanner(String message){
        detailsVisibility = View.VISIBLE;
        // Text is written in either mode; in expanded mode the banner stays hidden and shows this
        // message when the layout next collapses.
        detailsBanner.setBannerText(message);
        if(collapsed){
            detailsBanner.setVisibility(View.VISIBLE);
        }
        else{
            detailsBanner.setVisibility(View.GONE);
        }
    }

    private void showChildOrderDetails() {
        showDetailsBanner(context.getString(AppStrings.child_order_details));
    }

    private void showPanelMemberDetails() {
        showDetailsBanner(context.getString(AppStrings.panel_member_details));
    }

    private void showScanAtEndBanner(boolean printed){
        //Show scanAtEnd banner to user
        savedScanVisibility = View.VISIBLE;
        // Text is set in either mode; when collapsed the banner stays hidden and shows this text
        // when the layout next expands. For example, printed=true gives scan_at_end_printed_text
        // with print_collection_action, and printed=false gives the scan_at_end text and action.
        if(printed){
            scanAtEndBanner.setBannerText(context.getString(AppStrings.scan_at_end_printed_text));
            scanAtEndBanner.setBannerActionText(context.getString(AppStrings.print_collection_action));
        }
        else{
            scanAtEndBanner.setBannerText(context.getString(AppStrings.scan_at_end_text));
            scanAtEndBanner.setBannerActionText(context.getString(AppStrings.scan_at_end_action));
        }
        if(collapsed){
            scanAtEndBanner.setVisibility(View.GONE);
        }
        else{
            scanAtEndBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LabBanner.BannerDelegate callback for banner action clicks
     * @param id - banner id
     */
    @Override
    public void onBannerAction(int id) {
        // Matches the clicked view's id against each delegated banner, and an id that matches none
        // is ignored. bannerListener is called without a null check, so setBannerListener must run
        // before any click arrives.
        if(id == printBanner.getId()){
            bannerListener.onBannerClick(BannerType.PrintLabelBannerType.getValue());
        }
        else if(id == reprintBanner.getId()){
            bannerListener.onBannerClick(BannerType.ReprintLabelBannerType.getValue());
        }
        else if(id == documentedBanner.getId()){
            bannerListener.onBannerClick(BannerType.CollectionsDocumentedBannerType.getValue());
        }
        else if (id == scanAtEndBanner.getId()){
            bannerListener.onBannerClick(BannerType.ScanAtEndBannerType.getValue());
        }
    }

    /**
     * Set the text for the documentation banner
     * @param text
     */
    public void setDocumentedBannerText(String text) {
        // Only the text changes here; setBannersActive controls visibility and setReprintBanner
        // sets the action label.
        documentedBanner.setBannerText(text);
    }

    /**
     *
     * @param listener - Banner click listener
     */
    public void setBannerListener(BannerClickListener listener){
        bannerListener = listener;
    }

    /**
     * The text is always print_banner_prompt_text, and editOrder only decides whether the
     * edit_order_action label is set. The print banner is then marked wanted, which makes it
     * visible only in collapsed mode.
     */
    public void showPrintBannerPrompt(boolean editOrder){
        printBanner.setBannerText(context.getString(AppStrings.print_banner_prompt_text));
        if(editOrder){
            printBanner.setBannerActionText(context.getString(AppStrings.edit_order_action));
        }
        else{
            printBanner.setBannerActionText("");
        }
        showPrintBanner();
    }

    /**
     * Sets the content of the print or details banner from the order state. Precedence is
     * panelMember, then childOrder, then printSpec (where printDoc picks the collection prompt
     * over the required prompt), then reprintSpec. For example, printSpec=true and printDoc=false
     * gives the print_required prompt, marks print wanted and hides details.
     */
    public void updateBanners(boolean printSpec, boolean reprintSpec, boolean printDoc, boolean panelMember, boolean childOrder, boolean clear){
        // With clear set, banners change only when none of panelMember, printSpec and reprintSpec
        // is true, and then only to the informational print banner. Otherwise the call returns and
        // leaves every banner as it was; childOrder and printDoc are not read on this path.
        if(clear){
            if(!panelMember && !printSpec && !reprintSpec){
                showPrintNoActionPrompt();
                showPrintBanner();
                hideDetailsBanner();
            }
            return;
        }
        // Panel members and child orders swap the print banner for the details banner, which
        // itself shows only in collapsed mode.
        if (panelMember) {
            //Panel member
            hidePrintBanner();
            showPanelMemberDetails();
        } else if (childOrder) {
            //Child order
            hidePrintBanner();
            showChildOrderDetails();
        } else {
            if (printSpec) {
                if (printDoc) {
                    showPrintCollectionPrompt();
                } else {
                    showPrintRequiredPrompt();
                }
            } else if (reprintSpec) {
                showPrintLabelPrompt();
            } else {
                showPrintNoActionPrompt();
            }

            showPrintBanner();
            hideDetailsBanner();
        }
    }

    public void setReprintBanner(String containerId, boolean isEditable) {
        String text;
        String action;
        // With a container id, the text is reprint_container_text filled with that id. Without
        // one, the action label depends on isEditable.
        if (!TextUtils.isEmpty(containerId)) {
            text = context.getString(AppStrings.reprint_container_text, containerId);
            action = context.getString(AppStrings.reprint_container_action);
        } else {
            text = context.getString(AppStrings.reprint_no_container_text);
            if(isEditable)
                action = context.getString(AppStrings.print_action);
            else
                action = "";
        }
        reprintBanner.setBannerText(text);
        reprintBanner.setBannerActionText(action);
        // The same action label goes on the documented banner, so both expanded banners offer the
        // same action text.
        documentedBanner.setBannerActionText(action);
    }

    public void setScanAtEndState(boolean showScanAtEnd, boolean printJobCreated) {
        if (showScanAtEnd) {
            showScanAtEndBanner(printJobCreated);
        } else {
            hideScanAtEndBanner();
        }
    }

    public void setBannersActive(boolean youarenotdead){
        // Reprint and documented banners are exclusive: one is always marked wanted and the other
        // hidden.
        if(youarenotdead){
            showReprintBanner();
            hideDocumentedBanner();
        }
        else{
            hideReprintBanner();
            showDocumentedBanner();
        }
    }

    /**
     * The print view's buttons live on the print banner: its prompt asks for a printer when one is
     * needed, else offers printing with collection; with nothing to print it only informs, and a
     * read-only screen offers no action.
     */
    public void updateButtons(boolean showPrintLabel, boolean enablePrintOrders, boolean shouldPrompt, boolean needToolTip, boolean needsPrinterSelected, boolean readOnly) {
        updateBanners(showPrintLabel || enablePrintOrders, false, !needsPrinterSelected, false, false, false);
        if (readOnly) {
            printBanner.setBannerActionText("");
        }
    }

    public void setPrintLabelsVisible(boolean visible) {
        if (visible) {
            showPrintBanner();
        } else {
            hidePrintBanner();
        }
    }

    /**
     * The reprint banner names the printers the labels went to once some were printed.
     */
    public void setPrinterNames(String printerNames, boolean printed) {
        setReprintBanner(printed ? printerNames : "", printed);
    }

    /**
     * The print view shows the collapsed banners, the collect view the expanded ones; switching
     * to the layout already shown changes nothing.
     */
    public void showPrintViewBanners() {
        if (!collapsed) {
            saveAndHideBanners();
        }
    }

    public void showCollectBanner() {
        if (collapsed) {
            restoreBanners();
        }
    }

    /**
     * Saves the expanded banner visibility and shows the collapsed banners
     */
    public void saveAndHideBanners(){

        //Save banner visibility
        savedReprintVisibility = reprintBanner.getVisibility();
        savedDocumentedVisibility = documentedBanner.getVisibility();
        savedScanVisibility = scanAtEndBanner.getVisibility();
        savedDetailsVisibility = detailsBanner.getVisibility();

        // Must alternate with restoreBanners: the lines above read the live views, so a second
        // call while already collapsed would save the hidden state GONE over the expanded values.
        reprintBanner.setVisibility(View.GONE);
        documentedBanner.setVisibility(View.GONE);
        scanAtEndBanner.setVisibility(View.GONE);

        // The collapsed set gets its remembered values. For example, printVisibility is VISIBLE
        // here if showPrintBannerPrompt ran while expanded.
        printBanner.setVisibility(printVisibility);
        detailsBanner.setVisibility(detailsVisibility);

        collapsed = true;
    }

    /**
     * Saves the collapsed banner visibility and restores the expanded banners
     */
    public void restoreBanners() {
        // Mirrors saveAndHideBanners by recording the collapsed set from the views before hiding
        // print. Details is not hidden here; it is overwritten with its saved expanded value
        // below.
        printVisibility = printBanner.getVisibility();
        detailsVisibility = detailsBanner.getVisibility();

        printBanner.setVisibility(View.GONE);

        //Restore banner visibility
        reprintBanner.setVisibility(savedReprintVisibility);
        documentedBanner.setVisibility(savedDocumentedVisibility);
        scanAtEndBanner.setVisibility(savedScanVisibility);
        detailsBanner.setVisibility(savedDetailsVisibility);
        collapsed = false;
    }
}
