/*
 * Backs a vertical list of a question's chosen lab code items, plus one trailing row that invites
 * adding another. Each response row can be expanded in place to show a delete action. Only one row
 * is expanded at a time, tracked by selectedPosition and selectedHolder, which every holder reads
 * and writes. Taps that are not used up collapsing an expanded row go to the MultipleResponseView
 * callback, which opens the edit or comment dialog. Adding, replacing or removing items is
 * reported to the optional ResponseHandler.
 */
package app.lab.response;

import android.content.Context;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppColors;
import app.lib.clinical.lab.AppColorResources;
import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.haiku.android.text.AccessibilityUtils;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;

public class ResponseAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the live list the adapter shows. getResponses hands out this same object, while
     * setResponses and replaceResponses swap in another list instead of copying into this one.
     */
    private ArrayList<LabCodeItem> responses;
    private Context context;
    private MultipleResponseView callback;
    private boolean showComments;
    /**
     * Optional; when it is null, list changes are applied without notifying anyone.
     */
    private ResponseHandler responseHandler;

    // State Management
    private int     selectedPosition;
    /**
     * Together with selectedPosition, this marks the expanded row; a position of -1 means none.
     * The holder can be null while the position is still set, after the expanded row was recycled;
     * binding that position again re-expands it and restores the holder.
     */
    private ResponseViewHolder selectedHolder;

    public ResponseAdapter2(
            Context context,
            MultipleResponseView callback
    ) {
        super();

        this.context = context;
        // Starts empty, so the list at first shows only the add row.
        this.responses = new ArrayList<>();

        this.callback = callback;

        this.selectedPosition = -1;
        this.selectedHolder = null;
    }

    private void showResponseDialog(int position) {
        callback.showEditDialog(position);
    }

    private void showInfoDialog(int position) {
        callback.showInfoDialog(position);
    }

    /**
     * Ignores positions past the end. Removal shifts every later row, and holders cache their
     * position, so the whole list is rebound and any expansion is cleared rather than left
     * pointing at a neighbour. The handler then gets onAnswerCleared followed by onDoneClicked.
     */
    private void removeResponse(int position) {

        if (position < this.responses.size()) {
            this.responses.remove(position);
            this.selectedPosition = -1;
            selectedHolder = null;
            notifyDataSetChanged();

            if (responseHandler != null) {
                responseHandler.onAnswerCleared();
                responseHandler.onDoneClicked();
            }
        }
    }

    /**
     * Returns null for a position at or past the end, which includes the add row at index size.
     */
    public LabCodeItem getResponse(int position) {
        if (position < this.responses.size())
            return this.responses.get(position);
        else
            return null;
    }

    public ArrayList<LabCodeItem> getResponses() {
        return this.responses;
    }

    /**
     * Appends the items after the existing ones. Example: with 2 responses, adding 3 inserts rows
     * 2 to 4, and the add row moves from 2 to 5. An empty list changes nothing and sends no
     * callbacks; a null list is not accepted.
     */
    public void addResponses(ArrayList<LabCodeItem> responses) {

        if (!responses.isEmpty()) {

            int startPosition = this.responses.size();
            this.responses.addAll(responses);

            notifyItemRangeInserted(startPosition, responses.size());

            if (responseHandler != null) {
                responseHandler.onAnswerEntered();
                responseHandler.onDoneClicked();
            }
        }
    }

    /**
     * Replaces the single item at startPosition with all of the given items and keeps the items
     * before and after it. Example: [A, B, C] with [X, Y] at 1 becomes [A, X, Y, C]. A position at
     * or past the end leaves the list untouched and sends no callbacks.
     */
    public void replaceResponses(ArrayList<LabCodeItem> responses, int startPosition) {

        ArrayList<LabCodeItem> newResponses;

        if (startPosition < this.responses.size()) {

            newResponses = new ArrayList<>();

            for (int i = 0; i < startPosition; i++)
                newResponses.add(this.responses.get(i));

            newResponses.addAll(responses);

            // Starts after startPosition so that the replaced item itself is dropped.
            for (int j = startPosition + 1; j < this.responses.size(); j++)
                newResponses.add(this.responses.get(j));

            this.responses = newResponses;

            notifyDataSetChanged();

            if (responseHandler != null) {
                responseHandler.onAnswerEntered();
                responseHandler.onDoneClicked();
            }
        }
    }

    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Resets the expansion because the new list may have no row at the old selected position.
     * Unlike the add, replace and remove paths, this makes no ResponseHandler callback.
     */
    public void setResponses(ArrayList<LabCodeItem> responses) {
        this.selectedPosition = -1;
        selectedHolder = null;
        this.responses = responses;
        notifyDataSetChanged();
    }

    public void setShowComments(boolean showComments) {
        this.showComments = showComments;
    }

    @Override
    public int getItemViewType(int position) {
        // Response rows and the add row share one layout and one holder type, so each bind method
        // must reset whatever the other may have changed.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The one extra row past the responses is the add row, so an empty list still shows a
        // single row.
        return this.responses.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResponseViewHolder h = (ResponseViewHolder) holder;
        LabCodeItem r;

        if (position < this.responses.size()) {

            r = this.responses.get(position);

            h.bindResponse(r.getName(), position);

            // Comment state is bound only when the question displays comments.
            if (showComments)
                h.bindComment(r.getDescription());

        } else {
            // The add row carries position -1, which the edit path reads as a new response rather
            // than an index.
            h.bindEmpty(-1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(AppLayouts.response_list_item, parent, false);

        return new ResponseViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        // Forgets a holder that is being reused for another row, so a later collapse cannot act on
        // the wrong view. selectedPosition stays set so that bindResponse can re-expand the row
        // when it comes back.
        if (holder == selectedHolder) {
            selectedHolder = null;
        }
    }

    private class ResponseViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private LinearLayout editorLayout;

        private ImageView addIcon;
        private TextView titleText;
        private ImageView commentIcon;
        private TextView deleteText;

        private int position;

        /**
         * While a row is expanded, a primary tap only collapses it; the edit dialog opens only
         * when nothing is expanded. On the add row this passes -1.
         */
        private void onPrimaryTap() {
            if (selectedPosition != -1) {
                if (selectedHolder != null) {
                    selectedHolder.collapseEditor();
                    selectedHolder = null;
                }

                selectedPosition = -1;
            } else {
                ResponseAdapter2.this.showResponseDialog(position);
            }
        }

        /**
         * Uses the same gate as onPrimaryTap, but opens the comment dialog for this row.
         */
        private void onCommentTap() {

            if (selectedPosition != -1) {
                if (selectedHolder != null) {
                    selectedHolder.collapseEditor();
                    selectedHolder = null;
                }

                selectedPosition = -1;
            } else {
                ResponseAdapter2.this.showInfoDialog(position);
            }
        }

        /**
         * Reachable only while the row is expanded, since collapseEditor removes the delete
         * listener.
         */
        private void onDeleteTap() {
            ResponseAdapter2.this.removeResponse(this.position);
        }

        /**
         * Clearing the listener as well as hiding the view stops a hidden delete from firing.
         * Selection state is not touched here, so callers reset it themselves.
         */
        private void collapseEditor() {

            deleteText.setOnClickListener(null);

            // Animates the visibility swap inside the row layout.
            TransitionManager.beginDelayedTransition(editorLayout);
            deleteText.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Resets the views that a response binding may have changed: it hides delete and comment
         * and restores the add icon, text and colour.
         */
        private void bindEmpty(int position) {

            this.position = position;

            deleteText.setVisibility(View.GONE);
            addIcon.setVisibility(View.VISIBLE);
            addIcon.setImageResource(AppDrawables.ic_add_response);
            titleText.setText(context.getString(AppStrings.add_response));
            titleText.setTextColor(ColorUtils.resolveColorAttribute(context, AppColors.addResponseTextColor));
            commentIcon.setVisibility(View.GONE);

            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrimaryTap();
                }
            });

            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrimaryTap();
                }
            });

            AccessibilityUtils.setAccessibilityLabel(
                    itemView,
                    context.getString(AppStrings.add_response)
            );
        }

        private void bindResponse(String title, int position) {

            this.position = position;

            // Tapping the icon expands the editor, while tapping the title opens the edit dialog.
            addIcon.setImageResource(AppDrawables.ic_remove_response);
            titleText.setText(title);
            titleText.setTextColor(context.getResources().getColor(AppColorResources.response_text));

            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandEditor();
                }
            });

            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPrimaryTap();
                }
            });

            AccessibilityUtils.setAccessibilityLabel(itemView, title);

            // Restores the expansion when the selected row is bound again, for example after
            // scrolling back to it after recycling. Every other row is shown collapsed.
            if (selectedPosition == -1 || selectedPosition != position) {
                collapseEditor();
            } else {
                expandEditor();
            }
        }

        private void bindComment(String comment) {
            // The icon shows whether the response has a non-empty comment.
            if (!TextUtils.isEmpty(comment))
                commentIcon.setImageResource(AppDrawables.ic_comment_present);
            else
                commentIcon.setImageResource(AppDrawables.ic_comment_absent);

            commentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCommentTap();
                }
            });

            commentIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Collapses the previously expanded row only if it sits at a different position, then
         * marks this row as the selection. Expanding the same row again just re-applies the views.
         */
        private void expandEditor() {

            if (selectedPosition != position) {
                if (selectedHolder != null) {
                    selectedHolder.collapseEditor();
                }
            }

            TransitionManager.beginDelayedTransition(this.editorLayout);
            addIcon.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteTap();
                }
            });

            selectedPosition = this.position;
            selectedHolder = this;
        }

        private ResponseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.editorLayout = (LinearLayout) itemView.findViewById(AppIds.response_item_layout);
            this.addIcon = (ImageView) itemView.findViewById(AppIds.response_item_icon);
            this.titleText = (TextView) itemView.findViewById(AppIds.response_item_text);
            this.commentIcon = (ImageView) itemView.findViewById(AppIds.response_item_comment);
            this.deleteText = (TextView) itemView.findViewById(AppIds.response_item_delete);
        }
    }
}
