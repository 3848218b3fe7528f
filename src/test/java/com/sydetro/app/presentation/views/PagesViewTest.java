/*
 * Checks that PagesView keeps the same page selected when pages are inserted around it, by
 * recording every page-change callback as "id position/total".
 */
package com.sydetro.app.presentation.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sydetro.app.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagesViewTest extends AppTestCase {
    @Test
    public void aPageAddedBeforeTheSelectedOneLeavesThatOneSelected() {
        PagesView strip = new PagesView(Robolectric.buildActivity(Activity.class).setup().get());
        List<String> told = new ArrayList<>();
        strip.setOnPageChangeListener((focus, pos, total, page) -> told.add(page.getId() + " " + (pos + 1) + "/" + total));
        strip.getPageAdapter().setPages(Arrays.asList(new PagesView.Page("a", "/ppt/a.png"),
                new PagesView.Page("b", "/ppt/b.png"), new PagesView.Page("c", "/ppt/c.png")));
        strip.setPage(false, 1);
        strip.getPageAdapter().insertPage("a", false, new PagesView.Page("n", "/ppt/n.png"));
        strip.getPageAdapter().insertPage("n", true, new PagesView.Page("m", "/ppt/m.png"));
        strip.getPageAdapter().insertPage("c", false, new PagesView.Page("z", "/ppt/z.png"));
        strip.nextPage();
        // The trace runs as follows. setPage(false, 1) selects b, giving "b 2/3". n is inserted
        // next to a, giving a,n,b,c and "b 3/4". m is inserted next to n, giving "b 4/5". z is
        // placed after c, beyond the selected page, and adds no entry. nextPage then reaches c as
        // "c 5/6", so z did not land between b and c. pos is zero-based, hence the +1.
        assertEquals(Arrays.asList("b 2/3", "b 3/4", "b 4/5", "c 5/6"), told);
    }
}
