/*
 * Builds the goods readme screen, searches its whole window for a TextView showing the readme
 * string, then taps the back icon and expects the activity to finish.
 */
package com.sydetro.app.presentation.common.account_goods_readme;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountGoodsReadmeActivityTest extends AppTestCase {
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop condition also ends at once for views that are not ViewGroups, so a
        // non-matching leaf returns false; the search stops at the first match anywhere in the
        // subtree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void explainsTheHoursAndGoesBack() {
        AccountGoodsReadmeActivity activity = Robolectric.buildActivity(AccountGoodsReadmeActivity.class).setup().get();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.activity_account_goods_readme_text)));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
