/*
 * Runs the privacy statement activity in two ways. Started from the location album after the map
 * policy was accepted, it shows the update date and the stop-service row. Confirming the stop
 * dialog resets the policy flag and closes the activity. Started plainly, it waits for the
 * statement text to load, checks the filled-in names, and clicks the SDK link.
 */
package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.about.ThirdPartySdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The privacy statement shows its text (the app's asset, with the names and messages filled in)
 * and its update date; its SDK link opens the third-party SDK list; opened from the location album after the map
 * policy was accepted, it offers to stop the map service, and stopping it asks for the policy
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementActivityTest {
    @Test
    public void stoppingTheMapServiceAsksForThePolicyAgain() {
        // false here marks the map policy as already accepted, which is the case where the
        // stop-service row is shown.
        SharePreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "key-need-show-amap-policy", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyStatementActivity.class)
                .putExtra("key-from-localtion-album", true);
        PrivacyStatementActivity activity =
                Robolectric.buildActivity(PrivacyStatementActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.privicy_statement_content_33)).getText()
                .toString().contains("2021-12-09"));
        View stopService = activity.findViewById(R.id.stop_service_layout);
        assertEquals(View.VISIBLE, stopService.getVisibility());

        activity.findViewById(R.id.stop_service).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming runs the stop, and idling the main looper lets posted work finish before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag back at true means the policy will be asked for again; the row is hidden and
        // the activity finishes.
        assertTrue(SharePreferenceUtils.getBoolean(activity, "key-need-show-amap-policy", false));
        assertEquals(View.GONE, stopService.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheStatementAndLinksTheSdkList() throws InterruptedException {
        PrivacyStatementActivity activity = Robolectric.buildActivity(PrivacyStatementActivity.class).setup().get();
        TextView statement = activity.findViewById(R.id.location_album_privacy_statement);
        // The text arrives after setup, so the loop polls up to 100 rounds. Each round sleeps 50
        // ms on the test thread and advances the main looper by 50 ms, so both background work and
        // posted UI updates get to run.
        for (int i = 0; i < 100 && statement.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        String text = statement.getText().toString();
        assertTrue(text, text.contains("location album"));
        assertTrue(text, text.contains(activity.getString(R.string.privacy_huawei_full_name)));
        assertTrue(text, text.contains(activity.getString(R.string.children_privacy_protection_statement_text)));

        Spanned spanned = (Spanned) statement.getText();
        int sdkLink = text.indexOf("third-party SDK list");
        // Exactly one clickable span must cover the link's first character, and clicking it must
        // start the SDK list activity.
        ClickableSpan[] links = spanned.getSpans(sdkLink, sdkLink + 1, ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(statement);
        assertEquals(ThirdPartySdkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
