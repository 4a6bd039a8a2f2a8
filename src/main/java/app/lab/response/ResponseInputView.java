/*
 * Lets the user pick answers to a lab question from a list, optionally filtered by a search box
 * that returns paged results. bindQuestion decides from the question type whether search is shown.
 * refreshItems then fills items with fixed choices (yes/no, custom list, categories), previous
 * answers and quick buttons, and passes them to the ResponseAdapter. For searchable types,
 * submitting a query or scrolling to the end calls loadMore, which asks the SearchProvider for
 * results. These come back through the SearchResultsListener callbacks, are deduplicated by code
 * via itemIndex, and update offset, hasMore and loading. While a request is pending, loading is
 * set and the search box is disabled, which keeps a second request from starting.
 */
package app.lab.response;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabDialogs;

import com.brivitra.clinical.lab.model.LabCodeItem;
import com.brivitra.clinical.lab.model.LabQuestion;
import com.brivitra.clinical.lab.model.LabQuestionQuickButton;
import com.brivitra.core.GenericCategory;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.command.SearchCategories;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.infrastructure.view.TextInputFilter;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ResponseInputView extends LinearLayout implements ResponseView, SearchResultsListener {
   private SearchProvider searchProvider;
   private ResponseAdapter adapter;
   private RecyclerView recyclerView;
   private LinearLayout loadMoreView;
   private LinearLayoutManager layoutManager;
   private SearchView searchView;
   private Context context;
   /**
    * items is the list handed to the adapter, and itemIndex maps each code in it to its name so
    * addItem can skip duplicates; both are always cleared and filled together.
    */
   private ArrayList<LabCodeItem> items;
   private HashMap<String, String> itemIndex;
   /**
    * Start index of the next networked page; 0 means the next load begins a fresh result set and
    * first empties the list.
    */
   private int offset;
   private boolean searchEnabled;
   /**
    * hasMore allows scroll-triggered paging, and loading blocks overlapping requests.
    */
   private boolean loadMoreVisible;
   private boolean hasMore;
   private boolean loading;
   private LabQuestion question;
   /**
    * True until the first bindQuestion has configured the search box.
    */
   private boolean firstSetup;

   /**
    * Maps the two flags onto the adapter footer: no-more takes precedence over loading, and both
    * false hide it.
    */
   private void updateFooter(boolean showLoading, boolean showNoMore) {
      if (showLoading || showNoMore) {
         if (showNoMore) {
            this.adapter.showNoMore();
         } else {
            this.adapter.showLoading();
         }
      } else {
         this.adapter.hideFooter();
      }

   }

   /**
    * Starts a fetch unless one is already running or no provider is set. A zero offset means a
    * fresh query, so the list is emptied before the loading footer appears. Networked questions
    * page through startSearchFrom; other types go through requestCategories.
    */
   private void loadMore() {
      if (this.searchProvider != null && !this.loading) {
         if (this.loadMoreVisible) {
            this.setLoadMoreVisible(false);
         }

         if (this.offset == 0) {
            this.items.clear();
            this.itemIndex.clear();
            this.adapter.setItems(this.items);
         }

         this.updateFooter(true, false);
         this.loading = true;
         this.searchView.setEnabled(false);
         if (this.question.getType() == LabQuestion.QuestionType.Networked) {
            this.requestNetworked();
         } else {
            this.requestCategories();
         }
      }

   }

   /**
    * Sorts by the items' natural order only for custom-list and category questions that request
    * it, then adds each one through addItem, which drops empty and duplicate codes.
    */
   private void addAnswers(ArrayList<LabCodeItem> answers) {
      if ((this.question.getType() == LabQuestion.QuestionType.CustomList || this.question.getType() == LabQuestion.QuestionType.Category) && this.question.getSortAnswersByName()) {
         Collections.sort(answers);
      }

      Iterator<LabCodeItem> iterator = answers.iterator();

      while(iterator.hasNext()) {
         LabCodeItem item = iterator.next();
         this.addItem(item.getCode(), item.getName());
      }

   }

   // Adds the item unless its code is empty or already listed
   private void addItem(String code, String name) {
      if (!TextUtils.isEmpty(code) && !this.itemIndex.containsKey(code)) {
         this.items.add(new LabCodeItem(code, name));
         this.itemIndex.put(code, name);
      }

   }

   private void setLoadMoreVisible(boolean visible) {
      this.loadMoreVisible = visible;
      LinearLayout view = this.loadMoreView;
      int visibility;
      if (visible) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      view.setVisibility(visibility);
   }

   /**
    * Runs when a search starts or is cleared: it hides the footer, shows the load-more button and
    * re-enables search. Does nothing before a question is bound.
    */
   private void finishLoading() {
      if (this.question != null) {
         this.updateFooter(false, false);
         this.setLoadMoreVisible(true);
         this.loading = false;
         this.searchView.setEnabled(true);
      }
   }

   /**
    * Inflates the layout into this view and wires the list, adapter, search box and load-more
    * button. The constructor calls it, so these fields exist before bindQuestion.
    */
   private void initViews() {
      inflate(this.context, AppLayouts.responseInput, this);
      this.recyclerView = (RecyclerView)this.findViewById(AppIds.responseList);
      LinearLayoutManager manager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);
      this.layoutManager = manager;
      this.recyclerView.setLayoutManager(manager);
      this.adapter = new ResponseAdapter(this.context);
      this.recyclerView.setAdapter(this.adapter);
      this.searchView = (SearchView)this.findViewById(AppIds.responseSearch);
      LabDialogs.styleSearchView(this.context, this.searchView);
      this.loadMoreView = (LinearLayout)this.findViewById(AppIds.loadMoreButton);
      this.loadMoreView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ResponseInputView.this.loadMore();
         }
      });
      this.loadMoreView.setVisibility(View.GONE);
      this.items = new ArrayList<>();
      this.itemIndex = new HashMap<>();
      this.firstSetup = true;
   }

   /**
    * Non-searchable category questions build items directly from the question's category list.
    * Other types, and searchable categories, ask the provider for matches only when the query is
    * non-empty; those results arrive later through onCategoriesLoaded or onSearchResults.
    */
   private void requestCategories() {
      ArrayList list;
      Iterator iterator;
      GenericCategory category;
      HashMap params;
      if (this.question.getType() != LabQuestion.QuestionType.Category || this.question.getCategoryUsesSearch()) {
         if (this.searchProvider != null && !TextUtils.isEmpty(this.searchView.getQuery().toString())) {
            params = new HashMap();
            params.put("lqlID", this.question.getID());
            params.put("lqlDAT", this.question.getDat());
            this.searchProvider.startSearch(this.searchView.getQuery().toString(), SearchCategories.Context.LabQuestionCategory, params);
         } else if (this.loading) {
            this.refreshItems();
         }
      } else {
         list = new ArrayList();

         // Reads each category first, then adds it in the update clause, so every category becomes
         // one item made of its value and title.
         for(iterator = this.question.getCategoryList().iterator(); iterator.hasNext(); list.add(new LabCodeItem(category.getValue(), category.getTitle()))) {
            category = (GenericCategory)iterator.next();
         }

         this.addAnswers(list);
      }

   }

   // Custom list entries are ordered by their numeric keys
   private void addCustomList() {
      TreeMap sortedEntries = new TreeMap();
      Iterator iterator = this.question.getCustomList().entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         // Keys must parse as integers, or Integer.parseInt throws NumberFormatException; numeric
         // ordering puts 10 after 9 rather than after 1.
         sortedEntries.put(Integer.parseInt((String)entry.getKey()), entry.getValue());
      }

      ArrayList list = new ArrayList();
      Iterator sortedIterator = sortedEntries.entrySet().iterator();

      while(sortedIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)sortedIterator.next();
         // The value serves as both code and name, so the numeric key only sets the order.
         list.add(new LabCodeItem((String)entry.getValue(), (String)entry.getValue()));
      }

      this.addAnswers(list);
   }

   /**
    * Rebuilds the list for the bound question. With search enabled and a query present, it only
    * resets the selection and shows the current items again. With an empty query, it abandons any
    * pending load, hides the footer and resets offset before the full rebuild.
    */
   private void refreshItems() {
      if (this.searchEnabled) {
         if (!TextUtils.isEmpty(this.searchView.getQuery().toString())) {
            this.adapter.setSelectedAnswers((ArrayList)null);
            // For single response, the stored first answer and its formatted text become the
            // selection, so the saved answer stays highlighted among the search results.
            if (!this.question.getMultipleResponse() && this.question.isQuestionAnswered()) {
               ArrayList answered = new ArrayList();
               answered.add(new LabCodeItem((String)this.question.getAnswers().get(0), (String)this.question.getFormattedAnswers().get(0)));
               this.adapter.setSelectedAnswers(answered);
            }

            this.adapter.setItems(this.items);
            return;
         }

         this.loading = false;
         this.searchView.setEnabled(true);
         this.updateFooter(false, false);
         this.offset = 0;
      }

      // Clearing the selection first makes addPreviousAnswers reload it from the question's stored
      // answers.
      this.adapter.setSelectedAnswers((ArrayList)null);
      this.items.clear();
      this.itemIndex.clear();
      switch(this.question.getType()) {
      case YesNo:
         // Yes and no use codes 1 and 2; the stored answer is compared only with code 1, so any
         // other value selects no.
         LabCodeItem yesItem = new LabCodeItem("1", this.context.getResources().getString(AppStrings.yesAnswer));
         LabCodeItem noItem = new LabCodeItem("2", this.context.getResources().getString(AppStrings.noAnswer));
         if (this.question.isQuestionAnswered()) {
            ArrayList answered = new ArrayList();
            if (TextUtils.equals((CharSequence)this.question.getAnswers().get(0), yesItem.getCode())) {
               answered.add(yesItem);
            } else {
               answered.add(noItem);
            }

            this.adapter.setSelectedAnswers(answered);
         }

         this.items.add(yesItem);
         this.items.add(noItem);
         break;
      case CustomList:
         // Previous answers are added first, then quick buttons, then the type's own choices;
         // addItem keeps the first entry for a repeated code.
         this.addPreviousAnswers();
         this.addQuickButtons();
         this.addCustomList();
         break;
      case Category:
         this.addPreviousAnswers();
         this.addQuickButtons();
         // Either builds category items right away or, for searchable categories, starts a request
         // whose results arrive later.
         this.requestCategories();
         break;
      case Networked:
         this.addPreviousAnswers();
         this.addQuickButtons();
         break;
      default:
         break;
      }

      this.adapter.setItems(this.items);
   }

   /**
    * Adds each quick button as an item, using its value as the code and its caption as the name; a
    * missing or empty list adds nothing.
    */
   private void addQuickButtons() {
      ArrayList quickButtons = this.question.getQuickButtons();
      if (quickButtons != null && !quickButtons.isEmpty()) {
         Iterator iterator = quickButtons.iterator();

         while(iterator.hasNext()) {
            LabQuestionQuickButton button = (LabQuestionQuickButton)iterator.next();
            this.addItem(button.getValue(), button.getCaption());
         }

      }
   }

   /**
    * Requests the page that begins at offset for the current query; lqlID and lqlDAT carry the
    * question's identifiers.
    */
   private void requestNetworked() {
      if (this.searchProvider != null) {
         HashMap params = new HashMap();
         params.put("lqlID", this.question.getID());
         params.put("lqlDAT", this.question.getDat());
         this.searchProvider.startSearchFrom(this.searchView.getQuery().toString(), ProblemRequest.LabQuestionNetworked, this.offset, params);
      }

   }

   /**
    * When nothing is selected, seeds the selection from the question's stored answers, pairing
    * getAnswers with getFormattedAnswers by index. It fills the adapter's own list, which
    * getSelectedAnswers returns. For networked questions and searchable categories, the selected
    * answers are also listed as items, since the results need not contain them.
    */
   private void addPreviousAnswers() {
      ArrayList answers = this.adapter.getSelectedAnswers();
      if (answers.isEmpty() && this.question.isQuestionAnswered()) {
         for(int index = 0; index < this.question.getAnswers().size(); ++index) {
            answers.add(new LabCodeItem((String)this.question.getAnswers().get(index), (String)this.question.getFormattedAnswers().get(index)));
         }

         this.adapter.setSelectedAnswers(answers);
      }

      if (!answers.isEmpty()) {
         if (this.question.getType() == LabQuestion.QuestionType.Networked || this.question.getType() == LabQuestion.QuestionType.Category && this.question.getCategoryUsesSearch()) {
            Iterator iterator = answers.iterator();

            while(iterator.hasNext()) {
               LabCodeItem item = (LabCodeItem)iterator.next();
               this.addItem(item.getCode(), item.getName());
            }
         }
      }

   }

   /**
    * Handles one page of search results. A first page with no records shows the no-more footer.
    * Otherwise the records become items: the first page replaces the list, and later pages report
    * only the inserted range. hasMore compares totalCount with the items now listed; e.g.
    * totalCount 45 with 20 items leaves more, and offset becomes 20.
    */
   @Override
   public void onSearchResults(ArrayList<Record> records, long totalCount) {
      if (this.question != null) {
         if (this.offset != 0 || records != null && !records.isEmpty()) {
            this.updateFooter(false, false);
            int previousSize = this.items.size();
            ArrayList results = new ArrayList();
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
               Record record = (Record)iterator.next();
               results.add(new LabCodeItem(record.getRecordID(), record.getDisplayName()));
            }

            this.addAnswers(results);
            // Counts only the items actually added, since duplicates and empty codes were dropped.
            int addedCount = this.items.size() - previousSize;
            if (this.offset == 0) {
               this.adapter.setItems(this.items);
            } else {
               this.adapter.appendItems(this.items, previousSize, addedCount);
            }

            this.hasMore = totalCount > this.items.size();
         } else {
            this.updateFooter(false, true);
            this.hasMore = false;
         }

         // The next page starts after the items already shown
         if (this.hasMore) {
            this.offset = this.items.size();
         } else {
            this.offset = 0;
         }

         this.loading = false;
         this.searchView.setEnabled(true);
      }

   }

   @Override
   public void onSearchStarted() {
      this.finishLoading();
   }

   /**
    * Category results arrive in one batch, so hasMore is always false and scrolling never loads
    * more; an empty batch shows the no-more footer.
    */
   @Override
   public void onCategoriesLoaded(ArrayList<GenericCategory> categories) {
      if (this.question != null) {
         if (categories != null && !categories.isEmpty()) {
            this.updateFooter(false, false);
            ArrayList results = new ArrayList();

            LabCodeItem item;
            for(Iterator iterator = categories.iterator(); iterator.hasNext(); results.add(item)) {
               GenericCategory category = (GenericCategory)iterator.next();
               item = new LabCodeItem(category.getValue(), category.getTitle());
            }

            this.addAnswers(results);
            this.adapter.setItems(this.items);
         } else {
            this.updateFooter(false, true);
         }

         this.hasMore = false;
         this.loading = false;
         this.searchView.setEnabled(true);
      }

   }

   @Override
   public void onSearchCleared() {
      this.finishLoading();
   }

   /**
    * Binds a question and must run before anything else reads question. Custom-list, yes/no and
    * non-searchable category questions hide the search box and use a fixed-size list. Other types
    * show it and attach the query and scroll listeners.
    */
   @Override
   @SuppressLint("ClickableViewAccessibility")
   public void bindQuestion(LabQuestion labQuestion) {
      this.question = labQuestion;
      this.adapter.setQuestion(labQuestion);
      if (this.question.getType() != LabQuestion.QuestionType.CustomList && this.question.getType() != LabQuestion.QuestionType.YesNo && (this.question.getType() != LabQuestion.QuestionType.Category || this.question.getCategoryUsesSearch())) {
         this.searchEnabled = true;
         this.searchView.setVisibility(View.VISIBLE);
         this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
               // Clearing the text restores the unfiltered list; typed text does nothing until it
               // is submitted.
               if (TextUtils.isEmpty(newText)) {
                  ResponseInputView.this.refreshItems();
               }

               return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
               // A submitted query always starts again from the first page.
               ResponseInputView.this.offset = 0;
               ResponseInputView.this.loadMore();
               ResponseInputView.this.recyclerView.requestFocus();
               KeyboardUtils.hideKeyboard(ResponseInputView.this.context, ResponseInputView.this.recyclerView, ResponseInputView.this.searchView);
               return true;
            }
         });
         this.recyclerView.setHasFixedSize(false);
         this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
               super.onScrolled(view, dx, dy);
               // Load the next page when scrolling down reaches the end of the list
               if (dy > 0 && ResponseInputView.this.hasMore && !ResponseInputView.this.loading && ResponseInputView.this.layoutManager != null) {
                  // Fires once the last visible row reaches the end of the adapter: e.g. 8 visible
                  // rows from position 22 give 30, which meets an item count of 30.
                  if (ResponseInputView.this.layoutManager.getChildCount() + ResponseInputView.this.layoutManager.findFirstVisibleItemPosition() >= ResponseInputView.this.layoutManager.getItemCount()) {
                     ResponseInputView.this.loadMore();
                  }
               }

            }
         });
      } else {
         this.searchEnabled = false;
         this.searchView.setVisibility(View.GONE);
         this.recyclerView.setHasFixedSize(true);
      }

      // One-time setup of the search box: an empty query, a TextInputFilter on the inner
      // text field, and focus allowed only once the box has been touched.
      if (this.firstSetup) {
         this.searchView.setQuery("", false);
         // The inner text field is found by its platform resource name; if the lookup finds
         // nothing, no filter is set.
         int identifier = this.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", (String)null, (String)null);
         EditText searchText = (EditText)this.searchView.findViewById(identifier);
         if (searchText != null) {
            searchText.setFilters(new InputFilter[]{new TextInputFilter(this.getContext())});
         }

         this.searchView.setFocusable(false);
         this.searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
               ResponseInputView.this.searchView.setFocusableInTouchMode(true);
               // Returning false leaves the touch for the search box to handle normally after it
               // becomes focusable.
               return false;
            }
         });
         this.firstSetup = false;
      }

      this.refreshItems();
   }

   @Override
   public ArrayList<LabCodeItem> getResponses() {
      // Returns the adapter's live selection list; the empty list is used only when there is no
      // adapter.
      ArrayList emptyList = new ArrayList();
      ResponseAdapter responseAdapter = this.adapter;
      return responseAdapter != null ? responseAdapter.getSelectedAnswers() : emptyList;
   }

   @Override
   public void setResponseHandler(ResponseHandler responseHandler) {
      ResponseAdapter responseAdapter = this.adapter;
      if (responseAdapter != null) {
         responseAdapter.setResponseHandler(responseHandler);
      }

   }

   /**
    * Has no effect in this view.
    */
   @Override
   public void setReadOnly(boolean readOnly, boolean answered) {
   }

   @Override
   public View getResponseView() {
      return this;
   }

   @Override
   public void setSearchProvider(SearchProvider provider) {
      this.searchProvider = provider;
   }

   public ResponseInputView(Context context) {
      this(context, (AttributeSet)null);
   }

   public ResponseInputView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * All constructors lead here, so initViews runs once however the view is created.
    */
   public ResponseInputView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.context = context;
      this.initViews();
   }
}
