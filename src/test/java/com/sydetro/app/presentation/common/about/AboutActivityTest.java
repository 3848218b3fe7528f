/*
 * Starts AboutActivity and checks that it shows the app name from resources and the version label
 * "版本 1.0". Clicking the back icon must then finish it.
 */
package com.sydetro.app.presentation.common.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {
    @Test
    public void showsTheAppsNameAndVersionAndGoesBack() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
