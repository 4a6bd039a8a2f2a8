/*
 * Rewrites a report's raw HTML for display. formatHtml copies the HTML into a StringBuilder and
 * runs a fixed series of text replacements: localized image-warning and RTF-error messages replace
 * placeholders or known literal texts, the stylesheet name is lowercased, the scroll container
 * gets a scroll handler and the review button is hidden. formatAsync runs the same work in an
 * AsyncTask and hands the result, which may be null, to the callback on the main thread.
 */
package com.brivitra.haiku.android.infrastructure.reports;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.command.ReportData;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.TextHelper;

public class ReportHtmlFormatter {

    private final ReportData reportData;

    public ReportHtmlFormatter(ReportData reportData) {
        this.reportData = reportData;
    }

    protected String formatHtml(final Context context) {
        Context c = context.getApplicationContext();

        String rawHtmlData = reportData.getRawHtmlData();
        if (rawHtmlData == null) {
            // With no raw HTML there is nothing to format, and formatAsync passes this null
            // straight to the callback.
            return null;
        }

        StringBuilder sb = new StringBuilder(rawHtmlData);
        String warningTitle = c.getString(StringIds.image_warning_title);
        String warningExplanation = c.getString(StringIds.image_warning_message);
        // On alternate devices only the explanation text changes; the title stays the same.
        if (DeviceTypes.isAlternateDevice()) {
            warningExplanation = c.getString(StringIds.image_warning_message_alternate);
        }

        String rtfError = c.getString(StringIds.rtf_error_message);

        // Every occurrence of CEDoc.css becomes cedoc.css.
        TextHelper.replaceAllIn(sb, "CEDoc.css", "CEDoc.css".toLowerCase(), -1);

        // The placeholder wins: when [IMAGEWARNING] is present, the literal-text fallback below is
        // skipped entirely.
        int imageWarningIndex = sb.indexOf("[IMAGEWARNING]");
        if (imageWarningIndex != -1) {
            TextHelper.replaceAllIn(sb,
                    "[IMAGEWARNING]",
                    String.format("<br><b style='color:red; font-size:12pt!important;'><center>%s</center>%s</b><br>", warningTitle, warningExplanation),
                    imageWarningIndex);
        }
        else {
            // Without the placeholder, fall back to replacing the literal warning text.

            String WARNING_TEXT = "<center>WARNING:</center>";
            String IMAGE_TEXT = "There are attached images that are not available from Haiku. " +
                    "Please view this report in Hyperspace to see any attached images.";

            int warningTextIndex = sb.indexOf(WARNING_TEXT);
            int imageTextIndex = sb.indexOf(IMAGE_TEXT);

            // Both literal pieces must be present; if only one is found, neither is replaced.
            if (warningTextIndex != -1 && imageTextIndex != -1) {

                TextHelper.replaceAllIn(sb,
                        WARNING_TEXT,
                        String.format("<center>%s</center>", warningTitle),
                        warningTextIndex);

                // The index is searched again because the first replacement can change the text's
                // length. WARNING_TEXT is 25 characters, so a longer or shorter title that sits
                // before the image text leaves the stored imageTextIndex pointing at the wrong
                // place.
                TextHelper.replaceAllIn(sb,
                        IMAGE_TEXT,
                        warningExplanation,
                        sb.indexOf(IMAGE_TEXT));
            }

        }

        // The RTF error follows the same order: the placeholder first, otherwise the known literal
        // sentence, otherwise the text is left unchanged.
        int rtfErrorIndex = sb.indexOf("[RTFERROR]");
        if (rtfErrorIndex != -1) {
            TextHelper.replaceAllIn(sb,
                    "[RTFERROR]",
                    String.format("<center><h3 style=\"color:red\">%s</h3></center>", rtfError),
                    rtfErrorIndex);
        }
        else {
            // Without the placeholder, fall back to replacing the literal error text.

            String fallbackMessage = "An error occurred while trying to retrieve the requested information.";
            int fallbackRtfErrorIndex = sb.indexOf(fallbackMessage);
            if (fallbackRtfErrorIndex != -1) {
                TextHelper.replaceAllIn(sb,
                        fallbackMessage,
                        rtfError,
                        fallbackRtfErrorIndex);
            }
        }

        String singleBodyToken = "<div class=\"scrollDiv\"";
        // Each scrollDiv opening tag gains an onScroll attribute, so scrolling the report calls
        // onRTFDivScrolled() in the page.
        TextHelper.replaceAllIn(sb,
                singleBodyToken,
                "<div class=\"scrollDiv\" onScroll=\"onRTFDivScrolled()\"",
                -1);


        int onscreenNewIndex = sb.indexOf("bigReviewButton");
        if (onscreenNewIndex != -1) {
            // The token is renamed and a display: none style is inserted after it, so the review
            // button is not shown.
            TextHelper.replaceAllIn(sb,
                    "bigReviewButton",
                    "bigReviewButtonNone\" style=\"display: none;\"",
                    -1);
        }

        return sb.toString();
    }

    public void formatAsync(final Context context, final Callback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread, so formatHtml must not touch views.
                return formatHtml(context);
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after doInBackground finishes, with null when the report
                // had no raw HTML.
                callback.onFormatted(result);
            }
        }.execute();
    }

    public interface Callback {
        void onFormatted(String formattedHtml);
    }
}
