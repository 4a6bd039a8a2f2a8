/*
 * Static helpers that turn to-do list data into display values: they move dates to the start of a
 * day, build and search category maps keyed by category value, merge selected providers into a
 * list sorted by title, format due times relative to today, map a category title to a
 * TaskPriority, and cut long text into fixed-size pieces. No method keeps state.
 * findCategoryEntity and getPriority chain: the empty placeholder returned when a category is not
 * found has an empty Title, so getPriority gives TASK_PRIORITY_NONE for it.
 */
package com.brivitra.clinical.todolist;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.todolist.adapter.TaskPriority;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryListEntity;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskEntity;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.DateUtils2;
import com.brivitra.util.EpochDateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TodoListUtils {

	/**
	 * A null date falls back to the current moment, so the result is always midnight of some day
	 * and never null.
	 */
	public static Calendar toCalendar(Date date) {
		Date day = DateUtils2.startOfDay(date != null ? date : new Date());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		return calendar;
	}

	/**
	 * Keys each CategoryValue by its Value, so a duplicate Value keeps only the last header seen.
	 * A null list, or a null active or deactivated sublist, gives an empty map rather than null.
	 */
	public static HashMap<String, CategoryValue> toCategoryMap(GenericCategoryListEntity catList, boolean active) {
		HashMap<String, CategoryValue> categories = new HashMap<>();
		if (catList == null) {
			return categories;
		}

		List<GenericCategoryEntity> headers = active ? catList.list : catList.deactivated;
		if (headers != null) {
			for (GenericCategoryEntity header : headers) {
				CategoryValue categoryValue = new CategoryValue();
				categoryValue.setTitle(header.Title);
				categoryValue.setValue(header.Value);
				categoryValue.setAbbreviation(header.Abbreviation);
				categories.put(header.Value, categoryValue);
			}
		}

		return categories;
	}

	public static String joinLines(List<String> commentList) {
		if (commentList == null || commentList.size() == 0) {
			return "";
		}

		// Appends a newline after every entry and then drops the final one, so ["a", "b"] becomes
		// "a\nb".
		StringBuilder sb = new StringBuilder();
		for (String comment : commentList) {
			sb.append(comment);
			sb.append("\n");
		}

		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		// trim only strips whitespace at the two ends of the joined text; blank lines inside it
		// are kept.
		return sb.toString().trim();
	}

	/**
	 * Builds the list from every selected provider plus the controller's entry from categoryMap,
	 * when that key exists. It sorts by title, ignoring case.
	 */
	public static List<CategoryValue> sortedCategoryValues(HashMap<String, CategoryValue> selectedProviders, String selectedProController,
														   HashMap<String, CategoryValue> categoryMap) {

		List<CategoryValue> items = new ArrayList<>();
		if (selectedProviders != null) {
			items.addAll(selectedProviders.values());
		}
		if (!TextUtils.isEmpty(selectedProController) && categoryMap != null) {
			if (categoryMap.containsKey(selectedProController)) {
				items.add(categoryMap.get(selectedProController));
			}
		}
		Collections.sort(items, new Comparator<CategoryValue>() {
			@Override
			public int compare(CategoryValue lhs, CategoryValue rhs) {
				String lhsValue = lhs.getTitle();
				String rhsValue = rhs.getTitle();
				return lhsValue.compareToIgnoreCase(rhsValue);
			}
		});
		return items;
	}

	/**
	 * Looks up selectedProviders before categoryMap, so a key in both maps returns the selected
	 * provider's entry. An empty key returns null before either map is read.
	 */
	public static CategoryValue findCategory(HashMap<String, CategoryValue> selectedProviders, String selectedProController,
											 HashMap<String, CategoryValue> categoryMap) {
		if (TextUtils.isEmpty(selectedProController)) {
			return null;
		}

		if (selectedProviders != null) {
			if (selectedProviders.containsKey(selectedProController)) {
				return selectedProviders.get(selectedProController);
			}
		}

		if (categoryMap != null) {
			if (categoryMap.containsKey(selectedProController)) {
				return categoryMap.get(selectedProController);
			}
		}

		return null;
	}

	/**
	 * An empty dueEpoch returns "" before any parsing. Otherwise the result is "MM/dd time", and
	 * the date part is swapped for the localized "today" string when the due moment falls on the
	 * current day and year.
	 */
	public static String formatDueDateTime(String dueEpoch, DateFormatter dateFormatter, Context context) {
		if (dueEpoch.equals("")) {
			return "";
		}

		Date dueDate = EpochDateUtils.parseZonedTime(dueEpoch).getTime();

		String date = dateFormatter.formatDate(dueDate, "MM/dd");
		String time = dateFormatter.formatTime(dueDate, "hh:mm t", DateFormat.getDateInstance(DateFormat.SHORT));

		Calendar today = Calendar.getInstance();
		Calendar todAsCal = Calendar.getInstance(); 
		todAsCal.setTime(dueDate);

		// Both the day of year and the year must match, so the same day number in another year
		// keeps the MM/dd form.
		if (today.get(Calendar.DAY_OF_YEAR) == todAsCal.get(Calendar.DAY_OF_YEAR)
				&& today.get(Calendar.YEAR) == todAsCal.get(Calendar.YEAR)) {
			date = context.getString(ToDoListStringIds.today);
		}

		return date + " " + time;
	}

	/**
	 * Searches active categories before deactivated ones. An empty code returns null, but a code
	 * found in neither list returns a new entity whose fields are all "", not null.
	 */
	public static GenericCategoryEntity findCategoryEntity(GenericCategoryListEntity categories, String categoryCode) {
		if (TextUtils.isEmpty(categoryCode)) {
			return null;
		}
		// indexOf matches through GenericCategoryEntity's equals using a probe that holds only
		// categoryCode, so which entry matches depends on that equals.
		GenericCategoryEntity entity = new GenericCategoryEntity();
		entity.Value = categoryCode;
		int index = categories.list.indexOf(entity);
		if (index >= 0) {
			return categories.list.get(index);
		}
		index = categories.deactivated.indexOf(entity);
		if (index >= 0) {
			return categories.deactivated.get(index);
		}
		GenericCategoryEntity empty = new GenericCategoryEntity();
		empty.Value = "";
		empty.Title = "";
		empty.Abbreviation = "";
		return empty;
	}

	public static String valueOrEmpty(CategoryValue category) {
		if (category == null || category.getValue() == null) {
			return "";
		}
		return category.getValue();
	}

	/**
	 * A null category gives TASK_PRIORITY_NORM, while an empty Title gives TASK_PRIORITY_NONE.
	 */
	public static TaskPriority getPriority(GenericCategoryEntity category, Context context) {
		if (category == null) {
			return TaskPriority.TASK_PRIORITY_NORM;
		}

		String value = category.Title;
		if (value.equals("")) {
			return TaskPriority.TASK_PRIORITY_NONE;
		}

		// Matching is a case-insensitive substring test on the localized priority words. The low
		// word is checked first, so a title containing both a low and a high word counts as low.
		if (value.toLowerCase().contains(context.getString(ToDoListStringIds.priorityLow).toLowerCase())) {
			return TaskPriority.TASK_PRIORITY_LOW;
		} else if (value.toLowerCase().contains(context.getString(ToDoListStringIds.priorityHighFirst).toLowerCase())
				   || value.toLowerCase().contains(context.getString(ToDoListStringIds.priorityHighSecond).toLowerCase())
				   || value.toLowerCase().contains(context.getString(ToDoListStringIds.priorityHighThird).toLowerCase())) {
			return TaskPriority.TASK_PRIORITY_HIGH;
		} else {
			return TaskPriority.TASK_PRIORITY_NORM;
		}
	}

	public static boolean isCompleted(ToDoTaskEntity task) {
		return TextUtils.isEmpty(task.completedDate) || task.thisVisitCompleted;
	}

	/**
	 * An empty or null due date is never past due. Otherwise the due value must parse as a long,
	 * and a due time equal to now does not count, because the comparison is strict.
	 */
	public static boolean isPastDue(String dueDateEpoch) {
		if (TextUtils.isEmpty(dueDateEpoch)) {
			return false;
		}

		String nowSeconds = String.valueOf(EpochDateUtils.toUtcOffsetSeconds(Calendar.getInstance()));
		return Long.parseLong(nowSeconds) > Long.parseLong(dueDateEpoch);
	}

	
	
	public static List<String> splitIntoChunks(String input) {
		
		// Every chunk except the last holds exactly this many characters.
		final int MaxChunkSize = 3000;  
		
		
		String fallbackTextOr = input;
		// An empty or null input still returns a one-element list holding "", so callers always
		// get at least one chunk.
		if (TextUtils.isEmpty(fallbackTextOr)) {
			fallbackTextOr = "";
			List<String> listresult = new ArrayList<>();
			listresult.add(fallbackTextOr);
		    return listresult;
        }
		
		List<String> chunks = new ArrayList<>();
		
		
		int inputLength = fallbackTextOr.length();
		// Ceiling division: 7000 characters gives (7000 + 2999) / 3000 = 3 chunks, covering
		// 0–3000, 3000–6000 and 6000–7000.
		int numChunks =  ((inputLength + MaxChunkSize-1) / MaxChunkSize) ;
		
		//i is page number, starting at zero, i.e.
		//the zeroth page is the first page; the 1st page is second...etc.
		for (int i=0;i < numChunks;i++)
		{
			String chunk;
			
			// The last chunk ends at inputLength, so a shorter tail does not run past the end of
			// the string.
			if (i == numChunks-1)
			{
				chunk = fallbackTextOr.substring(i*MaxChunkSize, inputLength);
			}
			else
			{
				chunk = fallbackTextOr.substring(i*MaxChunkSize,( (i+1)*MaxChunkSize));
			}
			chunks.add(chunk);
		}
		
		return chunks;
	}

}
