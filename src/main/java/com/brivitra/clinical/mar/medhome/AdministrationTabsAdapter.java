/*
 * Feeds a vertical RecyclerView with one row per administration tab, followed by one row per
 * quick-doc field of a single Admin. The constructor builds the whole item list once. Quick-doc
 * fields are first filtered against the admin's requirements, and the field types that survive are
 * handed to every tab item. Each item reports an ItemViewType ordinal as its view type;
 * onCreateViewHolder turns that ordinal back into the enum to pick a layout and a holder.
 * onBindViewHolder then passes the item and the shared QuickDocListener to that holder's bind. The
 * list itself is never rebuilt, so later changes show only through notify calls over these same
 * items.
 */
package com.brivitra.clinical.mar.medhome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailType;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailWithSettings;
import com.brivitra.clinical.mar.medadmin.adminDetails.CategoryAdminDetail;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.Fields;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryValue;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AdministrationTabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Tabs come first, then quick-doc items; index order is display order and backs both
   * getItemViewType and onBindViewHolder.
   */
  private final List<AdapterItem> items;
  /**
   * Shared by every bound holder, so taps and edits go back through it rather than being handled
   * in the adapter.
   */
  private final QuickDocListener listener;
  private final MARSession session;

  /**
   * Quick-doc items are built before the tabs because each AdminTabItem receives the field types
   * of the quick-doc rows actually kept, not the full requested list. For example, if three fields
   * are requested and one is Hidden, every tab gets the other two.
   */
  public AdministrationTabsAdapter(HaikuActivity haikuActivity, MARSession marSession, Admin admin,
      AdminFormMode formMode, List<? extends AdministrationTab> adminTabs,
      List<? extends AdminFieldType> quickDocFields, DateFormatter epicLocalizer,
      QuickDocListener listener) {
    super();
    this.session = marSession;
    this.listener = listener;
    List allFields = new ArrayList<>();
    // One describer is shared by all tab items and quick-doc details, so they all read the same
    // Admin.
    AdminDescriber adminDescriber = new AdminDescriber(admin, haikuActivity);
    // May throw IllegalArgumentException from buildQuickDocItems, which aborts construction of the
    // adapter.
    List<AdminDetailItem<?>> quickDocFieldItems = buildQuickDocItems(quickDocFields, adminDescriber);
    // collectionSizeOrDefault only presizes the list: it uses the item count, or 10 when given
    // something that is not a Collection.
    ArrayList adminTypes = new ArrayList(CollectionsKt.collectionSizeOrDefault(quickDocFieldItems, 10));
    for (AdminDetailItem<?> adminDetailItem : quickDocFieldItems) {
      adminTypes.add(adminDetailItem.getAdminDetail().getFieldType());
    }
    Collection tempAdminTabItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(adminTabs, 10));
    for (AdministrationTab administrationTab : adminTabs) {
      tempAdminTabItems.add(new AdminTabItem(administrationTab, adminDescriber, formMode, session,
          adminTypes, epicLocalizer));
    }
    // Appending tabs before quick-doc items fixes their order on screen.
    allFields.addAll((List) tempAdminTabItems);
    allFields.addAll(quickDocFieldItems);
    this.items = allFields;
  }

  /**
   * RecyclerView adds the row to the parent itself, so the view must come back unattached while
   * still taking its layout params from viewGroup.
   */
  private View inflateItemView(int i, ViewGroup viewGroup) {
    LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
    return from.inflate(i, viewGroup, false);
  }

  /**
   * Turns the requested field types into quick-doc items, keeping input order. A field whose
   * requirement is Hidden is skipped. A Category field is kept only if the session offers at least
   * one quick-doc choice for it, and a Record field is always kept. Any other detail type, or a
   * field with no AdminDetailType, throws, so callers must pass only category or record fields
   * that are not hidden.
   */
  private List<AdminDetailItem<?>> buildQuickDocItems(List<? extends AdminFieldType> list,
      AdminDescriber adminDescriber) {
    Admin admin = adminDescriber.getAdmin();
    // Requirements are computed once for the admin's route and reused for every field in the loop.
    Fields fields = admin.getQuickDocFieldRequirements(
        new MarRequirementSettings(this.session, admin.getRoute()), this.session);
    List<AdminDetailItem<?>> arrayList = new ArrayList();
    for (AdminFieldType adminFieldType : list) {
      if (fields.getRequirement(adminFieldType) != DataRequirement.Hidden) {
        AdminDetailType adminDetailType = AdminDetailType.getAdminDetailType(adminFieldType);
        if (adminDetailType != null) {
          switch (adminDetailType) {
            case Category:
              List chips =
                  this.session.getQuickDocChoicesForAdminFieldType(adminFieldType, admin);
              // With no chips there is nothing to tap, so the field gets no row at all rather than
              // an empty one.
              if (!chips.isEmpty()) {
                // The current value is read from the admin and cast to CategoryValue, so a
                // Category field must hold a CategoryValue or null.
                arrayList.add(new CategoryDetailItem(new CategoryAdminDetail(admin, adminDescriber,
                    adminFieldType, (CategoryValue) admin.getProperty(adminFieldType), chips,
                    fields.getRequirement(adminFieldType)), this.session));
              }
              // continue moves to the next field; leaving the switch by break would fall through
              // to the throw below.
              continue;
            case Record:
              arrayList.add(new RecordDetailItem(
                  new AdminDetailWithSettings(admin, adminFieldType,
                      fields.getRequirement(adminFieldType), this.session.getPatientSettings()),
                  this.session));
              continue;
          }
        }
        // Only category and record details can be quick documented
        throw new IllegalArgumentException("Unsupported admin detail type for quick doc");
      }
    }
    return arrayList;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public int getItemViewType(int i) {
    // The value is an ItemViewType ordinal, which onCreateViewHolder maps back through values().
    return this.items.get(i).getViewType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    // The cast relies on onCreateViewHolder having built the holder for this item's view type, so
    // each holder's bind receives the item class it expects.
    AdapterItem adapterItem = this.items.get(i);
    ((ItemViewHolder) viewHolder).bind(adapterItem, this.listener);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    ItemViewHolder adminCellViewHolder;
    // Ordinals are used only within this adapter, so they need no stable meaning across runs; an
    // added enum constant still needs a matching case below, or creation throws.
    ItemViewType itemViewType = ItemViewType.values()[i];
    View inflateItemView = inflateItemView(itemViewType.getLayoutRes(), viewGroup);
    switch (itemViewType) {
      case AdminTab:
        adminCellViewHolder = new AdminCellViewHolder(inflateItemView);
        break;
      case QuickDocRecord:
        adminCellViewHolder = new AdminFieldViewHolder(inflateItemView);
        break;
      case QuickDocCategory:
        adminCellViewHolder = new CategoryChipViewHolder(inflateItemView);
        break;
      // Reached only by a view type that has no case above.
      default:
        throw new NoWhenBranchMatchedException();
    }
    return adminCellViewHolder;
  }

  public interface AdapterItem {

    int getViewType();
  }

  /**
   * Carries everything a tab row needs: the tab, the admin describer, form mode, session, date
   * formatter and the quick-doc field types kept by the adapter.
   */
  public static final class AdminTabItem implements AdapterItem {

    private final AdministrationTab adminTab;
    private final AdminDescriber presenter;
    private final AdminFormMode formMode;
    private final MARSession session;
    private final List<AdminFieldType> quickDocFields;
    private final DateFormatter localizer;

    public AdminTabItem(AdministrationTab administrationTab, AdminDescriber adminDescriber,
        AdminFormMode adminFormMode, MARSession marSession, List<? extends AdminFieldType> list,
        DateFormatter epicLocalizer) {
      this.adminTab = administrationTab;
      this.presenter = adminDescriber;
      this.formMode = adminFormMode;
      this.session = marSession;
      // Unchecked cast; the list is stored as given, not copied.
      this.quickDocFields = (List<AdminFieldType>) list;
      this.localizer = epicLocalizer;
    }

    /**
     * Reads the admin through the describer, so it is always the describer's admin.
     */
    public final Admin getAdmin() {
      return this.presenter.getAdmin();
    }

    public final AdminDescriber getPresenter() {
      return this.presenter;
    }

    public final AdministrationTab getAdminTab() {
      return this.adminTab;
    }

    public final DateFormatter getLocalizer() {
      return this.localizer;
    }

    public final AdminFormMode getFormMode() {
      return this.formMode;
    }

    public final MARSession getSession() {
      return this.session;
    }

    public final List<AdminFieldType> getQuickDocFields() {
      return this.quickDocFields;
    }

    @Override
    public int getViewType() {
      return ItemViewType.AdminTab.ordinal();
    }

    /**
     * Value equality over all six fields, consistent with hashCode below; two items built from
     * equal tab, describer, mode, session, field list and formatter compare equal.
     */
    @Override
    public boolean equals(Object obj) {
      if (this != obj) {
        if (obj instanceof AdminTabItem) {
          AdminTabItem adminTabItem = (AdminTabItem) obj;
          if (!Intrinsics.areEqual(this.adminTab, adminTabItem.adminTab) || !Intrinsics.areEqual(
              this.presenter, adminTabItem.presenter) || !Intrinsics.areEqual(this.formMode,
              adminTabItem.formMode) || !Intrinsics.areEqual(this.session, adminTabItem.session)
              || !Intrinsics.areEqual(this.quickDocFields, adminTabItem.quickDocFields)
              || !Intrinsics.areEqual(this.localizer, adminTabItem.localizer)) {
            return false;
          }
          return true;
        }
        return false;
      }
      return true;
    }

    /**
     * Combines the six field hashes in declaration order with a multiplier of 31, where a null
     * field contributes 0; with every field null the result is 0.
     */
    @Override
    public int hashCode() {
      AdministrationTab administrationTab = this.adminTab;
      int hashCode = (administrationTab != null ? administrationTab.hashCode() : 0) * 31;
      AdminDescriber adminDescriber = this.presenter;
      int hashCode2 = (hashCode + (adminDescriber != null ? adminDescriber.hashCode() : 0)) * 31;
      AdminFormMode adminFormMode = this.formMode;
      int hashCode3 = (hashCode2 + (adminFormMode != null ? adminFormMode.hashCode() : 0)) * 31;
      MARSession marSession = this.session;
      int hashCode4 = (hashCode3 + (marSession != null ? marSession.hashCode() : 0)) * 31;
      List<AdminFieldType> list = this.quickDocFields;
      int hashCode5 = (hashCode4 + (list != null ? list.hashCode() : 0)) * 31;
      DateFormatter dateFormatter = this.localizer;
      return hashCode5 + (dateFormatter != null ? dateFormatter.hashCode() : 0);
    }

    @Override
    public String toString() {
      return "AdminTabModel(adminTab=" + this.adminTab + ", adminPresenter=" + this.presenter
          + ", formMode=" + this.formMode + ", marSession=" + this.session + ", quickDocFields="
          + this.quickDocFields + ", epicLocalizer=" + this.localizer + ")";
    }
  }

  /**
   * Base for quick-doc rows: it pairs one AdminDetail with the session, and subclasses only choose
   * the view type.
   */
  public static abstract class AdminDetailItem<T extends AdminDetail> implements AdapterItem {

    private final T adminDetail;
    private final MARSession session;

    public AdminDetailItem(T t, MARSession marSession) {
      this.adminDetail = t;
      this.session = marSession;
    }

    public final T getAdminDetail() {
      return this.adminDetail;
    }

    public final MARSession getSession() {
      return this.session;
    }
  }

  /**
   * Row for a category field offered as tappable choices.
   */
  public static final class CategoryDetailItem extends AdminDetailItem<CategoryAdminDetail> {

    public CategoryDetailItem(CategoryAdminDetail categoryAdminDetail, MARSession marSession) {
      super(categoryAdminDetail, marSession);
    }

    @Override
    public int getViewType() {
      return ItemViewType.QuickDocCategory.ordinal();
    }
  }

  /**
   * Row for a record field, built with the session's patient settings.
   */
  public static final class RecordDetailItem extends AdminDetailItem<AdminDetailWithSettings> {

    public RecordDetailItem(AdminDetailWithSettings adminDetailWithSettings, MARSession marSession) {
      super(adminDetailWithSettings, marSession);
    }

    @Override
    public int getViewType() {
      return ItemViewType.QuickDocRecord.ordinal();
    }
  }

  /**
   * Each constant's layout is what onCreateViewHolder inflates, and its ordinal doubles as the
   * RecyclerView view type.
   */
  public enum ItemViewType {
    AdminTab(MarLayouts.administration_tab_item),
    QuickDocCategory(MarLayouts.quick_doc_category_item),
    QuickDocRecord(MarLayouts.quick_doc_record_item);

    private final int layoutRes;

    private ItemViewType(int i) {
      this.layoutRes = i;
    }

    public final int getLayoutRes() {
      return this.layoutRes;
    }
  }

  /**
   * Holders are typed by the item they bind; bind also receives the listener so the row can report
   * taps and edits.
   */
  public abstract static class ItemViewHolder<T extends AdapterItem> extends
      RecyclerView.ViewHolder {

    public ItemViewHolder(View view) {
      super(view);
    }

    public abstract void bind(T t, QuickDocListener quickDocListener);
  }

  /**
   * Implemented by the hosting screen: tab taps, field selection and changed field values from the
   * rows arrive here.
   */
  public interface QuickDocListener {

    void onTabSelected(AdministrationTab administrationTab);

    void onFieldSelected(AdminFieldType fieldType);

    void onFieldValueChanged(AdminFieldType fieldType, Object obj);
  }
}
