/*
 * Opens the prepare screen for lesson 5007 as a student. It checks that the lesson's three slide
 * pages load onto the whiteboard and that the first image is drawn whole and centred. It also
 * checks that the thumbnail strip loads its images, and that next, previous and a thumbnail tap
 * each switch the shown page and the page counter. shown and waitForPage read the whiteboard's
 * current page through GlPages, so every page change is confirmed by polling rather than assumed
 * right after a click.
 */
package com.sydetro.app.presentation.common.prepare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.presentation.base.gl.GlPages;
import com.sydetro.app.presentation.base.gl.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PrepareActivityTest extends AppTestCase {
    private PrepareActivity activity;

    private BoardPage shown() {
        // "whiteboard" is the activity's private field name, read by reflection through
        // GlPages.read; GlPages.shown then returns the page that map view displays, or null before
        // one is set.
        return GlPages.shown((MapView) GlPages.read(activity, "whiteboard"));
    }

    private void waitForPage(String path, String number) {
        // The page only counts as shown once three things hold together: its name is the expected
        // path, its canvas has a bitmap, and the page counter shows the expected number.
        waitUntil("page " + path, () -> shown() != null && shown().toInfo().getName().equals(path) && shown().getCanvas().hasBitmap()
                && ((TextView) activity.findViewById(R.id.tv_page_current)).getText().toString().equals(number));
    }

    private ImageView thumbnail(RecyclerView strip, int position) {
        // The strip is measured and laid out at 1200 by 200 on demand, because a RecyclerView
        // creates no view holders until it has been laid out, and findViewHolderForAdapterPosition
        // would return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1200, 200);
        return (ImageView) strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_page);
    }

    @Test
    public void showsTheLessonsPptPagesAndChangesPage() {
        loginAs(STUDENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepareActivity.class).putExtra("lesson", "5007");
        ActivityController<PrepareActivity> controller = Robolectric.buildActivity(PrepareActivity.class, intent).setup();
        activity = controller.get();

        waitForPage("/ppt/math/1.png", "1");
        assertEquals("/3", ((TextView) activity.findViewById(R.id.tv_page_total)).getText().toString());
        // the page image is drawn whole, undistorted and centred on the whiteboard
        View board = activity.findViewById(R.id.sv_whiteboard);
        Bitmap[] image = new Bitmap[1];
        // The one-element array carries the bitmap out of the lambda; waitForPage already saw
        // hasBitmap, and the next line relies on the callback having run by then.
        shown().getCanvas().whenReady(bitmap -> image[0] = bitmap);
        int width = image[0].getWidth();
        int height = image[0].getHeight();
        assertEquals(320, width);
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        // The bounds are read as two x limits followed by two y limits: equal width-to-height
        // ratios mean no stretching, and each pair summing to zero means the image sits
        // symmetrically around the centre.
        float[] bounds = GlPages.imageBounds(board.getWidth(), board.getHeight(), width, height);
        assertEquals((float) width / height, (bounds[1] - bounds[0]) / (bounds[3] - bounds[2]), 1e-4);
        assertEquals(0, bounds[0] + bounds[1], 1e-4);
        assertEquals(0, bounds[2] + bounds[3], 1e-4);

        activity.findViewById(R.id.iv_show_pages).performClick();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.rv_pages);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pages).getVisibility());
        assertEquals(3, strip.getAdapter().getItemCount());
        // Glide loads thumbnails asynchronously, so the test waits until both the first and the
        // last thumbnail hold a GlideBitmapDrawable.
        waitUntil("thumbnails", () -> thumbnail(strip, 0).getDrawable() instanceof GlideBitmapDrawable
                && thumbnail(strip, 2).getDrawable() instanceof GlideBitmapDrawable);

        activity.findViewById(R.id.iv_next_page).performClick();
        waitForPage("/ppt/math/2.png", "2");
        activity.findViewById(R.id.iv_prev_page).performClick();
        waitForPage("/ppt/math/1.png", "1");
        // A thumbnail tap jumps straight to page 3, and that page must start with no drawn
        // graphics.
        thumbnail(strip, 2).performClick();
        waitForPage("/ppt/math/3.png", "3");
        assertTrue(shown().getGraphics().isEmpty());
        controller.pause().stop().destroy();
    }
}
