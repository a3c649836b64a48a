package com.huawei.photos.start;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs one start of the program inside Robolectric for {@link Start}; not a test of its own
 * (surefire runs only *Test classes). Start picks the graphics mode: native where Robolectric has
 * a library for the machine, which the PNG needs, else legacy and no PNG. The screen is a phone's
 * (360 by 780 dp), so that a list shows its rows above the bottom bar as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class StartRun {
    private static final int MAX_STARTS = 10;
    private static final int SETTLE_STEPS = 30;
    private static final long SETTLE_STEP_MS = 100;
    private static final long FRAME_MS = 16;
    private static final long GESTURE_MS = 200;
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    static final String COMPONENT = "start.component";
    static final String ACTION = "start.action";
    static final String DATA = "start.data";
    static final String TYPE = "start.type";
    static final String EXTRAS = "start.extras";
    static final String PNG = "start.png";
    static final String STEPS = "start.steps";
    static final String GRANT = "start.grant";
    static final String DENY = "start.deny";
    static final String CHARGE = "start.charge";

    /**
     * The activities shown, the top one last, as a device keeps them in the app's task.
     */
    private final List<Shown> mShown = new ArrayList<>();

    /**
     * An activity shown, the request code it was started with (below 0: no result asked), whether
     * it was resumed (one that finishes in onCreate is not), and the windows that it added while it
     * was created and resumed, before its own (a dialog shown there).
     */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final boolean resumed;
        final List<View> opening;

        Shown(ActivityController<? extends Activity> controller, int requestCode, boolean resumed, List<View> opening) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.resumed = resumed;
            this.opening = opening;
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        String action = System.getProperty(ACTION);
        String data = System.getProperty(DATA);
        String type = System.getProperty(TYPE);
        if (action != null) {
            intent.setAction(action);
        }
        if (data != null || type != null) {
            intent.setDataAndType(data == null ? null : Uri.parse(data), type);
        }
        for (String extra : System.getProperty(EXTRAS, "").split("\n")) {
            putExtra(intent, extra);
        }
        String name = System.getProperty(COMPONENT);
        if (name == null) {
            name = launcher(context);
        }
        System.out.println("application: " + context.getClass().getName());
        // Robolectric's native runtime looks up the java.nio classes once, at the first call that
        // needs them; made on the collage screen's decoding threads, that look-up failed ("Class not
        // found: java/nio/ShortBuffer") and aborted the process. A device's runtime has them from
        // its start: this one makes the look-up here, on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        mountStorage(context);
        if (Boolean.getBoolean(CHARGE)) {
            chargeWithScreenOff(context);
        }
        intent.setComponent(new ComponentName(context.getPackageName(), name));
        Class<?> cls = componentClass(context, intent.getComponent());
        if (Activity.class.isAssignableFrom(cls)) {
            show(intent, -1);
            IllegalArgumentException failed = null;
            for (String step : System.getProperty(STEPS, "").split("\n")) {
                follow(context);
                if (!step.isEmpty() && !mShown.isEmpty()) {
                    try {
                        act(step);
                    } catch (IllegalArgumentException e) {
                        failed = e;
                        System.out.println("step not done: " + e.getMessage());
                        break;
                    }
                }
            }
            follow(context);
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (mShown.isEmpty()) {
                System.out.println("the app has no activity left");
                return;
            }
            List<View> windows = screenWindows();
            for (View root : windows) {
                int kind = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
                System.out.println("window: " + (root == windows.get(0) ? "activity " + top().getClass().getName()
                        : kind < WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "dialog" : "popup"));
                print(root, "");
            }
            String png = System.getProperty(PNG, "target/start.png");
            if (!png.isEmpty()) {
                png(windows, png);
            }
            if (failed != null) {
                throw failed;
            }
        } else if (Service.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls, intent)
                    .create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            System.out.println("service started: " + service.getClass().getName());
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            BroadcastReceiver receiver = (BroadcastReceiver) cls.getDeclaredConstructor().newInstance();
            receiver.onReceive(context, intent);
            ShadowLooper.idleMainLooper();
            System.out.println("receiver ran: " + name);
        } else {
            throw new IllegalArgumentException(name + " is no activity, service or receiver");
        }
    }

    /**
     * Puts one extra, given as KEY=VALUE (a String) or TYPE:KEY=VALUE with TYPE int, long, bool,
     * uri or strings (a String ArrayList, its items separated by commas).
     */
    private static void putExtra(Intent intent, String extra) {
        int eq = extra.indexOf('=');
        if (eq <= 0) {
            return;
        }
        String key = extra.substring(0, eq);
        String value = extra.substring(eq + 1);
        int colon = key.indexOf(':');
        String typedKey = key.substring(colon + 1);
        switch (colon < 0 ? "" : key.substring(0, colon)) {
            case "int":
                intent.putExtra(typedKey, Integer.parseInt(value));
                break;
            case "long":
                intent.putExtra(typedKey, Long.parseLong(value));
                break;
            case "bool":
                intent.putExtra(typedKey, Boolean.parseBoolean(value));
                break;
            case "uri":
                intent.putExtra(typedKey, Uri.parse(value));
                break;
            case "strings":
                intent.putStringArrayListExtra(typedKey,
                        new ArrayList<>(value.isEmpty() ? List.of() : Arrays.asList(value.split(","))));
                break;
            default:
                intent.putExtra(key, value);
        }
    }

    /**
     * The class of a component of the manifest; an activity-alias gives its target activity.
     */
    private static Class<?> componentClass(Context context, ComponentName component) throws ClassNotFoundException {
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
            if (info.targetActivity != null) {
                return Class.forName(info.targetActivity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not an activity of the manifest: a service or receiver, or an activity by class name.
        }
        return Class.forName(component.getClassName());
    }

    /**
     * Shows an activity as the device does when it is started: the one below is paused, the new one
     * created, started and resumed, then the one below stopped. One that finishes in onCreate is
     * neither started nor resumed, and the one below stays as it is until it is closed. Only an
     * activity that resumed is paused and stopped: below one that finished in onCreate (and may have
     * started this one), the last one that resumed, which that one's start paused already, is
     * stopped.
     */
    private void show(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> cls = componentClass(RuntimeEnvironment.getApplication(),
                intent.getComponent()).asSubclass(Activity.class);
        Shown below = null;
        for (int i = mShown.size() - 1; i >= 0 && below == null; i--) {
            below = mShown.get(i).resumed ? mShown.get(i) : null;
        }
        if (below != null && below == mShown.get(mShown.size() - 1)) {
            below.controller.pause();
        }
        List<View> opening = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        boolean resumed = !controller.get().isFinishing();
        if (resumed) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        List<View> added = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        added.removeAll(opening);
        added.remove(controller.get().getWindow().getDecorView());
        mShown.add(new Shown(controller, requestCode, resumed, added));
        if (below != null && resumed) {
            below.controller.stop();
        }
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + intent.getComponent().getClassName());
    }

    private Activity top() {
        return mShown.get(mShown.size() - 1).controller.get();
    }

    /**
     * Lets the screen settle, then does what the device does next, until nothing is left to do:
     * answers a permission request, shows each activity started in this app and closes each
     * activity that finished.
     */
    private void follow(Context context) throws Exception {
        for (int i = 0; i < MAX_STARTS && !mShown.isEmpty(); i++) {
            settle();
            answerPermissions(top());
            ShadowActivity.IntentForResult next = nextStarted(top());
            if (next != null && (next.intent.getComponent() == null
                    || !context.getPackageName().equals(next.intent.getComponent().getPackageName()))) {
                System.out.println("starts outside the app: " + next.intent.toUri(0));
            } else if (next != null) {
                show(next.intent, next.requestCode);
            } else if (!closeFinished()) {
                return;
            }
        }
    }

    /**
     * Closes the activities that finished, as the device does: each one's result goes to the
     * activity below it when that one asked for it (the first one's is printed: it goes to the
     * app that started it), and the activity that comes to the top is resumed.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = mShown.size() - 1; i >= 0; i--) {
            Shown shown = mShown.get(i);
            Activity activity = shown.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == mShown.size() - 1;
            mShown.remove(i);
            ShadowActivity shadow = Shadows.shadowOf(activity);
            if (wasTop && shown.resumed) {
                shown.controller.pause();
            }
            Intent result = shadow.getResultIntent();
            if (i == 0 && (result != null || shadow.getResultCode() != Activity.RESULT_CANCELED)) {
                System.out.println("returns: " + shadow.getResultCode() + (result == null ? "" : " " + result.toUri(0)
                        + (result.getExtras() == null ? "" : " " + result.getExtras())));
            } else if (shown.requestCode >= 0) {
                Shadows.shadowOf(mShown.get(i - 1).controller.get()).receiveResult(activity.getIntent(),
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !mShown.isEmpty()) {
                // One below an activity that finished in onCreate was paused, not stopped.
                (shown.resumed ? mShown.get(mShown.size() - 1).controller.restart()
                        : mShown.get(mShown.size() - 1).controller).resume();
            }
            (wasTop && shown.resumed ? shown.controller.stop() : shown.controller).destroy();
            ShadowLooper.idleMainLooper();
            System.out.println("finished: " + activity.getClass().getName());
            closed = true;
        }
        return closed;
    }

    /**
     * Answers the activity's permission request as the user taps it: with Allow when the start was
     * given "grant", with Deny when it was given "deny", else the request stays unanswered.
     */
    private static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || !ANSWERED.add(request)) {
            return;
        }
        System.out.println("asks for permissions: " + String.join(", ", request.requestedPermissions));
        boolean grant = Boolean.getBoolean(GRANT);
        if (grant || Boolean.getBoolean(DENY)) {
            if (grant) {
                Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            ShadowLooper.idleMainLooper();
            System.out.println(grant ? "permissions granted" : "permissions denied");
        }
    }

    /**
     * The next activity that the app started, with its request code; the permission dialog, which
     * Robolectric records as a started activity, is answered by answerPermissions instead.
     */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        if (next != null && next.intent.getComponent() == null) {
            ResolveInfo info = activity.getPackageManager().resolveActivity(next.intent, 0);
            if (info != null) {
                next.intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return next;
    }

    /**
     * Does one step on the current screen as the user does: click:NAME taps, longclick:NAME presses
     * long, type:NAME:TEXT enters text (and submits a search view), back presses back, pinch:NAME:in|out
     * and swipe:NAME:up|down|left|right move fingers over the view.
     */
    private void act(String step) {
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String name = step.substring(colon + 1);
        if (kind.equals("back")) {
            // The key goes to the top window that takes focus (a tip's popup takes none).
            List<View> windows = screenWindows();
            View root = windows.get(0);
            for (View window : windows) {
                if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags
                        & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    root = window;
                }
            }
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            System.out.println("pressed back");
        } else if (kind.equals("type")) {
            int split = name.indexOf(':');
            String text = name.substring(split + 1);
            View view = find(name.substring(0, split));
            if (view == null) {
                throw new IllegalArgumentException("no field " + name.substring(0, split) + " on screen");
            }
            type(view, text);
            System.out.println("typed \"" + text + "\" into " + name.substring(0, split));
        } else if (kind.equals("pinch") || kind.equals("swipe")) {
            gesture(kind, name);
        } else {
            View view = find(name);
            if (view != null) {
                press(view, kind.equals("longclick"));
            } else if (!selectMenuItem(name)) {
                throw new IllegalArgumentException("no view or menu item " + name + " on " + top().getClass().getName());
            }
            System.out.println(kind + "ed " + name);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Enters the text into the field; a search view (the field's or its own) gets it as its query and
     * submits it.
     */
    private static void type(View view, String text) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at instanceof SearchView) {
                ((SearchView) at).setQuery(text, true);
                return;
            }
            if (at instanceof androidx.appcompat.widget.SearchView) {
                ((androidx.appcompat.widget.SearchView) at).setQuery(text, true);
                return;
            }
        }
        View field = view instanceof TextView ? view : findField(view);
        if (field == null) {
            throw new IllegalArgumentException("no text field: " + view);
        }
        field.requestFocus();
        ((TextView) field).setText(text);
    }

    /**
     * The first text field inside the view (a dialog's custom panel holds one without an id).
     */
    private static View findField(View view) {
        if (view instanceof EditText) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View field = findField(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    /**
     * Presses the view's centre with the finger, as the user does: down, then up at once for a tap
     * or after twice the long-press time for a long press.
     */
    private static void press(View view, boolean longPress) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            throw new IllegalArgumentException("not on screen: " + view);
        }
        long down = SystemClock.uptimeMillis();
        touchOutside(root, down);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Tells each other window on screen that watches touches outside it (a popup that closes on
     * one) of a finger put down in the given window, as a device's window manager does.
     */
    private static void touchOutside(View root, long down) {
        for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            if (window != root && window.getVisibility() == View.VISIBLE
                    && (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            }
        }
    }

    /**
     * Moves fingers over the view as the user does, a frame at a time for a fifth of a second:
     * pinch:NAME:in brings two fingers from 0.8 to 0.3 of the way from the view's centre to its
     * corners (out spreads them the other way), and swipe:NAME:up|down|left|right draws one finger
     * from the centre to 0.8 of the way to that edge, fast enough to fling.
     */
    private void gesture(String kind, String step) {
        int colon = step.lastIndexOf(':');
        String name = step.substring(0, Math.max(colon, 0));
        String way = step.substring(colon + 1);
        int wayIndex = Arrays.asList("in", "out", "up", "down", "left", "right").indexOf(way);
        boolean pinch = kind.equals("pinch");
        if (pinch ? wayIndex < 0 || wayIndex > 1 : wayIndex < 2) {
            throw new IllegalArgumentException("no " + kind + " " + way + ": " + step);
        }
        View view = find(name);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getName());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        float dx = view.getWidth() / 2f;
        float dy = view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        float done = 0;
        int pointerIndex = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        while (true) {
            float[] fingers;
            if (pinch) {
                float reach = way.equals("in") ? 0.8f - 0.5f * done : 0.3f + 0.5f * done;
                fingers = new float[] {x - reach * dx, y - reach * dy, x + reach * dx, y + reach * dy};
            } else {
                float reach = 0.8f * done;
                fingers = new float[] {x + reach * dx * (way.equals("left") ? -1 : way.equals("right") ? 1 : 0),
                        y + reach * dy * (way.equals("up") ? -1 : way.equals("down") ? 1 : 0)};
            }
            long now = SystemClock.uptimeMillis();
            float[] first = Arrays.copyOf(fingers, 2);
            if (done == 0) {
                touchOutside(root, down);
                root.dispatchTouchEvent(touch(down, now, MotionEvent.ACTION_DOWN, first));
                if (pinch) {
                    root.dispatchTouchEvent(touch(down, now, MotionEvent.ACTION_POINTER_DOWN | pointerIndex, fingers));
                }
            } else {
                root.dispatchTouchEvent(touch(down, now, MotionEvent.ACTION_MOVE, fingers));
            }
            if (done == 1) {
                if (pinch) {
                    root.dispatchTouchEvent(touch(down, now, MotionEvent.ACTION_POINTER_UP | pointerIndex, fingers));
                }
                root.dispatchTouchEvent(touch(down, now, MotionEvent.ACTION_UP, first));
                break;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            done = Math.min(1, (SystemClock.uptimeMillis() - down) / (float) GESTURE_MS);
        }
        System.out.println(kind + (pinch ? "ed " : "d ") + way + " on " + name);
    }

    /**
     * A touch event of one finger or two, each finger's x and y in the window in turn.
     */
    private static MotionEvent touch(long down, long now, int action, float[] fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[2 * i];
            coords[i].y = fingers[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The view that the user means by the name, on the top window first: the one with that
     * resource id, else one showing that text or having it as its description (an action item).
     * NAME#N means the Nth of those on the window (a grid's cells share their ids), in the order
     * of the window's views.
     */
    private View find(String name) {
        int hash = name.lastIndexOf('#');
        boolean numbered = hash > 0 && name.substring(hash + 1).matches("[1-9][0-9]*");
        int nth = numbered ? Integer.parseInt(name.substring(hash + 1)) : 1;
        String wanted = numbered ? name.substring(0, hash) : name;
        List<View> windows = screenWindows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            List<View> found = new ArrayList<>();
            for (String pkg : new String[] {root.getContext().getPackageName(), "android"}) {
                int id = root.getResources().getIdentifier(wanted, "id", pkg);
                if (id != 0) {
                    findNamed(root, view -> view.getId() == id, found);
                }
            }
            if (found.isEmpty()) {
                findNamed(root, view -> (view instanceof TextView && wanted.contentEquals(((TextView) view).getText()))
                        || wanted.contentEquals(String.valueOf(view.getContentDescription())), found);
            }
            if (found.size() >= nth) {
                return found.get(nth - 1);
            }
        }
        return null;
    }

    /**
     * Adds the shown views that have the name to the list, in the order of the view tree.
     */
    private static void findNamed(View view, Predicate<View> named, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (named.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findNamed(((ViewGroup) view).getChildAt(i), named, found);
        }
    }

    /**
     * Selects the top activity's options menu item with that title, as a tap on it in the action
     * bar's overflow does.
     */
    private boolean selectMenuItem(String title) {
        Menu menu = Shadows.shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && title.contentEquals(String.valueOf(item.getTitle()))) {
                top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return true;
            }
        }
        return false;
    }

    /**
     * The windows on screen, bottom first: the top activity's and each shown above it (its dialogs
     * and popups), those that it added while it was created and resumed first, as they were added
     * before it.
     */
    private List<View> screenWindows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> shown = new ArrayList<>();
        int base = all.indexOf(top().getWindow().getDecorView());
        for (int i = Math.max(base, 0); i < all.size(); i++) {
            if (all.get(i).getVisibility() == View.VISIBLE || i == base) {
                shown.add(all.get(i));
            }
            if (i == base) {
                for (View opening : mShown.get(mShown.size() - 1).opening) {
                    int at = all.indexOf(opening);
                    if (at >= 0 && at < base && opening.getVisibility() == View.VISIBLE) {
                        shown.add(opening);
                    }
                }
            }
        }
        return shown;
    }

    /**
     * The phone charges, full, with its screen off (as overnight): the app hears it as a device tells
     * it (the sticky battery state, the power and screen broadcasts) and runs the work that waits for
     * it; then the user turns the screen on.
     */
    private static void chargeWithScreenOff(Context context) throws InterruptedException {
        settle();
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PowerManager power = context.getSystemService(PowerManager.class);
        Shadows.shadowOf(power).turnScreenOn(false);
        Intent connected = new Intent(Intent.ACTION_POWER_CONNECTED);
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(connected, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                context.sendBroadcast(new Intent(connected).setClassName(context, info.activityInfo.name));
            }
        }
        ShadowLooper.idleMainLooper();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        System.out.println("charging with the screen off");
        settle();
        Shadows.shadowOf(power).turnScreenOn(true);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        System.out.println("screen on");
    }

    /**
     * Announces the external storage as mounted, as the device does at boot, to the app's receivers
     * of the mount broadcast (its media sync starts from there). Robolectric registers manifest
     * receivers by their actions only, so the broadcast goes to each by name. The folder of photos
     * given to the media store is the storage, as on a device (its DCIM/Camera is the Camera album).
     */
    private static void mountStorage(Context context) {
        String media = System.getProperty(MediaProvider.SETTING_MEDIA_DIR);
        if (media != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(media).toAbsolutePath());
        }
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(android.os.Environment.getExternalStorageDirectory()));
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(mounted, 0)) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                context.sendBroadcast(new Intent(mounted).setClassName(context, info.activityInfo.name));
                System.out.println("storage mounted: " + info.activityInfo.name);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the app's background work (media sync, loaders) and its timed steps run a moment and
     * their results reach the screen. The windows are drawn each step, as a display draws its
     * frames, so that what runs on frames (the fade-in of a loaded image) comes to its end.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < SETTLE_STEPS; i++) {
            Thread.sleep(SETTLE_STEP_MS);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SETTLE_STEP_MS));
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.getVisibility() == View.VISIBLE && root.getWidth() > 0 && root.getHeight() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                            Bitmap.Config.ARGB_8888)));
                }
            }
        }
    }

    private static String launcher(Context context) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return info.name;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            String id;
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException e) {
                id = String.valueOf(view.getId());
            }
            line.append(" #").append(id);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            line.append(" (").append(view.getContentDescription()).append(')');
        }
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the windows one over the other where the window manager places them, each by its
     * gravity and offsets, a window that dims what is behind it after the dimming.
     */
    private static void png(List<View> windows, String file) throws IOException {
        int width = Math.max(windows.get(0).getWidth(), 1);
        int height = Math.max(windows.get(0).getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, width, height);
        for (View root : windows) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            Rect frame = new Rect();
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, frame,
                    root.getLayoutDirection());
            canvas.saveLayerAlpha(null, Math.round(params.alpha * 255));
            canvas.translate(frame.left, frame.top);
            canvas.clipRect(0, 0, root.getWidth(), root.getHeight());
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file + " (" + width + "x" + height + ")");
    }
}
