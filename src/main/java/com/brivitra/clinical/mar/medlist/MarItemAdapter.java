/*
 * Adapts a MedList into one flat ListView in which each section's header row comes right before
 * its items. buildPositionIndex turns every flat position into a section index and an item index.
 * getItemId, getItem, getItemViewType and getSectionIndex all read those arrays. getView inflates
 * or reuses a header or item row, then resets and rebinds every indicator it touches. Row text
 * comes from the medication looked up by order ID and from the admin at the item's admin time. The
 * timeline and cart-or-pending flags, read once in the constructor, hide the quantity and several
 * markers. notifyDataSetChanged rebuilds the index so positions keep matching the sections.
 */
package com.brivitra.clinical.mar.medlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.StatusIconView;
import com.brivitra.clinical.mar.display.AdminTimeDisplayHelper;
import com.brivitra.clinical.mar.display.MedStatusText;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminTimeDisplayType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.ListSection;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.TooltipBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MarItemAdapter extends BaseAdapter implements IMarHost
{
	/**
	 * Order ID to medication map. It is the session's map, or an empty map when the session has
	 * none, so lookups never run against a null map.
	 */
	private final Map<String, Medication> medsByOrderId;
	private final MARSession session;
	private final MedList medList;
	/**
	 * Read once from the list's tab, so changing the tab later does not change how rows bind.
	 */
	private final boolean timeline;
	private final boolean cartOrPending;
	private final HaikuActivity context;
	private final SystemSettings systemSettings;
	protected final DateFormatter dateFormatter;
	/**
	 * Section index for each flat position; a section's header and its items share the same value.
	 */
	private int[] sectionIndexes;
	/**
	 * Item index within the section for each flat position. A header stores its section's item
	 * count, a value no real item can have, and that value is how headers are recognised. Example:
	 * sections of 2 and 1 items give positions 0 to 4 with item indexes 2,0,1,1,0 and section
	 * indexes 0,0,0,1,1.
	 */
	private int[] itemIndexes;
	private MeasurableLocalizer localizer;

	public MarItemAdapter(MedList medList, MARSession session, DateFormatter dateFormatter, HaikuActivity context)
	{
		super();
		this.medList = medList;
		this.timeline = medList.getTab().isTimeline();
		this.cartOrPending = medList.isCartOrPendingSessionList();
		this.dateFormatter = dateFormatter;
		this.systemSettings = session.getSystemSettings();
		this.context = context;
		this.session = session;

		// Localized header strings are loaded before the index is built and before any rows are
		// bound.
		medList.updateLocalizedStrings((HaikuApplication) context.getApplication(), session);

		if (session.getMeds() == null)
		{
			medsByOrderId = new HashMap<>();
		}
		else
		{
			medsByOrderId = session.getMeds();
		}

		// Must run after medList is set, because getCount and the section sizes decide the array
		// lengths.
		buildPositionIndex();
	}

	/**
	 * Created on first use and then reused for every row's dose and rate text.
	 */
	private MeasurableLocalizer getLocalizer()
	{
		if (localizer == null)
		{
			localizer = new MeasurableLocalizer(dateFormatter);
		}
		return localizer;
	}

	/**
	 * Every item row uses the same layout; the position is ignored.
	 */
	private int getItemLayoutId(int position)
	{
		return MarLayouts.med_list_item;
	}

	/**
	 * Returns an empty string when there is no medication or it is not read-only. Otherwise it
	 * picks, in order: the fixed string for a known view-only type, the medication's own long or
	 * short text, then a default string.
	 */
	private String getViewOnlyText(Medication med, boolean longText)
	{
		if (med != null && getSession().isMedReadOnly(med))
		{
			if (med.getViewOnlyType() != null)
			{
				switch (med.getViewOnlyType())
				{
					case DontGiveInCurrentEncounter:
						return getStringRes(longText ? MarStrings.view_only_dont_give_long : MarStrings.view_only_dont_give_short);
					case ReorderedInCurrentEncounter:
						return getStringRes(longText ? MarStrings.view_only_reordered_long : MarStrings.view_only_reordered_short);
				}
			}

			if (longText && !TextUtils.isEmpty(med.getViewOnlyLongText()))
			{
				return med.getViewOnlyLongText();
			}
			else if (!longText && !TextUtils.isEmpty(med.getViewOnlyShortText()))
			{
				return med.getViewOnlyShortText();
			}
			return getStringRes(MarStrings.view_only_default);
		}
		return "";
	}

	private String getStringRes(int id)
	{
		return getContext().getResources().getString(id);
	}

	/**
	 * Builds a reverse index of position to section and item index.
	 * The index is for header position i.e. position of section includes header position
	 */
	private void buildPositionIndex()
	{
		// With no list or no sections, the arrays are not built.
		if (medList == null || medList.getSections() == null)
		{
			return;
		}
		// Sized from getCount, which is the total item count plus one header per section. The loop
		// fills exactly that many slots only if getTotalItems equals the sum of the section sizes.
		// An empty list gives zero-length arrays.
		int count = getCount();
		sectionIndexes = new int[count];
		itemIndexes = new int[count];
		if (count == 0)
		{
			return;
		}
		int currentPosition = 0;
		for (int sectionIndex = 0; sectionIndex < medList.getSections().size(); ++sectionIndex)
		{
			int itemsSize = medList.getSections().get(sectionIndex).getItems().size();
			// Extra position for header
			for (int itemIndex = -1; itemIndex < itemsSize; ++itemIndex)
			{
				if (itemIndex == -1)
				{
					// The header gets the section's item count as its sentinel item index.
					itemIndexes[currentPosition] = itemsSize;
				}
				else
				{
					itemIndexes[currentPosition] = itemIndex;
				}
				sectionIndexes[currentPosition] = sectionIndex;
				++currentPosition;
			}
		}
	}

	private void bindOptionalText(String text, TextView view)
	{
		bindText(text, view, !TextUtils.isEmpty(text), Color.TRANSPARENT);
	}

	private void bindText(String text, TextView view, boolean shouldShow, int backgroundColor)
	{
		if (!shouldShow)
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
			view.setText(text);
			view.setBackgroundColor(backgroundColor);
		}
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * Looks up the medication by order ID, then that medication's admin keyed by the item's admin
	 * time. The medication must exist in the map; the admin may be null.
	 */
	protected Admin getAdmin(ListItem listItem)
	{
		return getMedsByOrderId().get(listItem.getOrderID()).getAdmins().get(listItem.getAdminTime());
	}

	protected String formatAdminTime(Date adminTime)
	{
		// 24-hour hours and minutes with no separator; for example, 2:05 PM becomes "1405".
		return dateFormatter.formatDate(adminTime, "HHmm", null);
	}

	public MedList getMedList()
	{
		return medList;
	}

	@Override
	public int getCount()
	{
		// Example: 3 items across 2 sections gives 3 + 2 = 5 positions.
		return isEmpty() ? 0 : medList.getTotalItems() + medList.getSections().size();
	}

	@Override
	public Object getItem(int position)
	{
		// Header positions return null; every other position returns the section's item at the
		// stored index.
		if (getItemId(position) == getMedList().getSections().get(getSectionIndex(position)).getItems().size())
		{
			return null;
		}
		return getMedList().getSections().get(getSectionIndex(position)).getItems().get((int) getItemId(position));
	}

	@Override
	public long getItemId(int position)
	{
		// The ID is only the index within the section, so IDs repeat across sections; hasStableIds
		// reports false.
		return itemIndexes[position];
	}

	/**
	 * A header is any position whose item index equals its section's size.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// each group header must have its own view type
		if (getItemId(position) == getMedList().getSections().get(getSectionIndex(position)).getItems().size())
		{
			return 0;
		}
		return 1;
	}

	@Override
	public MARSession getSession()
	{
		return session;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// header text missing means the localized strings have not been loaded yet
		if (getMedList().getSections().get(0).getHeaderText() == null)
		{
			getMedList().updateLocalizedStrings((HaikuApplication)context.getApplicationContext(), session);
		}

		ListSection section = getMedList().getSections().get(getSectionIndex(position));

		// An empty list yields no view, even though the caller passes a position.
		if (isEmpty())
		{
			return null;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// Only a null convertView gets inflated. A recycled view keeps its old state, so the code
		// below sets every widget it touches.
		if (convertView == null)
		{
			if (isHeaderPosition(position))
			{
				convertView = inflater.inflate(MarLayouts.med_list_section_header, parent, false);
			}
			else if (getItem(position) == null)
			{
				// Only reached when a non-header position has no item. This view is returned
				// unbound, with no parent passed for layout params.
				return inflater.inflate(MarLayouts.med_list_empty_item, null);
			}
			else
			{
				convertView = inflater.inflate(getItemLayoutId(position), parent, false);
			}
		}

		if (isHeaderPosition(position))
		{
			TooltipBuilder tooltip = new TooltipBuilder(context);

			String headerText = section.getHeaderText();
			String itemText = section.getDetailText();

			// The tooltip prefers the section's own tooltip title and text. It falls back to the
			// header text and the detail text.
			if (!TextUtils.isEmpty(section.getTooltipTitle()))
			{
				tooltip.setTitle(section.getTooltipTitle());
			}
			else if (!TextUtils.isEmpty(headerText))
			{
				tooltip.setTitle(headerText);
			}

			if (!TextUtils.isEmpty(section.getTooltipText()))
			{
				tooltip.addLine(section.getTooltipText());
			}
			else if (!TextUtils.isEmpty(itemText))
			{
				tooltip.addLine(itemText);
			}

			TextView headerView = (TextView) convertView.findViewById(MarIds.section_header_text);
			TextView itemView = (TextView) convertView.findViewById(MarIds.section_detail_text);

			bindOptionalText(headerText, headerView);
			bindOptionalText(itemText, itemView);

			// Reset to visible first, because the recycled header may have been hidden for an
			// earlier section.
			convertView.setVisibility(View.VISIBLE);

			// A section with neither header nor detail text collapses its header row and gets no
			// tooltip.
			if (TextUtils.isEmpty(headerText) && TextUtils.isEmpty(itemText))
			{
				convertView.setVisibility(View.GONE);
			}
			else
			{
				RoverToolTipViewGroup.setToolTip(convertView, tooltip);
			}
		}
		else
		{
			TooltipBuilder toolTip = new TooltipBuilder(context);

			ListItem listItem = (ListItem) getItem(position);
			Medication med = getMedsByOrderId().get(listItem.getOrderID());
			Admin beginningAdmin = getAdmin(listItem);
			AdminDescriber adminDescriber = new AdminDescriber(beginningAdmin, context);

			ImageView reqIndicator = (ImageView) convertView.findViewById(MarIds.required_indicator);
			ImageView recIndicator = (ImageView) convertView.findViewById(MarIds.recommended_indicator);
			ImageView noneIndicator = (ImageView) convertView.findViewById(MarIds.no_requirement_indicator);
			ImageView cartIndicator = (ImageView) convertView.findViewById(MarIds.cart_indicator);
			// All four indicators start hidden. The non-timeline branch below then shows one of
			// them.
			cartIndicator.setVisibility(View.GONE);
			recIndicator.setVisibility(View.GONE);
			reqIndicator.setVisibility(View.GONE);
			noneIndicator.setVisibility(View.GONE);

			TextView name = (TextView) convertView.findViewById(MarIds.med_name);
			TextView status = (TextView) convertView.findViewById(MarIds.route_frequency_text);
			TextView quantity = (TextView) convertView.findViewById(MarIds.dose_rate_text);
			TextView descriptiveStatus = (TextView) convertView.findViewById(MarIds.descriptive_status);
			TextView adminOnlyAmount = (TextView) convertView.findViewById(MarIds.admin_only_amount);
			TextView viewOnly = (TextView) convertView.findViewById(MarIds.view_only_text);
			TextView additionalOrderFlag = (TextView) convertView.findViewById(MarIds.additional_order_flag);
			TextView stopRequired = (TextView) convertView.findViewById(MarIds.stop_required);
			TextView adminTimeView = (TextView) convertView.findViewById(MarIds.admin_time);
			StatusIconView medIcon = (StatusIconView) convertView.findViewById(MarIds.status_icon);
			View statusColorView = convertView.findViewById(MarIds.status_color);

			name.setText(med.getName());
			toolTip.setTitle(med.getName());

			TextView bloodStatus = (TextView) convertView.findViewById(MarIds.blood_status);
			TextView bloodInfo = (TextView) convertView.findViewById(MarIds.blood_info);
			bloodStatus.setVisibility(View.GONE);
			bloodInfo.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(med.getBloodStatus()))
			{
				bloodStatus.setText(med.getBloodStatus());
				bloodStatus.setVisibility(View.VISIBLE);
				toolTip.addLine(med.getBloodStatus());
			}
			if (!TextUtils.isEmpty(med.getBloodInfo()))
			{
				bloodInfo.setText(med.getBloodInfo());
				bloodInfo.setVisibility(View.VISIBLE);
				toolTip.addLine(med.getBloodInfo());
			}

			// Also adds labeled frequency and route lines to the tooltip.
			bindFrequencyAndRoute(toolTip, med, status);

			// All six link lines are hidden first, so only the current medication's linked-order
			// type can show its pair.
			ImageView andTopConLine = (ImageView) convertView.findViewById(MarIds.and_top_line);
			andTopConLine.setVisibility(View.GONE);
			ImageView andBottomConLine = (ImageView) convertView.findViewById(MarIds.and_bottom_line);
			andBottomConLine.setVisibility(View.GONE);
			ImageView orTopConLine = (ImageView) convertView.findViewById(MarIds.or_top_line);
			orTopConLine.setVisibility(View.GONE);
			ImageView orBottomConLine = (ImageView) convertView.findViewById(MarIds.or_bottom_line);
			orBottomConLine.setVisibility(View.GONE);
			ImageView followedByTopConLine = (ImageView) convertView.findViewById(MarIds.followed_by_top_line);
			followedByTopConLine.setVisibility(View.GONE);
			ImageView followedByBottomConLine = (ImageView) convertView.findViewById(MarIds.followed_by_bottom_line);
			followedByBottomConLine.setVisibility(View.GONE);

			// The medication's admin, if any, among the admins in the session cart.
			Admin cartAdmin = med.getCartAdmin(session.getCart().getAdmins());

			if (!timeline)
			{
				// Link lines and cart or requirement indicators are only drawn off the timeline.
				boolean conLineTopStatus = item_conLineTopVisStatus(listItem);
				boolean conLineBottomStatus = item_conLineBottomVisStatus(listItem);

				switch (med.getLinkedOrderType())
				{
					case And:
						andTopConLine.setVisibility(conLineTopStatus ? View.VISIBLE : View.GONE);
						andBottomConLine.setVisibility(conLineBottomStatus ? View.VISIBLE : View.GONE);
						break;
					case Or:
						orTopConLine.setVisibility(conLineTopStatus ? View.VISIBLE : View.GONE);
						orBottomConLine.setVisibility(conLineBottomStatus ? View.VISIBLE : View.GONE);
						break;
					case FollowedBy:
						followedByTopConLine.setVisibility(conLineTopStatus ? View.VISIBLE : View.GONE);
						followedByBottomConLine.setVisibility(conLineBottomStatus ? View.VISIBLE : View.GONE);
						break;
				}

				// The cart indicator shows when there is no cart admin. It also shows when the
				// item's admin time differs from the instant recorded on the cart admin's original
				// admin, or there is no original admin. An item with no admin time and a cart
				// admin falls through to the requirement branch.
				if (cartAdmin == null ||
						(listItem.getAdminTime() != null &&
								(cartAdmin.getOriginalAdmin() == null ||
										!listItem.getAdminTime().equals(cartAdmin.getOriginalAdmin().getInstantAdministered()))))
				{
					cartIndicator.setVisibility(View.VISIBLE);
				}
				else
				{
					// INVISIBLE rather than GONE, so the indicator keeps its space and the
					// requirement icon sits in the same column.
					cartIndicator.setVisibility(View.INVISIBLE);

					// Required, recommended or none is decided by the cart admin's requirement
					// state under settings for its route. Exactly one of the three icons becomes
					// visible.
					MarRequirementSettings settings = new MarRequirementSettings(getSession(), cartAdmin.getRoute());
					DataRequirement adminRequirement = cartAdmin.getRequirementState(settings);
					switch (adminRequirement)
					{
						case Required:
							reqIndicator.setVisibility(View.VISIBLE);
							recIndicator.setVisibility(View.INVISIBLE);
							noneIndicator.setVisibility(View.INVISIBLE);
							break;
						case Recommended:
							reqIndicator.setVisibility(View.INVISIBLE);
							recIndicator.setVisibility(View.VISIBLE);
							noneIndicator.setVisibility(View.INVISIBLE);
							break;
						case None:
							reqIndicator.setVisibility(View.INVISIBLE);
							recIndicator.setVisibility(View.INVISIBLE);
							noneIndicator.setVisibility(View.VISIBLE);
							break;
					}
				}
			}

			// Rate-based doses pass a package count of 0; other doses pass the medication's
			// subsequent package count. No order dose unit means no dose text.
			String doseString = med.getOrderDoseUnit() != null ? getLocalizer().getLocalization(med.getAdjustedDose(beginningAdmin), med.isRateBasedDose() ? 0 : med.getSubsequentPackageCount()) : "";
			String rateAmount = med.getRateUnit() != null ? getLocalizer().getLocalization(med.getRate()) : "";

			String leftQuantity = !TextUtils.isEmpty(doseString) ? context.getString(MarStrings.dose_label) + ": " + doseString : null;
			String rightQuantity = !TextUtils.isEmpty(rateAmount) ? context.getString(MarStrings.rate_label) + ": " + rateAmount : null;

			String formattedQuantity = TextHelper.formatPair(leftQuantity, rightQuantity);

			// Quantity is hidden when empty, and always on timeline or cart-or-pending lists. Its
			// tooltip lines are added only when it is shown.
			if (TextUtils.isEmpty(formattedQuantity) || timeline || cartOrPending)
			{
				quantity.setVisibility(View.GONE);
			}
			else
			{
				quantity.setVisibility(View.VISIBLE);
				quantity.setText(formattedQuantity);
				if (!TextUtils.isEmpty(leftQuantity))
				{
					toolTip.addLine(leftQuantity);
				}
				if (!TextUtils.isEmpty(rightQuantity))
				{
					toolTip.addLine(rightQuantity);
				}
			}

			// The time is shown only when the medication really has an admin at the item's time.
			// Its color and background icon come from that admin's time display type.
			if (listItem.getAdminTime() == null ||
					med.getAdmins().get(listItem.getAdminTime()) == null)
			{
				adminTimeView.setVisibility(View.GONE);
			}
			else
			{
				adminTimeView.setVisibility(View.VISIBLE);
				adminTimeView.setText(formatAdminTime(listItem.getAdminTime()));

				AdminTimeDisplayType timeDisplay = med.getAdmins().get(listItem.getAdminTime()).getTimeDisplayType();
				adminTimeView.setTextAppearance(context, AdminTimeDisplayHelper.getTimeDisplayColor(timeDisplay));
				adminTimeView.setBackgroundResource(AdminTimeDisplayHelper.getTimeDisplayIcon(timeDisplay));
			}

			boolean isOnPatientEpt = !TextUtils.isEmpty(session.getMarState().getEptCSN());
			// Only on timeline or cart-or-pending lists, and only for items with an admin time.
			// Prefers the cart admin stored under the order ID, otherwise uses the medication's
			// admin at that time. Otherwise null.
			Admin adminToDisplay = listItem.getAdminTime() != null && (timeline || cartOrPending) ? (Admin) (session.getCart().getAdmins().get(listItem.getOrderID()) == null ? medsByOrderId.get(listItem.getOrderID()).getAdmins().get(listItem.getAdminTime()) : session.getCart().getAdmins().get(listItem.getOrderID())) : null;
			medIcon.updateStatusIcons(isOnPatientEpt, adminToDisplay, med, session);

			if (med.getMedStatusColor() != null)
			{
				statusColorView.setBackgroundColor(med.getMedStatusColor().toColor());
			}
			else
			{
				statusColorView.setBackgroundColor(Color.TRANSPARENT);
			}

			// Falls back to a fixed category ID when the medication has no hold action ID. The
			// category's title goes into the status text.
			String marHoldActionId = med.getMARHoldActionID() != null ? med.getMARHoldActionID() : "10";
			String text = MedStatusText.getMedStatusText(med.getMedStatusDisplay(), context, systemSettings.getAdminTypes().getCategory(marHoldActionId).getTitle());
			// On timeline and cart-or-pending lists, the admin describer adds detail to the status
			// text when an admin exists.
			if ((timeline || cartOrPending) && beginningAdmin != null)
			{
				text = adminDescriber.describeDetails(text);
			}
			if (!TextUtils.isEmpty(text))
			{
				toolTip.addLine(text);
			}
			bindOptionalText(text, descriptiveStatus);

			if (cartAdmin != null && cartAdmin.shouldDisplayOrderedAdminAmount())
			{
				bindOptionalText(context.getString(MarStrings.ordered_admin_amount, med.getAdminAmount()), adminOnlyAmount);
			}
			else
			{
				// An empty string makes bindOptionalText hide the view, clearing any amount left
				// by a recycled row.
				bindOptionalText("", adminOnlyAmount);
			}

			// The row shows the short view-only text in the read-only color, and never on timeline
			// or cart-or-pending lists. The tooltip below gets the long text on every list.
			bindText(
				getViewOnlyText(med, false),
				viewOnly,
				getSession().isMedReadOnly(med) && !timeline && !cartOrPending,
				session.getSystemSettings().getColors().getReadOnly().toColor());
			if (getSession().isMedReadOnly(med))
			{
				toolTip.addLine(getViewOnlyText(med, true));
			}

			additionalOrderFlag.setVisibility(View.GONE);
			if (med.getHasAdditionalOrderFlag())
			{
				additionalOrderFlag.setVisibility(View.VISIBLE);
				additionalOrderFlag.setText(med.getAdditionalOrderFlagShortText());
				toolTip.addLine(med.getAdditionalOrderFlagLongText());
			}

			bindText(
				getStringRes(MarStrings.stop_action_required),
				stopRequired,
				med.getReqStopAction() && !timeline && !cartOrPending,
				session.getSystemSettings().getColors().getStopActionRequired().toColor());

			// The built tooltip becomes the content description and enables the tooltip only when
			// it has text.
			if (toolTip.length() > 0)
			{
				convertView.setContentDescription(toolTip);
				RoverToolTipViewGroup.enableToolTip(convertView);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		// Item IDs are indexes within a section and repeat across sections.
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return medList == null || medList.getSections() == null || medList.getTotalItems() == 0;
	}

	/**
	 * Header rows cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return !isHeaderPosition(position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the two types returned here. A subclass that adds types must raise this count
		// too.
		return 2;
	}

	public Map<String, Medication> getMedsByOrderId()
	{
		return medsByOrderId;
	}

	protected int getSectionIndex(int position)
	{
		return sectionIndexes[position];
	}

	@Override
	public void notifyDataSetChanged()
	{
		// The index is rebuilt before observers are notified, so positions match the changed
		// sections.
		buildPositionIndex();
		super.notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns the first position whose item has the given order ID, or -1.
	 * Headers are skipped because getItem returns null for them.
	 */
	protected int findPositionForOrder(String orderId)
	{
		for (int i = 0; i < itemIndexes.length; ++i)
		{
			Object item = getItem(i);
			if (item != null && ((ListItem) item).getOrderID().equals(orderId))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Goes through getItemViewType, so a subclass override must keep returning 0 for headers.
	 */
	protected boolean isHeaderPosition(int position)
	{
		return getItemViewType(position) == 0;
	}

	/**
	 * The row shows route and frequency as one pair and is hidden when both are empty. Each
	 * non-empty part also becomes its own labeled tooltip line.
	 */
	protected void bindFrequencyAndRoute(TooltipBuilder toolTip, Medication med, TextView statusTextView)
	{
		String route = med.getRouteName();
		String freqAndRouteStatus = TextHelper.formatPair(route, med.frequencyDisplayText());
		if (!TextUtils.isEmpty(freqAndRouteStatus))
		{
			statusTextView.setVisibility(View.VISIBLE);
			statusTextView.setText(freqAndRouteStatus);
		}
		else
		{
			statusTextView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(med.frequencyDisplayText()))
		{
			toolTip.addLabeledLine(MarStrings.frequency_label, med.frequencyDisplayText());
		}
		if (!TextUtils.isEmpty(med.getRouteName()))
		{
			toolTip.addLabeledLine(MarStrings.route_label, med.getRouteName());
		}
	}

	/**
	 * The result is true exactly when the item is middle-linked and not last-linked, whatever the
	 * first flag is. For example, first, middle, last = true, true, false gives true.
	 */
	private boolean item_conLineTopVisStatus(ListItem item)
	{
		boolean topLinkStatus = false;
		topLinkStatus = item.getFirstLinked() && item.getMiddleLinked() && !item.getLastLinked();
		topLinkStatus = topLinkStatus || (!item.getFirstLinked() && item.getMiddleLinked() && !item.getLastLinked());
		return topLinkStatus;
	}

	/**
	 * The result is true when the item is not first-linked and exactly one of middle or last is
	 * set. For example, false, false, true gives true, but false, true, true gives false.
	 */
	private boolean item_conLineBottomVisStatus(ListItem item)
	{
		boolean bottomLinkStatus = false;
		bottomLinkStatus = !item.getFirstLinked() && item.getMiddleLinked() && !item.getLastLinked();
		bottomLinkStatus = bottomLinkStatus || (!item.getFirstLinked() && !item.getMiddleLinked() && item.getLastLinked());
		return bottomLinkStatus;
	}
}
