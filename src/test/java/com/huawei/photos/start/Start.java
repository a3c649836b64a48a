package com.huawei.photos.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The program's start under Robolectric (its host here): launches a component of the manifest,
 * prints the views it shows and writes a PNG of the screen (see README).
 *
 * Arguments, all optional: [COMPONENT] [action=ACTION] [data=URI] [extra:KEY=VALUE ...] [png=FILE]
 * [click=ID,ID...] [grant] [charge]. COMPONENT is a class name from src/main/AndroidManifest.xml (an
 * activity, service or receiver); without it the MAIN/LAUNCHER activity starts. An activity that the shown one
 * starts is shown next; click taps the views with these ids (or content descriptions) in turn, one a
 * screen, grant answers a permission request with Allow, and charge lets the phone charge with its
 * screen off before the screen comes on and the component starts.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        StringBuilder extras = new StringBuilder();
        for (String arg : args) {
            if (arg.startsWith("action=")) {
                System.setProperty(StartRun.ACTION, arg.substring("action=".length()));
            } else if (arg.startsWith("data=")) {
                System.setProperty(StartRun.DATA, arg.substring("data=".length()));
            } else if (arg.startsWith("png=")) {
                System.setProperty(StartRun.PNG, arg.substring("png=".length()));
            } else if (arg.startsWith("click=")) {
                System.setProperty(StartRun.CLICKS, arg.substring("click=".length()));
            } else if (arg.equals("grant")) {
                System.setProperty(StartRun.GRANT, "true");
            } else if (arg.equals("charge")) {
                System.setProperty(StartRun.CHARGE, "true");
            } else if (arg.startsWith("extra:")) {
                extras.append(arg.substring("extra:".length())).append('\n');
            } else {
                System.setProperty(StartRun.COMPONENT, arg);
            }
        }
        System.setProperty(StartRun.EXTRAS, extras.toString());
        // The manifest's media store stand-in serves "media": Robolectric's own fake stays out.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
