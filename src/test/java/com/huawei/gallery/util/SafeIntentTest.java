/*
 * Builds intents whose extras fail to unparcel and checks that SafeIntent reads them without
 * throwing. intentWithBrokenExtras writes a Bundle holding an Unreadable and a string into a
 * Parcel, then reads it back, so the received Bundle fails only when its items are unpacked. Each
 * check builds its own intent.
 */
package com.huawei.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeIntentTest {
    /**
     * A parcelable whose data can not be read back, like one from an app with other classes.
     */
    public static class Unreadable implements Parcelable {
        public static final Creator<Unreadable> CREATOR = new Creator<Unreadable>() {
            @Override
            public Unreadable createFromParcel(Parcel source) {
                // Rebuilding from a parcel always throws, so the item can be written but never
                // read back.
                throw new IllegalStateException("unknown data");
            }

            @Override
            public Unreadable[] newArray(int size) {
                return new Unreadable[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes one int so the parcel has some content. The creator never reads it.
            dest.writeInt(1);
        }
    }

    private static Intent intentWithBrokenExtras() {
        Bundle extras = new Bundle();
        extras.putParcelable("broken", new Unreadable());
        extras.putString("name", "x");
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // Rewinds to the start so the Bundle is read from what was just written.
        parcel.setDataPosition(0);
        // The received Bundle still holds parcelled data, and the Unreadable is only rebuilt when
        // an extra is read.
        Bundle received = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return new Intent("test").putExtras(received);
    }

    @Test
    public void readingBrokenExtrasGivesDefaultsInsteadOfThrowing() {
        Intent plain = intentWithBrokenExtras();
        // The plain Intent throws, which proves the extras are really broken before SafeIntent is
        // tried.
        assertThrows(RuntimeException.class, () -> plain.getParcelableExtra("broken"));

        SafeIntent intent = new SafeIntent(intentWithBrokenExtras());
        assertNull(intent.getParcelableExtra("broken"));
        // The string stored next to the broken item still reads back, and an int that was never
        // put gives the default 7.
        assertEquals("x", intent.getStringExtra("name"));
        assertEquals(7, intent.getIntExtra("count", 7));
        assertEquals("test", intent.getAction());
    }

    @Test
    public void nullIntentReadsAsEmpty() {
        SafeIntent intent = new SafeIntent(null);

        // A null wrapped intent gives null extras and default values, instead of failing.
        assertNull(intent.getExtras());
        assertEquals(3L, intent.getLongExtra("time", 3L));
    }
}
