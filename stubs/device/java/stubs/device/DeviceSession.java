/*
 * Part of the device stand-in (the phone and its user, on Robolectric; started by Device.main).
 * Boots the app from its manifest: Robolectric creates the manifest's Application, then the
 * launcher activity (MAIN/LAUNCHER) is started, with the app's server settings (prefServer,
 * prefUseHTTPS) pointing at the server stand-in named by device.server. Then it plays the script named by the system
 * property device.script, one step a line ('#' starts a comment):
 *   tap <id name | shown text>      click a view (or the list row holding it); a disabled one (or a row its
 *                                    adapter disables) does nothing
 *   type <id name | hint> <text>     focus a field and enter text (a hint with spaces in "quotes")
 *   menu <id name | title>           tap an item of the shown toolbars' menus (without a toolbar, of the options
 *                                    panel; or of the open popup menu); a hidden one is not there, a disabled
 *                                    one does nothing
 *   back                             press the back key
 *   key <KEYCODE_...>                press a key on the focused view
 *   swipe <id name | shown text>    swipe the list row holding the view to the left
 *   scroll [id name]                 fling the list (or scroll view) of that id name, or the first one
 *                                    that can scroll, down until it shows its end (as a user's flings)
 *   drag <id name | shown text> <dx> <dy> [<dx> <dy> ...]   one touch from the view's centre along these moves (pixels)
 *   link <text>                      tap the link of that text in a shown web page (its client gets the address)
 *   scan <data>                      deliver a barcode scan as the scanner's broadcast does
 *   nfc <key> <value>                present an NFC tag holding an external NDEF record
 *   push <message>                   hand a push service message to the subscribed push clients
 *   open <uri>                       another app opens a link: a VIEW intent with the URI, started in a
 *                                    new task on the app's exported activity whose intent filter takes it
 *   speak <text>                     the speech engine recognises the user saying that text
 *   wait [ms]                        let the app and the server settle (and time pass)
 *   away <ms>                        leave the app for that long (the home button) and come back to it
 * A step names only views the user sees on the screen (not those of a pager's other pages or clipped away,
 * nor the content under an open drawer).
 * As on the phone, screen frames run while time passes (wait, the settling after each step, a drag):
 * one each 16 ms, which runs the animations and lays out and draws the shown windows (the drawing
 * ends slides such as a drawer's or a pager's). After each step it prints the visible screen (windows, view
 * classes, id names, texts, and the toast the app showed during the step, which the phone shows over the screen) and
 * writes a PNG screenshot to the folder named by device.out. The app holds the permissions its
 * manifest asks for, the camera (an image capture request) hands back a plain photo, and a speech
 * recognition engine (the speech SDK's stand-in) is installed.
 */
package stubs.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.haiku.android.providerphotos.ProviderPhotoLoaderService;
import com.brivitra.pushnotifications.SignalRPushNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import lib.common.speech.SpeechVendor;
import lib.common.speech.session.SpeechHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceSession {
    /** Broadcast the scanner's service sends for each scan (com.brivitra.barcoding.BarcodeReader). */
    static final String SCAN_ACTION = "com.brivitra.barcoding.SCAN";
    static final String SCAN_EXTRA = "barcode";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int stepNumber;
    private int toastsShown;
    /** The shown windows' (each attach's) observers that draw them in their frames, and whether one had changed when it drew. */
    private final Set<ViewTreeObserver> drawn = Collections.newSetFromMap(new WeakHashMap<>());
    private boolean changed;
    private Path out;

    @Test
    public void play() throws Exception {
        // the screen's frames follow the clock (a vsync each frame's time), not each idle of the main looper
        ShadowChoreographer.setPaused(true);
        out = Paths.get(System.getProperty("device.out", "target/device"));
        Files.createDirectories(out);
        // a hospital handheld with a built-in scanner (com.brivitra.barcoding.TargetPlatform knows it by its
        // maker), set before the Application starts (the class loads it lazily) so it reads the same device
        ShadowBuild.setManufacturer("Zebra Technologies");
        ShadowBuild.setModel("TC52");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== boot: application " + app.getClass().getName());
        String server = System.getProperty("device.server");
        if (server != null) {
            // the device is set up for the site's server, as the app's server settings hold it
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("prefServer", server.replaceFirst("^https?://", ""))
                    .putBoolean("prefUseHTTPS", server.startsWith("https:"))
                    .commit();
        }
        // The user has granted the app the permissions its manifest asks for (such as the camera).
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            Shadows.shadowOf(app).grantPermissions(permissions);
        }
        // as the OS does, binding the app's photo loader service reaches the service's own binder
        Intent photos = new Intent(app, ProviderPhotoLoaderService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(photos, photos.getComponent(),
                Robolectric.setupService(ProviderPhotoLoaderService.class).onBind(photos));
        // a phone with a camera (its use is among the permissions granted above)
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // a phone with a speech recognition engine installed (its microphone use is granted above)
        SpeechHelper.install(SpeechVendor.Nuance);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new AssertionError("the manifest declares no MAIN/LAUNCHER activity");
        }
        start(launch);
        settle(2000);
        show("boot");
        String script = System.getProperty("device.script");
        if (script == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== step: " + line);
            step(line);
            settle(2000);
            show(line);
        }
    }

    private void step(String line) throws Exception {
        String[] p = line.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "tap": {
                // "<name> #<n>": the n-th view of that name on the screen (the topmost window's first)
                java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.*) #(\\d+)").matcher(arg.replace("\"", ""));
                tap(nth.matches() ? findNth(nth.group(1), Integer.parseInt(nth.group(2))) : find(arg.replace("\"", ""), false));
                break;
            }
            case "link":
                if (roots().stream().noneMatch(r -> link(r, arg))) {
                    throw new AssertionError("no link " + arg + " on the screen");
                }
                break;
            case "swipe":
                swipe(find(arg.replace("\"", ""), false));
                break;
            case "scroll":
                scroll(arg.replace("\"", ""));
                break;
            case "drag": {
                String[] a = arg.split("\\s+");
                float[] moves = new float[a.length - 1];
                for (int i = 1; i < a.length; i++) {
                    moves[i - 1] = Float.parseFloat(a[i]);
                }
                drag(find(a[0], false), moves);
                break;
            }
            case "type": {
                String[] a = arg.startsWith("\"") ? arg.substring(1).split("\"\\s*", 2) : arg.split("\\s+", 2);
                View v = find(a[0], true);
                v.requestFocus();
                ((TextView) v).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "menu":
                menu(arg);
                break;
            case "back":
                back();
                break;
            case "key": {
                int code = KeyEvent.keyCodeFromString(arg);
                // The topmost window takes the key: a dialog above the activity when one shows.
                List<View> shown = roots();
                View window = shown.isEmpty() ? top().getWindow().getDecorView() : shown.get(shown.size() - 1);
                View focus = window.findFocus();
                View target = focus != null ? focus : window;
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "scan": {
                Intent scan = new Intent(SCAN_ACTION);
                scan.putExtra(SCAN_EXTRA, arg);
                RuntimeEnvironment.getApplication().sendBroadcast(scan);
                break;
            }
            case "nfc":
                nfc(arg);
                break;
            case "push":
                SignalRPushNotificationService.deliver(RuntimeEnvironment.getApplication(), arg);
                break;
            case "open":
                open(arg);
                break;
            case "speak":
                if (!SpeechHelper.recognise(arg)) {
                    System.out.println("device: no speech session hears it");
                }
                break;
            case "away": {
                // The shown activity pauses and stops (the app is in the background), time passes, then it comes back.
                ActivityController<? extends Activity> shown = stack.peek();
                shown.pause().stop();
                settle(2000);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                shown.restart().resume();
                break;
            }
            case "wait":
                if (!arg.isEmpty()) {
                    frames(Long.parseLong(arg));
                }
                break;
            default:
                throw new AssertionError("unknown step: " + line);
        }
    }

    // ---- activities

    private Activity top() {
        if (stack.isEmpty()) {
            throw new AssertionError("no activity is showing");
        }
        return stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if ((info == null || info.activityInfo == null) && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && !stack.isEmpty()) {
                // The device's camera: it takes a plain picture and hands it back as its "data" bitmap.
                Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                photo.eraseColor(Color.rgb(0x30, 0x70, 0xB0));
                System.out.println("device: the camera takes a photo");
                Shadows.shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
                return;
            }
            if (info == null || info.activityInfo == null) {
                System.out.println("device: nothing handles " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
        }
        // As Android does: the shown activity pauses, the next one comes up, then the first stops.
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.peek().pause();
        ActivityController<? extends Activity> existing = null;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls) {
                    existing = c;
                    break;
                }
            }
        }
        if (existing != null && existing == previous) {
            existing.newIntent(intent).resume();
        } else if (existing != null) {
            System.out.println("device: bring to front " + cls.getName());
            stack.remove(existing);
            stack.push(existing);
            existing.newIntent(intent).restart().start().resume();
        } else {
            System.out.println("device: start " + cls.getName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        }
        if (previous != null && previous != existing) {
            previous.stop();
        }
    }

    /** Runs the main looper until the app and the server stop changing the screen, up to max ms. */
    private void settle(long max) throws Exception {
        long end = System.currentTimeMillis() + max;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                changed = true;
            }
            while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
                finishTop();
                changed = true;
            }
            Thread.sleep(changed ? 0 : 40);
            boolean moving = frames(40);   // a slide or an animation still under way keeps the screen changing
            quiet = changed || moving ? 0 : quiet + 1;
        }
    }

    /**
     * Lets that much time pass with the screen's frames: the choreographer's (a vsync about each 16 ms
     * while a window is to be laid out or drawn), each window laid out and drawn in its frame's
     * traversal at the frame's time, as the phone's window does (views' own scrolling and view
     * animations go on in their drawing). Says whether a window had changed.
     */
    private boolean frames(long ms) {
        changed = false;
        for (long t = 0; t < ms; t += 16) {
            for (View root : roots()) {
                if (drawn.add(root.getViewTreeObserver())) {
                    root.getViewTreeObserver().addOnPreDrawListener(() -> draw(root));
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
        return changed;
    }

    /** Draws the window in its traversal (its drawing time the frame's, as the phone's window sets it). */
    private boolean draw(View root) {
        if (roots().contains(root) && root.getWidth() > 0 && root.getHeight() > 0) {
            changed |= root.isDirty();
            drawingTime(root);
            Picture frame = new Picture();
            root.draw(frame.beginRecording(root.getWidth(), root.getHeight()));
            frame.endRecording();
        }
        return true;
    }

    private static void drawingTime(View root) {
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.pop();
        Activity child = done.get();
        if (!child.isDestroyed()) {
            done.pause().stop().destroy();
        }
        System.out.println("device: finished " + child.getClass().getName());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> prev = stack.peek();
            try {
                Shadows.shadowOf(prev.get()).receiveResult(child.getIntent(),
                        Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: no result to deliver
            }
            prev.restart().start().resume();
        }
    }

    // ---- user actions

    private void back() {
        // the topmost window that takes keys, when a popup's (a spinner's dropdown), takes it and dismisses itself
        List<View> shown = roots();
        for (int i = shown.size() - 1; i >= 0; i--) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) shown.get(i).getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                if (lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                    shown.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    shown.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return;
                }
                break;
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return;
            }
        }
        top().onBackPressed();
    }

    /** Drags the list row that holds the view from its right side to the list's left edge. */
    private void swipe(View v) {
        View row = v;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getRight() - 1;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
    }

    /**
     * Drags the list (or scroll view) upward from near its bottom to near its top, as a user's
     * flings do, until it can scroll down no further: the one of that id name (or holding that
     * view), else the first shown one that can scroll down (or, when none can, the first list,
     * which then stays as it is).
     */
    private void scroll(String name) {
        View v = name.isEmpty() ? null : find(name, false);
        while (v != null && !scrollable(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (name.isEmpty()) {
            List<View> roots = roots();
            for (int pass = 0; pass < 2 && v == null; pass++) {   // one that can scroll down, else one at its end
                for (int i = roots.size() - 1; i >= 0 && v == null; i--) {   // topmost window first
                    v = firstScrollable(roots.get(i), pass == 0);
                }
            }
        }
        if (v == null) {
            throw new AssertionError("no " + (name.isEmpty() ? "view that can scroll" : "list or scroll view " + name) + " on the screen");
        }
        int drags = 0;
        for (; drags < 50 && v.canScrollVertically(1); drags++) {
            float x = v.getWidth() / 2f;
            float from = v.getHeight() * 0.8f;
            float to = v.getHeight() * 0.2f;
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from - i * (from - to) / 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
            // The next touch stops the fling; the main looper does not run in between, so what the app
            // loads on the way (a next page) shows after the step, and the step ends at the end it found.
        }
        System.out.println("device: scrolled " + v.getClass().getSimpleName()
                + (idName(v.getId()) != null ? " #" + idName(v.getId()) : "") + " to its end (" + drags + " drags)");
    }

    private static boolean scrollable(View v) {
        return v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView
                || v instanceof NestedScrollView || v.canScrollVertically(1) || v.canScrollVertically(-1);
    }

    private static View firstScrollable(View v, boolean down) {
        if (!v.isShown() || underOpenDrawer(v)) {
            return null;
        }
        if (down ? v.canScrollVertically(1) : scrollable(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = firstScrollable(((ViewGroup) v).getChildAt(i), down);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** One touch from the centre of a view along the moves (dx, dy pairs), a frame between events, given to the window. */
    private void drag(View from, float[] moves) {
        int[] a = new int[2];
        from.getLocationInWindow(a);
        float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f;
        View window = from.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int m = 0; m + 1 < moves.length; m += 2) {
            float x0 = x, y0 = y;
            for (int i = 1; i <= 10; i++) {
                frames(16);
                x = x0 + moves[m] * i / 10;
                y = y0 + moves[m + 1] * i / 10;
                window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        frames(16);
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Hands the address of the shown page's link of that text to the web view's client, as a tap does. */
    private static boolean link(View v, String text) {
        if (v instanceof WebView && v.isShown() && Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"[^>]*>\\s*"
                    + java.util.regex.Pattern.quote(text) + "\\s*<").matcher(Shadows.shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
            if (m.find()) {
                Shadows.shadowOf((WebView) v).getWebViewClient().shouldOverrideUrlLoading((WebView) v, m.group(1));
                return true;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (link(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent parent = c.getParent();
            // A spinner's shown item takes no touch: the spinner does (it opens its choices).
            if (parent instanceof Spinner) {
                if (enabled((Spinner) parent)) {
                    ((Spinner) parent).performClick();
                }
                return;
            }
            // An item view with its own click listener takes the touch before its list does.
            if (parent instanceof AdapterView && !c.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(c);
                if (enabled(list) && enabled(list, pos)) {
                    list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                if (enabled(c)) {
                    c.performClick();
                }
                return;
            }
        }
        if (enabled(v)) {
            v.performClick();
        }
    }

    /** A disabled view takes the touch and does nothing with it (the step says so). */
    private static boolean enabled(View v) {
        if (!v.isEnabled()) {
            System.out.println("device: " + v.getClass().getSimpleName()
                    + (idName(v.getId()) != null ? " #" + idName(v.getId()) : "")
                    + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "") + " is disabled");
        }
        return v.isEnabled();
    }

    /** A row its list's adapter marks not enabled (such as a section header) takes no click (the step says so). */
    private static boolean enabled(AdapterView<?> list, int pos) {
        boolean enabled = !(list instanceof AbsListView) || ((AbsListView) list).getAdapter().isEnabled(pos);
        if (!enabled) {
            System.out.println("device: row " + pos + " of " + list.getClass().getSimpleName()
                    + (idName(list.getId()) != null ? " #" + idName(list.getId()) : "") + " is disabled");
        }
        return enabled;
    }

    private void menu(String name) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && Shadows.shadowOf(popup).isShowing()) {
            MenuItem item = findItem(popup.getMenu(), name);
            if (item != null && !item.isEnabled()) {
                System.out.println("device: menu item " + name + " is disabled");
                return;
            }
            if (item != null) {
                popup.dismiss();
                Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        // The item as the screen shows it: in a shown toolbar's menu (the action bar's among them), as it stands.
        Activity a = top();
        List<Menu> menus = new ArrayList<>();
        toolbarMenus(a.getWindow().getDecorView(), menus);
        if (menus.isEmpty()) {
            // No toolbar: the options panel the menu key opens, built afresh as it opens; a tap goes to the window.
            androidx.appcompat.widget.PopupMenu panel = new androidx.appcompat.widget.PopupMenu(a, a.getWindow().getDecorView());
            panel.setOnMenuItemClickListener(i -> a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, i));
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, panel.getMenu());
            a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, panel.getMenu());
            menus.add(panel.getMenu());
        }
        for (Menu menu : menus) {
            MenuItem item = findItem(menu, name);
            if (item != null && !item.isEnabled()) {
                System.out.println("device: menu item " + name + " is disabled");
                return;
            }
            if (item != null) {
                // as a tap on the item: its own click listener first, then the menu's callback (the window's)
                ((MenuBuilder) menu).performItemAction(item, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    private static void toolbarMenus(View v, List<Menu> menus) {
        if (v instanceof ActionMenuView && v.isShown()) {
            menus.add(((ActionMenuView) v).getMenu());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            toolbarMenus(((ViewGroup) v).getChildAt(i), menus);
        }
    }

    private MenuItem findItem(Menu menu, String name) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;   // not shown, so not there to pick
            }
            if (name.equals(idName(item.getItemId())) || item.getTitle() != null && name.contentEquals(item.getTitle())) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem sub = findItem(item.getSubMenu(), name);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return null;
    }

    private void nfc(String arg) throws Exception {
        String[] a = arg.split("\\s+", 2);
        NdefRecord record = NdefRecord.createExternal("com.brivitra.nfc", a[0], (a.length > 1 ? a[1] : "").getBytes());
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.setDataAndType(record.toUri(), null);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
        tag.putExtra(NfcAdapter.EXTRA_ID, a[0].getBytes());
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(tag, 0);
        if (!stack.isEmpty() && (handlers.isEmpty()
                || handlers.get(0).activityInfo.name.equals(top().getClass().getName()))) {
            stack.peek().newIntent(tag);   // foreground dispatch to the showing activity
        } else {
            start(tag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** As another app's startActivity: the app's exported activity whose filter takes the VIEW intent starts in a new task. */
    private void open(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || !info.activityInfo.exported) {
            throw new AssertionError("no exported activity takes " + uri);
        }
        start(view.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
    }

    // ---- the screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown() && !hidden(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** A window of a stopped activity (its own, or its dialog's or popup's): hidden under the resumed one's. */
    private boolean hidden(View root) {
        Context c = root.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        for (ActivityController<? extends Activity> a : stack) {
            if (a != stack.peek() && (a.get() == c || a.get().getWindow().peekDecorView() == root)) {
                return true;
            }
        }
        return false;
    }

    private View find(String name, boolean editable) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {   // topmost window first
            View v = find(roots.get(i), name, editable);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + name + " on the screen");
    }

    private View findNth(String name, int n) {
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), name, found);
        }
        if (found.size() < n) {
            throw new AssertionError("no view " + name + " #" + n + " on the screen");
        }
        return found.get(n - 1);
    }

    private void collect(View v, String name, List<View> found) {
        if (!v.isShown() || underOpenDrawer(v)) {
            return;
        }
        if (matches(v, name, false) && onScreen(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), name, found);
            }
        }
    }

    private View find(View v, String name, boolean editable) {
        if (!v.isShown() || underOpenDrawer(v)) {
            return null;
        }
        if (matches(v, name, editable) && onScreen(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), name, editable);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The content of a DrawerLayout whose drawer shows: the open drawer takes every touch (beside it, one only closes it). */
    private static boolean underOpenDrawer(View v) {
        return v.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity == Gravity.NO_GRAVITY
                && (((DrawerLayout) v.getParent()).isDrawerVisible(Gravity.START) || ((DrawerLayout) v.getParent()).isDrawerVisible(Gravity.END));
    }

    /** Some of the view is within its window and not clipped away (a pager's other pages, a list's scrolled-off part are not). */
    private static boolean onScreen(View v) {
        return v.getGlobalVisibleRect(new Rect());
    }

    /** The view itself goes by that name: its id name, its text (or, for a field, its hint) or its description. */
    private static boolean matches(View v, String name, boolean editable) {
        boolean kind = !editable || v instanceof EditText;
        return kind && (name.equals(idName(v.getId())) || v instanceof TextView
                && (name.contentEquals(((TextView) v).getText()) || editable && ((TextView) v).getHint() != null
                && name.contentEquals(((TextView) v).getHint()))
                || v.getContentDescription() != null && name.contentEquals(v.getContentDescription()));
    }

    private static String idName(int id) {
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void show(String label) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (!stack.isEmpty()) {
            Activity a = top();
            sb.append("activity ").append(a.getClass().getName());
            if (a.getTitle() != null) {
                sb.append(" \"").append(a.getTitle()).append('"');
            }
            sb.append('\n');
        }
        List<View> roots = roots();
        for (View root : roots) {
            sb.append("window ").append(root.getClass().getSimpleName()).append('\n');
            dump(root, 1, sb);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            sb.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        System.out.print(sb);
        screenshot(roots, label);
    }

    private void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v.getId());
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
        boolean leaf = !(v instanceof ViewGroup) || v instanceof AdapterView;
        if (id != null || text != null && text.length() > 0 || hint != null || v.isClickable() && leaf
                || v.getContentDescription() != null) {
            for (int i = 0; i < depth; i++) {
                sb.append("  ");
            }
            sb.append(v.getClass().getSimpleName());
            if (id != null) {
                sb.append(" #").append(id);
            }
            if (text != null && text.length() > 0) {
                sb.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            }
            if (hint != null) {
                sb.append(" [").append(hint).append(']');
            }
            if (v.getContentDescription() != null) {
                sb.append(" (").append(v.getContentDescription()).append(')');
            }
            if (v instanceof Checkable && ((Checkable) v).isChecked()) {
                sb.append(" checked");
            }
            if (!v.isEnabled()) {
                sb.append(" disabled");
            }
            sb.append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth, sb);
            }
        }
    }

    private void screenshot(List<View> roots, String label) throws Exception {
        int w = 0;
        int h = 0;
        for (View r : roots) {
            w = Math.max(w, r.getWidth());
            h = Math.max(h, r.getHeight());
        }
        if (w == 0 || h == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        boolean first = true;
        for (View r : roots) {
            if (!first) {
                canvas.drawColor(0x80000000);   // dim behind a dialog
            }
            int save = canvas.save();
            canvas.translate((w - r.getWidth()) / 2f, (h - r.getHeight()) / 2f);
            drawingTime(r);
            r.draw(canvas);
            canvas.restoreToCount(save);
            first = false;
        }
        String name = String.format("%02d-%s.png", stepNumber++, label.replaceAll("[^A-Za-z0-9]+", "_"));
        try (OutputStream os = new FileOutputStream(out.resolve(name).toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.resolve(name));
    }
}
