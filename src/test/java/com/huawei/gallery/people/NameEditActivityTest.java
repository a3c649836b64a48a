/*
 * Starts NameEditActivity with the extras the people album's detail page passes, a face group path
 * under "name-edit" and "name-group" false, and works through its NameEditFragment. The first test
 * types a name and presses OK, then checks the result intent. The second clicks a relation tag,
 * recreates the activity and checks that the picked relation is still shown. After each setup the
 * main looper is idled so that posted work has run before any view is looked up.
 */
package com.huawei.gallery.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.gallery.actionbar.Action;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The people album's detail page opens the name editor for a face group; the typed name goes back
 * to it on OK; a picked relation stays shown when the screen is made again.
 */
@RunWith(RobolectricTestRunner.class)
public class NameEditActivityTest {
    @Test
    public void theTypedNameGoesBackOnOk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameEditActivity.class)
                .putExtra("name-edit", "/gallery/album/category/face/g1").putExtra("name-group", false);
        NameEditActivity activity = Robolectric.buildActivity(NameEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor fragment is registered under the activity's simple class name as its tag.
        NameEditFragment editor = (NameEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NameEditActivity.class.getSimpleName());
        TextView name = activity.findViewById(R.id.et_rename);
        // Before anything is typed, the field shows the default rename text.
        assertEquals(activity.getString(R.string.portrait_album_rename), name.getText().toString());

        name.setText("Anna");
        // Calls the fragment's action handler directly, as the action bar's OK would, rather than
        // clicking a view.
        editor.onActionItemClicked(Action.OK);
        // On OK the activity finishes with RESULT_OK and carries the typed text in the "rename"
        // extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Anna", shadowOf(activity).getResultIntent().getStringExtra("rename"));
    }

    @Test
    public void thePickedRelationStaysShownWhenTheScreenIsMadeAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameEditActivity.class)
                .putExtra("name-edit", "/gallery/album/category/face/g1").putExtra("name-group", false);
        ActivityController<NameEditActivity> controller = Robolectric.buildActivity(NameEditActivity.class, intent)
                .setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 of the flow layout picks one relation tag; its own text is compared afterwards,
        // so no fixed label is needed.
        TextView tag = (TextView) ((ViewGroup) controller.get().findViewById(R.id.id_flowlayout)).getChildAt(3);
        tag.performClick();
        // tv_select shows the chosen relation, so after the click it must carry the tag's text.
        TextView picked = controller.get().findViewById(R.id.tv_select);
        assertEquals(tag.getText().toString(), picked.getText().toString());

        // recreate takes the activity through destroy and create with saved state, as on a
        // configuration change, and the pick must still show after it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is looked up again because recreate builds a new activity instance with new
        // views.
        picked = controller.get().findViewById(R.id.tv_select);
        assertEquals(tag.getText().toString(), picked.getText().toString());
    }
}
