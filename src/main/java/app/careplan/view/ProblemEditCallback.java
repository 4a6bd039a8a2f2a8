/*
 * Contract a problem editor uses for hint text, action results and cancelling.
 */
package app.careplan.view;

import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;

public interface ProblemEditCallback
{
    String getHintText();
    void showActionResult(ProblemRequest request, String result);
    void onCancelRequested();
}
