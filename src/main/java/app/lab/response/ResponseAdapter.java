/*
 * Shows a list of coded answer choices with an optional footer row, and tracks which choices the
 * user has selected. Answer rows (view type 1) come from items. A single footer row (view type 2)
 * follows them while loading or noMore is set, and showLoading, showNoMore and hideFooter keep
 * those flags in step with the RecyclerView notifications. Taps go through toggleSelection, which
 * updates both selectedAnswers and its code set selectedKeys, restyles the row and reports to the
 * ResponseHandler. In single-response mode activeHolder remembers the highlighted row, so the
 * previous choice can be unhighlighted when another is tapped.
 */
package app.lab.response;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabDialogs;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.haiku.android.text.AccessibilityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ResponseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Receives answer events; while it is null, taps change nothing at all.
    */
   private ResponseHandler handler;
   private Context context;
   private ArrayList<LabCodeItem> items;
   /**
    * Kept in step with selectedKeys: this list holds the chosen items in order, and the set holds
    * their codes for quick lookups during binding and tapping.
    */
   private ArrayList<LabCodeItem> selectedAnswers;
   private HashSet<String> selectedKeys;
   /**
    * Each of loading and noMore adds one footer row in getItemCount; showNoMore clears loading so
    * the footer is counted once.
    */
   private boolean loading;
   private boolean noMore;
   private LabQuestion question;
   /**
    * Row highlighted in single-response mode; it is dropped when that holder is recycled, so a
    * reused row is not unhighlighted on behalf of a different item.
    */
   private ResponseAdapter.AnswerViewHolder activeHolder;

   /**
    * Flips the selection of item. With multiple response, a selected code is removed from both
    * collections and onAnswerCleared fires; an unselected one is appended and onAnswerEntered then
    * onDoneClicked fire. With single response, tapping the chosen code clears everything, and
    * tapping another replaces the selection. Reads question without a null check, so setQuestion
    * must run before any tap.
    */
   private void toggleSelection(LabCodeItem item, ResponseAdapter.AnswerViewHolder holder) {
      if (this.handler != null) {
         int index;
         if (this.question.getMultipleResponse()) {
            if (this.selectedKeys.contains(item.getCode())) {
               this.selectedKeys.remove(item.getCode());
               index = 0;

               // Walks selectedAnswers and removes entries whose code matches; the row's highlight
               // is cleared once the walk ends.
               while(true) {
                  ArrayList<LabCodeItem> answers = this.selectedAnswers;
                  if (index >= answers.size()) {
                     holder.clearHighlight();
                     break;
                  }

                  if ((answers.get(index)).getCode().equals(item.getCode())) {
                     answers.remove(index);
                  }

                  ++index;
               }

               this.handler.onAnswerCleared();
            } else {
               this.selectedAnswers.add(item);
               this.selectedKeys.add(item.getCode());
               holder.highlight();
               this.handler.onAnswerEntered();
               this.handler.onDoneClicked();
            }
         } else if (this.selectedKeys.contains(item.getCode())) {
            this.selectedAnswers.clear();
            this.selectedKeys.clear();
            this.activeHolder = null;
            holder.clearHighlight();
            this.handler.onAnswerCleared();
         } else {
            // Single response: drop the previous selection before taking the new one
            if (!this.selectedKeys.isEmpty()) {
               // activeHolder can be null after its row was recycled; that row is rebound
               // unhighlighted anyway, since selectedKeys is emptied below.
               ResponseAdapter.AnswerViewHolder previousHolder = this.activeHolder;
               if (previousHolder != null) {
                  previousHolder.clearHighlight();
               }

               this.selectedAnswers.clear();
               this.selectedKeys.clear();
            }

            this.selectedAnswers.add(item);
            this.selectedKeys.add(item.getCode());
            this.activeHolder = holder;
            holder.highlight();
            this.handler.onAnswerEntered();
            this.handler.onDoneClicked();
         }
      }

   }

   /**
    * Returns the live list, not a copy; ResponseInputView.addPreviousAnswers appends to it
    * directly.
    */
   public ArrayList<LabCodeItem> getSelectedAnswers() {
      return this.selectedAnswers;
   }

   /**
    * Removes the footer, which sits at index items.size(); with 20 items it is at position 20.
    * Does nothing when no footer is shown, so repeated calls are harmless.
    */
   public void hideFooter() {
      if (this.loading || this.noMore) {
         this.loading = false;
         this.noMore = false;
         ArrayList<LabCodeItem> currentItems = this.items;
         int footerPosition = 0;
         if (currentItems != null) {
            footerPosition = 0 + currentItems.size();
         }

         this.notifyItemRemoved(footerPosition);
      }

   }

   /**
    * Takes a list that already holds the new rows and reports only the added range, e.g.
    * positionStart 20 and itemCount 10 after growing from 20 to 30 items.
    */
   public void appendItems(ArrayList<LabCodeItem> newItems, int positionStart, int itemCount) {
      this.items = newItems;
      this.notifyItemRangeInserted(positionStart, itemCount);
   }

   public void setResponseHandler(ResponseHandler responseHandler) {
      this.handler = responseHandler;
   }

   public void setQuestion(LabQuestion labQuestion) {
      this.question = labQuestion;
   }

   /**
    * A null list empties the current list in place rather than replacing it; either way every row
    * is rebound.
    */
   public void setItems(ArrayList<LabCodeItem> newItems) {
      if (newItems == null) {
         this.items.clear();
      } else {
         this.items = newItems;
      }

      this.notifyDataSetChanged();
   }

   /**
    * Replaces the selection and rebuilds selectedKeys from the codes in answers; null empties the
    * current list in place. activeHolder is dropped because onBindViewHolder sets it again for a
    * visible selected row.
    */
   public void setSelectedAnswers(ArrayList<LabCodeItem> answers) {
      this.selectedKeys.clear();
      this.activeHolder = null;
      if (answers == null) {
         this.selectedAnswers.clear();
      } else {
         this.selectedAnswers = answers;
         Iterator<LabCodeItem> iterator = answers.iterator();

         while(iterator.hasNext()) {
            this.selectedKeys.add(iterator.next().getCode());
         }
      }

   }

   /**
    * Sets loading and inserts the footer just past the last item, e.g. at position 5 for 5 items.
    */
   public void showLoading() {
      this.loading = true;
      ArrayList<LabCodeItem> currentItems = this.items;
      if (currentItems != null) {
         this.notifyItemRangeInserted(currentItems.size(), 1);
      } else {
         this.notifyDataSetChanged();
      }

   }

   /**
    * Switches the footer to the no-more state by rebinding the row at items.size().
    */
   public void showNoMore() {
      this.loading = false;
      this.noMore = true;
      ArrayList<LabCodeItem> currentItems = this.items;
      int footerPosition = 0;
      if (currentItems != null) {
         footerPosition = 0 + currentItems.size();
      }

      this.notifyItemChanged(footerPosition);
   }

   @Override
   public int getItemCount() {
      ArrayList<LabCodeItem> currentItems = this.items;
      int size;
      if (currentItems != null) {
         size = currentItems.size();
      } else {
         size = 0;
      }

      // One footer row while loading or after the last page
      return this.loading || this.noMore ? size + 1 : size;
   }

   /**
    * Positions past the last item are the footer (type 2), and all others are answer rows (type
    * 1); with null items every position is the footer.
    */
   @Override
   public int getItemViewType(int position) {
      int viewType;
      ArrayList<LabCodeItem> currentItems = this.items;
      if (currentItems == null) {
         return 2;
      } else {
         if (position >= currentItems.size()) {
            viewType = 2;
         } else {
            viewType = 1;
         }

         return viewType;
      }
   }

   /**
    * Recycled holders keep the previous row's style, so answer rows restore their label and
    * highlight from selectedKeys on every bind. Footer rows show either the spinner or the no-more
    * message.
    */
   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      if (viewHolder.getItemViewType() == 1) {
         final ResponseAdapter.AnswerViewHolder answerHolder = (ResponseAdapter.AnswerViewHolder)viewHolder;
         final LabCodeItem item = this.items.get(position);
         answerHolder.setLabel(item.getName());
         if (this.selectedKeys.contains(item.getCode())) {
            // Only single response tracks a holder, because multiple response never has to
            // unhighlight another row.
            if (!this.question.getMultipleResponse()) {
               this.activeHolder = answerHolder;
            }

            answerHolder.highlight();
         } else {
            answerHolder.clearHighlight();
         }

         // Multiple response shows the full name as a short toast on long press (duration 0 is
         // Toast.LENGTH_SHORT); single response sets it as a tooltip instead.
         final String name = item.getName();
         if (this.question != null && this.question.getMultipleResponse()) {
            answerHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View view) {
                  Toast.makeText(view.getContext(), name, 0).show();
                  return true;
               }
            });
         } else {
            AccessibilityUtils.setTooltip(answerHolder.itemView, name);
         }

         // The listener captures this bind's item and holder, so each rebind replaces it with one
         // for the new position.
         answerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ResponseAdapter.this.toggleSelection(item, answerHolder);
            }
         });
      } else {
         ResponseAdapter.LoadingViewHolder loadingHolder = (ResponseAdapter.LoadingViewHolder)viewHolder;
         if (this.loading) {
            loadingHolder.showSpinner();
         } else if (this.noMore) {
            loadingHolder.hideSpinner();
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      RecyclerView.ViewHolder holder;
      if (viewType == 1) {
         holder = new ResponseAdapter.AnswerViewHolder(inflater.inflate(AppLayouts.answerItem, parent, false));
      } else {
         holder = new ResponseAdapter.LoadingViewHolder(inflater.inflate(AppLayouts.loadingFooter, parent, false));
      }

      return holder;
   }

   /**
    * Forgets activeHolder when its view is recycled, so a later tap does not clear the highlight
    * of whatever item reuses that holder.
    */
   @Override
   public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
      if (viewHolder == this.activeHolder) {
         this.activeHolder = null;
      }

   }

   /**
    * Starts with empty collections so setItems, setSelectedAnswers and getSelectedAnswers work
    * before any data arrives; handler and question still have to be set.
    */
   public ResponseAdapter(Context context) {
      this.context = context;
      this.items = new ArrayList<>();
      this.selectedAnswers = new ArrayList<>();
      this.selectedKeys = new HashSet<>();
      this.activeHolder = null;
   }

   /**
    * Row for one answer; highlight and clearHighlight apply the selected or plain text style
    * through LabDialogs.
    */
   private class AnswerViewHolder extends RecyclerView.ViewHolder {
      private TextView label;

      private void highlight() {
         LabDialogs.styleTextView(ResponseAdapter.this.context, this.label, true);
      }

      private void setLabel(String text) {
         this.label.setText(text);
      }

      private void clearHighlight() {
         LabDialogs.styleTextView(ResponseAdapter.this.context, this.label, false);
      }

      private AnswerViewHolder(View view) {
         super(view);
         this.label = (TextView)view.findViewById(AppIds.answerText);
      }
   }

   /**
    * Footer row that shows either a spinner with the loading message or, with the spinner gone,
    * the no-more message.
    */
   private class LoadingViewHolder extends RecyclerView.ViewHolder {
      private TextView messageView;
      private ProgressBar spinner;

      private void showSpinner() {
         this.spinner.setVisibility(View.VISIBLE);
         this.messageView.setText(ResponseAdapter.this.context.getString(AppStrings.loadingMessage));
      }

      private void hideSpinner() {
         this.spinner.setVisibility(View.GONE);
         this.messageView.setText(ResponseAdapter.this.context.getString(AppStrings.noMoreResults));
      }

      private LoadingViewHolder(View view) {
         super(view);
         this.spinner = (ProgressBar)view.findViewById(AppIds.footerProgress);
         this.messageView = (TextView)view.findViewById(AppIds.footerMessage);
      }
   }
}
