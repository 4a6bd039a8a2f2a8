package com.brivitra.clinical.flowsheets;

import com.brivitra.clinical.flowsheets.ldadoc.wounds.WoundBitmap;
import com.brivitra.clinical.model.flowsheets.FSImageDataLoader;
import com.brivitra.haiku.resources.flowsheets.FsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFsNoteEntity;

import java.util.ArrayList;

/**
 * A parent implementing this interface passes the cast to FlowsheetEntityClientProvider that
 * SaveFlowsheetWorkerFragment.startSave performs on its parent fragment.
 */
public interface FlowsheetsHost extends FlowsheetDataHost, SaveFlowsheetWorkerFragment.FlowsheetEntityClientProvider {

    /**
     * Dismisses any currently displayed dialog.
     */
    void dismissDialog();

    /**
     * Enables or disables the save button in the host Activity/Fragment.
     *
     * @param enabled       <b>true</b> to enable the save button, <b>false</b> to disable it.
     */
    void setSaveEnabled(boolean enabled);

    /**
     * Displays or hides the activity indicator.
     *
     * @param isLoading     <b>true</b> to display the activity indicator, <b>false</b> to hide it.
     */
    void setLoading(boolean isLoading);

    void showWoundDiagram(String title, int index, WoundBitmap diagram);

    /**
     * Displays the note being edited in the host Activity/Fragment.
     *
     * @param note          the details of the note.
     */
    void showNote(FsNoteEntity note);

    void removeImageAt(String id, int bitmapSize);

    void loadImage(String itemData, FSImageDataLoader.ImageListener imageListener);

    /**
     * FlowsheetFileTemplateFragment.applyLoadedFlowsheet calls a method with this signature using
     * position 0, the selected row's ID and both boolean flags false.
     */
    void insertRow(int rowPosition, String rowId, boolean beginInsertTransaction, boolean endInsertTransaction);

    void updateRowValues(String rowId, ArrayList<String> columnTimes);

    void loadThumbnail(String saveLocation, FSImageDataLoader.ThumbnailListener thumbnailListener);

    /**
     * Sets the refreshing state of the view.
     *
     * @param isRefreshing  <b>true</b> if refreshing, <b>false</b> otherwise.
     */
    void setRefreshing(boolean isRefreshing);

    /**
     * Refreshes the Flowsheets view.
     */
    void refreshView();

    /**
     * Saves changes to the specified note.
     *
     * @param entity        the changes to be made.
     */
    void saveNote(SaveFsNoteEntity entity);

    /**
     * Displays the error message.
     *
     * @param message       the error message.
     */
    void showErrorMessage(String message);

    ArrayList<WoundBitmap> getWoundDocs(String title);

    void removeRow(String rowId);

    void selectRow(String rowId);
}
