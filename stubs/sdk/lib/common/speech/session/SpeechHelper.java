/*
 * Stand-in for the session helper of the speech recognition vendor SDK, which no registry serves.
 * The real helper wraps a screen's layout with the engine's recording controls, records speech and
 * types the text it recognises into the speech-enabled view that has the focus. Here no audio is
 * recorded: a recognised text is handed in through recognise (as the device stand-in does for a
 * spoken phrase) and typed into the started helper's focused enabled view, or its first one, after
 * a space when that view already holds heard text. The engine installed on the device is set with
 * install; without one the vendor is None and speech is off.
 */
package lib.common.speech.session;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lib.common.speech.SpeechVendor;

public final class SpeechHelper {
    private static SpeechVendor installed = SpeechVendor.None;
    private static SpeechHelper active;

    private final Set<SpeechVendor> supported;
    private final List<View> enabledViews = new ArrayList<>();
    private View root;
    private boolean permissionGranted;

    public SpeechHelper(Set<SpeechVendor> supported) {
        this.supported = supported;
    }

    public static void install(SpeechVendor vendor) {
        installed = vendor == null ? SpeechVendor.None : vendor;
    }

    public static SpeechVendor getInstalledVendor() {
        return installed;
    }

    // Types the text into the started helper's focused enabled view; false when there is none.
    public static boolean recognise(String text) {
        final SpeechHelper helper = active;
        if (helper == null || helper.enabledViews.isEmpty()) {
            return false;
        }
        View target = helper.enabledViews.get(0);
        for (View view : helper.enabledViews) {
            if (view.hasFocus()) {
                target = view;
            }
        }
        if (!(target instanceof EditText)) {
            return false;
        }
        // As the engine does, a later utterance follows the heard text after one space.
        EditText heard = (EditText) target;
        heard.append(heard.length() == 0 ? text : " " + text);
        return true;
    }

    public void setNativeSpeechEnabled(boolean enabled) {
    }

    public void setFormattingAssistEnabled(boolean enabled) {
    }

    public View wrapLayout(Activity activity, int layoutId) {
        FrameLayout frame = new FrameLayout(activity);
        LayoutInflater.from(activity).inflate(layoutId, frame, true);
        root = frame;
        active = this;
        permissionGranted = activity.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        return frame;
    }

    public SpeechVendor getVendor() {
        return installed;
    }

    public boolean isSpeechEnabled() {
        return installed != SpeechVendor.None && supported.contains(installed);
    }

    public boolean isAvailable() {
        return isSpeechEnabled() && permissionGranted;
    }

    public List<View> getSpeechViews() {
        List<View> views = new ArrayList<>();
        collectEditTexts(root, views);
        return views;
    }

    public void enableSpeechFor(List<View> views) {
        for (View view : views) {
            if (!enabledViews.contains(view)) {
                enabledViews.add(view);
            }
        }
    }

    public void onPermissionGranted(Activity activity) {
        permissionGranted = true;
    }

    public void release() {
        enabledViews.clear();
        if (active == this) {
            active = null;
        }
    }

    private static void collectEditTexts(View view, List<View> into) {
        if (view instanceof EditText) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEditTexts(group.getChildAt(i), into);
            }
        }
    }
}
