/*
 * Keeps one process-wide cached touch-exploration flag and passes its changes on to registered
 * listeners. It also offers helpers that set accessibility delegates, spoken tips and
 * announcements. init looks up AccessibilityManager once, registers sStateChangeListener and reads
 * the current flag. Later system callbacks update the flag and notify listeners under S_LOCK.
 * isTouchExplorationEnabled and announceDegreeAfterPhotoRotation call init themselves when the
 * manager is missing, so callers need not call init first.
 */
package com.huawei.gallery.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.util.commonutils.ReflectUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityUtils {
    public  static final long ACCESSIBILITY_CHOSE_TIME_DELAY = 500L;
    public static final long ACCESSIBILITY_INTERRUPT_TIME_DELAY = 100L;

    /**
     * S_LOCK guards sListeners and the forwarding loop; init uses the class monitor instead, so
     * the two are separate locks.
     */
    private static final Object S_LOCK = new Object();

    private static boolean sIsTouchExplorationEnabled;
    private static AccessibilityManager sAccessibilityManager;
    private static List<AccessibilityManager.TouchExplorationStateChangeListener> sListeners = new ArrayList<>();

    /**
     * Listeners are called while S_LOCK is held, so an add or remove from another thread waits
     * until every listener has been notified.
     */
    private static AccessibilityManager.TouchExplorationStateChangeListener sStateChangeListener = isEnabled -> {
        synchronized (S_LOCK) {
            TraceControllerUtils.beginSection("onTouchExplorationStateChanged");
            sIsTouchExplorationEnabled = isEnabled;
            for (AccessibilityManager.TouchExplorationStateChangeListener listener : sListeners) {
                if (listener != null) {
                    listener.onTouchExplorationStateChanged(isEnabled);
                }
            }
            TraceControllerUtils.endSection();
        }
    };

    private AccessibilityUtils() {
    }

    public static synchronized void init(Context context) {
        // A null context leaves the manager unset, so a later call with a valid context can still
        // initialize it.
        if (sAccessibilityManager != null || context == null) {
            return;
        }
        TraceControllerUtils.beginSection("AccessibilityUtils.init");
        Object service = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // If the cast yields nothing, the manager stays null and later callers try init again.
        ReflectUtils.castSafe(service, AccessibilityManager.class).ifPresent(accessibilityManager -> {
            sAccessibilityManager = accessibilityManager;
            // The listener is registered before the current state is read, so a change between the
            // two steps is not lost.
            sAccessibilityManager.addTouchExplorationStateChangeListener(sStateChangeListener);
            sIsTouchExplorationEnabled = sAccessibilityManager.isTouchExplorationEnabled();
        });
        TraceControllerUtils.endSection();
    }

    public  static boolean isTouchExplorationEnabled(Context context) {
        // The unsynchronized null check only skips the call; init's own synchronized check
        // prevents a second registration.
        if (sAccessibilityManager == null) {
            init(context);
        }
        return sIsTouchExplorationEnabled;
    }

    public static void addListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        synchronized (S_LOCK) {
            // Null and duplicate listeners are ignored, so each listener is notified once per
            // change.
            if (listener == null || sListeners.contains(listener)) {
                return;
            }
            sListeners.add(listener);
        }
    }

    public static void removeListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        synchronized (S_LOCK) {
            sListeners.remove(listener);
        }
    }

    public static void setViewImportance(View view, int importance) {
        if (view == null) {
            return;
        }
        view.setImportantForAccessibility(importance);
    }

    /**
     * Builds the tip as state, space, description, comma and the action hint, with no space after
     * the comma. For a checked item "Photo" the result is "<checked text> Photo,<unselect hint>".
     * A null description is appended as "null".
     */
    public static String formatForAccessibilityTips(Context context, boolean isChecked, CharSequence contentDescription) {
        if (context == null) {
            return "";
        }
        String selectedStr = isChecked ? context.getString(R.string.item_is_checked)
                : context.getString(R.string.item_is_unchecked);

        String operatorStr = isChecked ? context.getString(R.string.image_selected_state_to_unselected)
                : context.getString(R.string.image_selected_state_to_selected);

        StringBuilder sb = new StringBuilder();
        sb.append(selectedStr).append(' ').append(contentDescription).append(",").append(operatorStr);
        return String.valueOf(sb);
    }

    public static void setViewDescription(Context context, View view, boolean isVisible) {
        // When touch exploration is off, the view is left alone, including its enabled state.
        if (context == null || view == null || !isTouchExplorationEnabled(context)) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                if (info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(v, info);
                // The node stays enabled for accessibility even when view.setEnabled(false)
                // disables the view, and the click action is offered only while isVisible is true.
                info.setClickable(isVisible);
                info.setEnabled(true);
                if (!isVisible) {
                    info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                } else {
                    info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        });
        view.setEnabled(isVisible);
    }

    public static void announceDegreeAfterPhotoRotation(Context context, MediaItem item, Action action) {
        if (context == null || item == null || action == null) {
            return;
        }
        if (sAccessibilityManager == null) {
            init(context);
        }
        // When accessibility is off or no manager could be obtained, nothing is announced.
        if (sAccessibilityManager == null || !sAccessibilityManager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);

        // Java's % keeps the sign, so a negative result is moved into 0 to 359. For example,
        // rotation 0 turned left gives -90, which becomes 270, and rotation 270 turned right gives
        // 360 % 360 = 0.
        int degree = (item.getRotation() + (action == Action.ROTATE_LEFT ? -90 : 90)) % 360;
        if (degree < 0) {
            degree += 360;
        }

        // degree is used both to pick the plural form and as the format argument.
        event.getText().add(context.getResources().getQuantityString(R.plurals.image_current_degree, degree, degree));
        sAccessibilityManager.sendAccessibilityEvent(event);
    }

    public static void setCustomizationAction(Context context, View view, String announce) {
        if (context == null || view == null) {
            return;
        }
        // This replaces any delegate set earlier on the view, for example one set by
        // setViewDescription.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if (info == null) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(true);
                // announce becomes the label of the click action that screen readers speak.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, announce));
            }
        });
    }
}
