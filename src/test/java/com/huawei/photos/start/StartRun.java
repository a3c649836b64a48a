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
import android.net.Uri;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Runs one start of the program inside Robolectric for {@link Start}; not a test of its own
 * (surefire runs only *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private static final int MAX_STEPS = 10;
    private static final int SETTLE_STEPS = 30;
    private static final long SETTLE_STEP_MS = 100;
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());
    static final String COMPONENT = "start.component";
    static final String ACTION = "start.action";
    static final String DATA = "start.data";
    static final String EXTRAS = "start.extras";
    static final String PNG = "start.png";
    static final String CLICKS = "start.clicks";
    static final String GRANT = "start.grant";
    static final String CHARGE = "start.charge";

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        String action = System.getProperty(ACTION);
        String data = System.getProperty(DATA);
        if (action != null) {
            intent.setAction(action);
        }
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        for (String extra : System.getProperty(EXTRAS, "").split("\n")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        String name = System.getProperty(COMPONENT);
        if (name == null) {
            name = launcher(context);
        }
        System.out.println("application: " + context.getClass().getName());
        mountStorage(context);
        if (Boolean.getBoolean(CHARGE)) {
            chargeWithScreenOff(context);
        }
        Class<?> cls = Class.forName(name);
        intent.setComponent(new ComponentName(context, cls));
        if (Activity.class.isAssignableFrom(cls)) {
            Activity activity = show(intent);
            List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty(CLICKS, "").split(",")));
            clicks.removeIf(String::isEmpty);
            for (int step = 0; step < MAX_STEPS; step++) {
                answerPermissions(activity);
                Intent next = nextStarted(activity);
                if (next == null && !clicks.isEmpty()) {
                    click(activity, clicks.remove(0));
                    next = nextStarted(activity);
                }
                if (next == null && !clicks.isEmpty()) {
                    // the tap changed this screen (a tab): its content loads before the next tap
                    settle();
                    continue;
                }
                if (next == null) {
                    break;
                }
                if (next.getComponent() == null
                        || !context.getPackageName().equals(next.getComponent().getPackageName())) {
                    System.out.println("starts outside the app: " + next);
                    break;
                }
                activity = show(next);
            }
            settle();
            View root = activity.getWindow().getDecorView();
            print(root, "");
            png(root, System.getProperty(PNG, "target/start.png"));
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
     * Shows an activity as the device would when it is started: created, started and resumed.
     */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("activity: " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        return activity;
    }

    /**
     * Answers the activity's permission request: with Allow when the start was given "grant", as
     * the user taps it, else the request stays unanswered.
     */
    private static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || !ANSWERED.add(request)) {
            return;
        }
        System.out.println("asks for permissions: " + String.join(", ", request.requestedPermissions));
        if (Boolean.getBoolean(GRANT)) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            ShadowLooper.idleMainLooper();
            System.out.println("permissions granted");
        }
    }

    /**
     * The next activity that the shown one started; the permission dialog, which Robolectric
     * records as a started activity, is answered by answerPermissions instead.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            }
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        if (next != null && next.getComponent() == null) {
            ResolveInfo info = activity.getPackageManager().resolveActivity(next, 0);
            if (info != null) {
                next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return next;
    }

    private static void click(Activity activity, String idName) throws InterruptedException {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        // a view that the screen's background work brings is waited for, as a person would
        for (int i = 0; view == null && i < SETTLE_STEPS; i++) {
            view = described(activity.getWindow().getDecorView(), idName);
            if (view == null) {
                Thread.sleep(SETTLE_STEP_MS);
                ShadowLooper.idleMainLooper();
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view #" + idName + " on " + activity.getClass().getName());
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("clicked #" + idName);
    }

    /**
     * The first shown view that a content description names, for views without an id of their own
     * (such as a map's markers).
     */
    private static View described(View view, String description) {
        if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = described(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Announces the external storage as mounted, as the device does at boot, to the app's receivers
     * of the mount broadcast (its media sync starts from there). Robolectric registers manifest
     * receivers by their actions only, so the broadcast goes to each by name.
     */
    private static void mountStorage(Context context) {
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
     * Lets the app's background work (media sync, loaders) run a moment and its results reach the
     * screen before the screen is printed.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < SETTLE_STEPS; i++) {
            Thread.sleep(SETTLE_STEP_MS);
            ShadowLooper.idleMainLooper();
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
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (android.content.res.Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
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

    private static void png(View root, String file) throws IOException {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file + " (" + width + "x" + height + ")");
    }
}
