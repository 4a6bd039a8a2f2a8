/*
 * View helpers of the care plan screens: message and template search dialogs, the keyboard,
 * spans for the problem rows' counts, themed and sized icons, enabling fields and their icons,
 * serial dates shown through the presenter's date formatter, and the date pickers' bounds.
 */
package app.careplan.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.careplan.reusableUIcomponents.RecordSearchDialog;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.util.EpochDateUtils;

import app.careplan.view.ProblemDetailView;
import app.res.ColorResources;
import app.res.StringIds;

import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Date;

public final class ViewHelper
{
    private ViewHelper()
    {
    }

    /** An OK dialog, handed to the presenter so it can close it on pause. */
    public static void showMessageDialog(String title, String message, Context context, ProblemDetailView presenter)
    {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(StringIds.careplan_ok_msg), null)
                .show();
        presenter.onDialogDismissed(dialog);
    }

    /** Opens the server's template search for the request, searched as text is typed; the chosen record comes back to the fragment owning the manager. */
    public static void showProblemDialog(FragmentManager manager, ProblemRequest request)
    {
        RecordSearchDialog dialog = new RecordSearchDialog();
        dialog.setArguments(RecordSearchDialog.buildArguments(request, true, null, false));
        dialog.show(manager, RecordSearchDialog.class.getName());
    }

    public static boolean hasDialogFragment(FragmentManager manager)
    {
        if (manager == null) return false;
        for (Fragment fragment : manager.getFragments())
        {
            if (fragment instanceof DialogFragment) return true;
        }
        return false;
    }

    public static void hideKeyboard(Context context)
    {
        if (!(context instanceof Activity)) return;
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static CharSequence bold(CharSequence text)
    {
        return span(text, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence colored(int color, CharSequence text)
    {
        return span(text, new ForegroundColorSpan(color));
    }

    /** Text at the given size in dip. */
    public static CharSequence absoluteSized(int size, CharSequence text)
    {
        return span(text, new AbsoluteSizeSpan(size, true));
    }

    private static CharSequence span(CharSequence text, Object span)
    {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Moves the bar's progress to value times the step (the rows set the secondary progress to the total times the step). */
    public static void animateProgress(ProgressBar bar, int value, int step)
    {
        bar.setProgress(value * step);
    }

    /** The drawable tinted with the theme colour of the attribute. */
    public static Drawable tintDrawable(int drawableId, int colorAttr, Context context)
    {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(drawable, resolveAttribute(context, colorAttr).data);
        return drawable;
    }

    /** The drawable at the theme dimensions of the attributes, tinted when a colour attribute is given. */
    public static Drawable getSizedDrawable(int drawableId, Integer colorAttr, int widthAttr, int heightAttr, Context context)
    {
        Drawable drawable = colorAttr != null ? tintDrawable(drawableId, colorAttr, context) : ContextCompat.getDrawable(context, drawableId).mutate();
        int width = (int) resolveAttribute(context, widthAttr).getDimension(context.getResources().getDisplayMetrics());
        int height = (int) resolveAttribute(context, heightAttr).getDimension(context.getResources().getDisplayMetrics());
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    private static TypedValue resolveAttribute(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    /** Tabs that only show the page: a tap on them does nothing. */
    public static void disableClicks(TabLayout tabs)
    {
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++)
        {
            strip.getChildAt(i).setClickable(false);
        }
    }

    /** Scrolls the list back to its first visible row after the page is shown again. */
    public static void keepScrollPosition(RecyclerView list)
    {
        if (list == null || !(list.getLayoutManager() instanceof LinearLayoutManager)) return;
        int position = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        if (position != RecyclerView.NO_POSITION) list.scrollToPosition(position);
    }

    /** A serial day as the presenter's date formatter shows dates; empty when there is none. */
    public static String formatDate(String serialDay, ProblemDetailView presenter, Context context)
    {
        if (TextUtils.isEmpty(serialDay)) return "";
        Date date = EpochDateUtils.parseSerialDay(serialDay);
        return date == null ? "" : presenter.getDataContext().formatDate(date);
    }

    /** The first day a serial day can hold. */
    public static Date getEarliestDate()
    {
        return EpochDateUtils.epoch.getTime();
    }

    public static Date getFarFutureDate()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 100);
        return calendar.getTime();
    }

    /** True when the spinner already shows the value (same category value). */
    public static boolean isSameValueSelected(AdapterView<?> spinner, GenericCategory value)
    {
        Object selected = spinner.getSelectedItem();
        if (!(selected instanceof GenericCategory) || value == null) return selected == value;
        return TextUtils.equals(((GenericCategory) selected).getValue(), value.getValue());
    }

    /** A field that opens a picker: clickable and in the normal text colour only when enabled. */
    public static void setEnabledWithIcon(TextView view, boolean enabled, Context context)
    {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setClickable(enabled);
        for (Drawable drawable : view.getCompoundDrawables())
        {
            if (drawable == null) continue;
            if (enabled) drawable.clearColorFilter();
            else drawable.setColorFilter(ContextCompat.getColor(context, ColorResources.disabled_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setIconEnabled(boolean enabled, ImageView icon, Context context)
    {
        if (icon == null) return;
        icon.setEnabled(enabled);
        if (enabled) icon.clearColorFilter();
        else icon.setColorFilter(ContextCompat.getColor(context, ColorResources.disabled_icon_color), PorterDuff.Mode.SRC_IN);
    }

    public static void setGoalRangeEnabled(boolean enabled, RadioGroup group, ImageView icon)
    {
        if (group != null)
        {
            group.setEnabled(enabled);
            for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).setEnabled(enabled);
        }
        if (icon != null) setIconEnabled(enabled, icon, icon.getContext());
    }

    /** A note or description row that opens its editor on a tap only when enabled; its web view passes taps on. */
    public static void updateActionButton(boolean enabled, View container, ImageView icon, WebView webView, View.OnClickListener listener, Context context)
    {
        if (container != null)
        {
            container.setOnClickListener(enabled ? listener : null);
            container.setClickable(enabled);
        }
        if (webView != null) webView.setOnClickListener(enabled ? listener : null);
        setIconEnabled(enabled, icon, context);
    }
}
