/*
 * Inflates every layout listed in R.layout, reading each resource id by reflection, inside a bare
 * Robolectric activity. Any throwable is turned into an AssertionError that names the layout.
 */
package com.velreren.plugin.qimo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Field f : R.layout.class.getFields()) {
            try {
                // Not attached: the FrameLayout only supplies layout params for the root view.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
            } catch (Throwable t) {
                throw new AssertionError("layout " + f.getName() + " does not inflate: " + t, t);
            }
        }
    }
}
