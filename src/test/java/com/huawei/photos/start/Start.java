package com.huawei.photos.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The program's start under Robolectric (its host here): launches a component of the manifest,
 * prints the windows it shows and writes a PNG of the screen (see README).
 *
 * Arguments, all optional: [COMPONENT] [action=ACTION] [data=URI] [type=MIME] [extra:KEY=VALUE ...]
 * [extra:TYPE:KEY=VALUE ...] [png=FILE] [grant] [deny] [charge] and steps, done in their order: [click=NAME,NAME...]
 * [longclick=NAME,NAME...] [type=NAME:TEXT] [back] [pinch=NAME:in|out] [swipe=NAME:up|down|left|right].
 * COMPONENT is a class or activity-alias name from
 * src/main/AndroidManifest.xml (an activity, service or receiver); without it the MAIN/LAUNCHER
 * activity starts. An extra's TYPE is int, long, bool, uri or strings (a String ArrayList, items
 * separated by commas); without it the value is a String. A step names a view by its resource id or
 * its text, a menu item by its title (NAME#N: the Nth view of that name; a name in quotes may hold
 * commas); an activity that the shown one starts is shown next, grant answers a permission request
 * with Allow and deny with Deny, and charge lets the phone charge with its screen off before the
 * screen comes on and the component starts.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        StringBuilder extras = new StringBuilder();
        StringBuilder steps = new StringBuilder();
        for (String arg : args) {
            if (arg.startsWith("action=")) {
                System.setProperty(StartRun.ACTION, arg.substring("action=".length()));
            } else if (arg.startsWith("data=")) {
                System.setProperty(StartRun.DATA, arg.substring("data=".length()));
            } else if (arg.startsWith("type=") && arg.indexOf(':') < 0) {
                System.setProperty(StartRun.TYPE, arg.substring("type=".length()));
            } else if (arg.startsWith("png=")) {
                System.setProperty(StartRun.PNG, arg.substring("png=".length()));
            } else if (arg.startsWith("click=") || arg.startsWith("longclick=")) {
                String kind = arg.substring(0, arg.indexOf('='));
                for (String name : names(arg.substring(kind.length() + 1))) {
                    steps.append(kind).append(':').append(name).append('\n');
                }
            } else if (arg.startsWith("type=") || arg.equals("back") || arg.startsWith("pinch=")
                    || arg.startsWith("swipe=")) {
                steps.append(arg.replaceFirst("=", ":")).append('\n');
            } else if (arg.equals("grant")) {
                System.setProperty(StartRun.GRANT, "true");
            } else if (arg.equals("deny")) {
                System.setProperty(StartRun.DENY, "true");
            } else if (arg.equals("charge")) {
                System.setProperty(StartRun.CHARGE, "true");
            } else if (arg.startsWith("extra:")) {
                extras.append(arg.substring("extra:".length())).append('\n');
            } else {
                System.setProperty(StartRun.COMPONENT, arg);
            }
        }
        System.setProperty(StartRun.STEPS, steps.toString());
        System.setProperty(StartRun.EXTRAS, extras.toString());
        // The manifest's media store stand-in serves "media": Robolectric's own fake stays out.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        if (hasNativeGraphics()) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        } else {
            // Legacy graphics mark no window visible unless told to; a device shows its windows.
            System.setProperty("robolectric.areWindowsMarkedVisible", "true");
            System.setProperty(StartRun.PNG, "");
            System.out.println("no PNG on this machine: Robolectric's native graphics have no library for "
                    + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        }
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The names of a step, separated by commas; a name in quotes ('...' or "...") may hold commas.
     */
    private static List<String> names(String list) {
        List<String> names = new ArrayList<>();
        StringBuilder name = new StringBuilder();
        char quote = 0;
        for (char c : (list + ",").toCharArray()) {
            if (quote == 0 && name.length() == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            } else if (quote == 0 && c == ',') {
                if (name.length() > 0) {
                    names.add(name.toString());
                }
                name.setLength(0);
            } else {
                name.append(c);
            }
        }
        return names;
    }

    /**
     * Whether Robolectric's native runtime has a library for this system and processor. For SDK 35
     * it loads the android-all jar's libandroid_runtime from native/OS/ARCH/ on the class path
     * (nativeruntime-dist-compat serves older SDKs); SQLite needs it too, graphics only for the PNG.
     */
    private static boolean hasNativeGraphics() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT).replace("amd64", "x86_64");
        String folder = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : os;
        String library = System.mapLibraryName(folder.equals("windows") ? "libandroid_runtime" : "android_runtime");
        return Start.class.getClassLoader().getResource("native/" + folder + "/" + arch + "/" + library) != null;
    }
}
