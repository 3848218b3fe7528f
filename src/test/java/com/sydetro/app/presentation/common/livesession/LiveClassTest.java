/*
 * Runs a live lesson with a teacher screen and a student screen side by side in one test process
 * and checks that actions on one reach the other through the server: presence, pen lines, erasing,
 * new pages, page selection, tags, mic state and image pages. Screens join through teacherJoins
 * and studentJoins, and helpers read the shown BoardPage out of each screen's renderer via
 * GlPages. draw strokes through the whiteboard touch handler and returns the new line, waitForLine
 * and waitForPageOnBoth poll until the other side matches, and leave destroys both screens after
 * each test.
 */
package com.sydetro.app.presentation.common.livesession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.page.Graphic;
import com.sydetro.app.model.page.LineGraphic;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.presentation.base.gl.GlPages;
import com.sydetro.app.presentation.base.gl.MapView;
import com.sydetro.app.presentation.student.normal.StudentNormalActivity;
import com.sydetro.app.presentation.teacher.normal.TeacherNormalActivity;
import com.sydetro.app.presentation.views.PagesView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lesson 5001 (in class now) with its teacher and its student, each on a live screen of their own. The server keeps
 * the lesson's board for the whole run, so each test looks only at what it adds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveClassTest extends AppTestCase {
    /**
     * Controllers are kept so leave can drive each screen through pause, stop and destroy; the
     * activities are what the assertions read.
     */
    private ActivityController<TeacherNormalActivity> teacherScreen;
    private ActivityController<StudentNormalActivity> studentScreen;
    private TeacherNormalActivity teacher;
    private StudentNormalActivity student;

    // The join reads the saved user's session, so each side joins while it is the saved user.
    private void teacherJoins() {
        loginAs(TEACHER);
        teacherScreen = Robolectric.buildActivity(TeacherNormalActivity.class, lesson(TeacherNormalActivity.class)).setup();
        teacher = teacherScreen.get();
        // Waits until a page is shown and the page counter reads something other than "0".
        waitUntil("the teacher's board", () -> shown(teacher) != null && !text(teacher, R.id.tv_page_current).equals("0"));
    }

    private void studentJoins() {
        loginAs(STUDENT);
        studentScreen = Robolectric.buildActivity(StudentNormalActivity.class, lesson(StudentNormalActivity.class)).setup();
        student = studentScreen.get();
        waitUntil("the student's board", () -> shown(student) != null && !text(student, R.id.tv_page_current).equals("0"));
    }

    private static Intent lesson(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lesson", "5001");
    }

    @After
    public void leave() {
        // JUnit makes a new instance for each test, so a side that never joined is still null
        // here; aTagChosenInTheDialogIsSent joins only the student.
        if (studentScreen != null) {
            studentScreen.pause().stop().destroy();
        }
        if (teacherScreen != null) {
            teacherScreen.pause().stop().destroy();
        }
    }

    private static BoardPage shown(Activity screen) {
        // GlPages.read takes the screen's field named renderer; the MapView in it yields the
        // BoardPage currently shown.
        return GlPages.shown((MapView) GlPages.read(screen, "renderer"));
    }

    /**
     * draw takes these ids as a snapshot before its stroke, to tell the new line from existing
     * ones.
     */
    private static List<String> lines(Activity screen) {
        List<String> ids = new ArrayList<>();
        for (Graphic g : shown(screen).getGraphics()) {
            ids.add(g.getId());
        }
        return ids;
    }

    /** Draws through the whiteboard's touch handler; the points are in units of the board's height. */
    private static void stroke(Activity screen, float... xy) {
        View board = screen.findViewById(R.id.sv_whiteboard);
        // Both coordinates are scaled by the board's height, so on a board 1000 px high the pair
        // (0.4, 0.2) lands at x 400, y 200.
        float h = board.getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length / 2; i++) {
            // Pairs become one gesture 20 ms apart: the first a DOWN, the last an UP and any
            // between a MOVE; three pairs give DOWN, MOVE, UP, and a trailing odd value is
            // ignored.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length / 2 - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xy[2 * i] * h, xy[2 * i + 1] * h, 0));
        }
    }

    /** The line the stroke adds to the screen's page, once shown with all its points. */
    private static LineGraphic draw(Activity screen, float... xy) {
        List<String> before = lines(screen);
        stroke(screen, xy);
        // A one-element array because the lambda cannot assign to a local variable.
        LineGraphic[] line = new LineGraphic[1];
        waitUntil("the line drawn", () -> {
            for (Graphic g : shown(screen).getGraphics()) {
                // A line counts only once it is new and has one point per pair sent, so a line
                // still receiving points is not returned early.
                if (!before.contains(g.getId()) && ((LineGraphic) g).getPoints().size() == xy.length / 2) {
                    line[0] = (LineGraphic) g;
                }
            }
            return line[0] != null;
        });
        return line[0];
    }

    private static void waitForLine(Activity screen, LineGraphic line) {
        // Waits until the line exists on this screen with all its points, then requires the same
        // color and each point equal within 1e-6.
        waitUntil("line " + line.getId(), () -> shown(screen).getGraphic(line.getId()) != null
                && ((LineGraphic) shown(screen).getGraphic(line.getId())).getPoints().size() == line.getPoints().size());
        LineGraphic seen = (LineGraphic) shown(screen).getGraphic(line.getId());
        assertEquals(line.getColor(), seen.getColor());
        for (int i = 0; i < line.getPoints().size(); i++) {
            assertEquals(line.getPoints().get(i).getX(), seen.getPoints().get(i).getX(), 1e-6);
            assertEquals(line.getPoints().get(i).getY(), seen.getPoints().get(i).getY(), 1e-6);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PagesView.PageAdapter strip(Activity screen) {
        return ((PagesView) screen.findViewById(R.id.rv_pages)).getPageAdapter();
    }

    private static List<String> pageIds(Activity screen) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < strip(screen).getItemCount(); i++) {
            ids.add(strip(screen).getPage(i).getId());
        }
        return ids;
    }

    /** Both strips list the same pages and both screens show the page numbered number, with that page's id. */
    private void waitForPageOnBoth(String what, int number, String path) {
        // The strip must hold at least number pages before get(number - 1) runs, keeping it in
        // range; path is a regular expression for the page name, and null skips that check.
        waitUntil(what, () -> pageIds(teacher).equals(pageIds(student)) && pageIds(teacher).size() >= number
                && text(teacher, R.id.tv_page_current).equals("" + number) && text(student, R.id.tv_page_current).equals("" + number)
                && shown(teacher).getId().equals(pageIds(teacher).get(number - 1)) && shown(student).getId().equals(shown(teacher).getId())
                && (path == null || shown(student).toInfo().getName().matches(path)));
    }

    private static int icon(Activity screen, int id) {
        // The resource id the icon's drawable was created from, compared with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teacherAndStudentSeeEachOtherPresent() {
        teacherJoins();
        // With the teacher alone the student's state icon is visible; once the student joins it
        // turns invisible on the teacher's screen, and the teacher's icon does the same on the
        // student's screen.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.iv_student_state).getVisibility());
        studentJoins();
        waitUntil("the teacher sees the student", () -> teacher.findViewById(R.id.iv_student_state).getVisibility() == View.INVISIBLE);
        waitUntil("the student sees the teacher", () -> student.findViewById(R.id.iv_teacher_state).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void linesOfEachPenReachTheOtherSide() {
        teacherJoins();
        studentJoins();
        teacher.findViewById(R.id.iv_pencil_blue).performClick();
        // Colors are compared as the long values the lines store, for the blue pencil, the red
        // pencil and the student's pen in turn.
        LineGraphic blue = draw(teacher, 0.2f, 0.2f, 0.3f, 0.25f, 0.4f, 0.2f);
        assertEquals(0xFF00L, blue.getColor());
        waitForLine(student, blue);
        teacher.findViewById(R.id.iv_pencil_red).performClick();
        LineGraphic red = draw(teacher, 0.2f, 0.3f, 0.3f, 0.35f, 0.4f, 0.3f);
        assertEquals(0xFF000000L, red.getColor());
        waitForLine(student, red);

        student.findViewById(R.id.iv_pencil).performClick();
        LineGraphic black = draw(student, 0.2f, 0.4f, 0.3f, 0.45f, 0.4f, 0.4f);
        assertEquals(0L, black.getColor());
        waitForLine(teacher, black);
    }

    @Test
    public void theEraserRemovesTheLinesItsPathCrossesOnBoth() {
        teacherJoins();
        studentJoins();
        teacher.findViewById(R.id.iv_pencil_red).performClick();
        // Two horizontal lines at heights 0.6 and 0.8, both from x 0.2 to 0.5.
        LineGraphic crossed = draw(teacher, 0.2f, 0.6f, 0.5f, 0.6f);
        LineGraphic kept = draw(teacher, 0.2f, 0.8f, 0.5f, 0.8f);
        waitForLine(student, crossed);
        waitForLine(student, kept);

        student.findViewById(R.id.iv_erase).performClick();
        // The eraser path runs from y 0.5 down to 0.7 near x 0.35, so it crosses the line at 0.6
        // but stops short of the one at 0.8, which must survive on both screens.
        stroke(student, 0.35f, 0.5f, 0.35f, 0.65f, 0.36f, 0.7f);
        waitUntil("the line erased on both", () -> shown(student).getGraphic(crossed.getId()) == null
                && shown(teacher).getGraphic(crossed.getId()) == null);
        assertNotNull(shown(teacher).getGraphic(kept.getId()));
        assertNotNull(shown(student).getGraphic(kept.getId()));
    }

    @Test
    public void blankPagesOfEitherSideAndThumbnailTapsReachBoth() {
        teacherJoins();
        studentJoins();
        // The counter text is the 1-based number of the shown page, which is also its position in
        // the strip plus one.
        int current = Integer.parseInt(text(teacher, R.id.tv_page_current));
        waitForPageOnBoth("the same board on both", current, null);
        int pages = strip(teacher).getItemCount();

        // Each blank page goes right after the shown one and becomes the shown page, so two
        // additions move from current to current + 2 and grow the strip by two.
        teacher.findViewById(R.id.iv_new_blank_page).performClick();
        assertEquals(teacher.getString(R.string.activity_teacher_normal_add_blank_page_success), ShadowToast.getTextOfLatestToast());
        waitForPageOnBoth("the teacher's blank page after the current one", current + 1, "/ppt/blank.png");
        student.findViewById(R.id.iv_new_blank_page).performClick();
        assertEquals(student.getString(R.string.activity_student_normal_add_blank_page_success), ShadowToast.getTextOfLatestToast());
        waitForPageOnBoth("the student's blank page after that", current + 2, "/ppt/blank.png");
        assertEquals(pages + 2, strip(student).getItemCount());

        student.findViewById(R.id.iv_show_pages).performClick();
        RecyclerView thumbnails = (RecyclerView) student.findViewById(R.id.rv_pages);
        // Measures and lays out the thumbnail list at 1200 by 200 px, so a view holder exists for
        // position 0 before its image is clicked.
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        thumbnails.layout(0, 0, 1200, 200);
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_page).performClick();
        waitForPageOnBoth("the first page on both", 1, "/ppt/math/1.png");
    }

    @Test
    public void aTagChosenInTheDialogIsSent() {
        studentJoins();
        student.findViewById(R.id.iv_mark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Chooses the second radio button in the tag group; its text is what the server must
        // record.
        RadioButton tag = (RadioButton) ((RadioGroup) dialog.findViewById(R.id.rg_tags)).getChildAt(1);
        tag.performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(student.getString(R.string.activity_student_normal_add_tag_success), ShadowToast.getTextOfLatestToast());

        // loginAs is called again only to get a student sid for direct server calls.
        String sid = loginAs(STUDENT).get("sid").getAsString();
        long now = System.currentTimeMillis() / 1000;
        // Polls the lesson's tags for one by user 101 with the chosen text, created within 2
        // seconds of the time taken before polling.
        waitUntil("the tag in the lesson", () -> {
            for (JsonElement e : call(sid, "lesson_get_lesson", "{\"id\":\"5001\"}").getAsJsonObject("data").getAsJsonArray("tags")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("user").getAsInt() == 101 && t.get("text").getAsString().equals(tag.getText().toString())
                        && Math.abs(t.get("create_time").getAsLong() - now) <= 2) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theMicToggleMutesAndTheOtherSideShowsIt() {
        teacherJoins();
        studentJoins();
        // Each side's own icon switches to the mute drawable at once, while the other side's copy
        // changes only after the state has come through the server.
        teacher.findViewById(R.id.iv_teacher_sound_muted).performClick();
        assertEquals(R.drawable.class_mute, icon(teacher, R.id.iv_teacher_sound_muted));
        waitUntil("the teacher muted on the student's screen", () -> icon(student, R.id.iv_teacher_sound_muted) == R.drawable.class_mute);
        student.findViewById(R.id.iv_student_sound_muted).performClick();
        assertEquals(R.drawable.class_mute, icon(student, R.id.iv_student_sound_muted));
        waitUntil("the student muted on the teacher's screen", () -> icon(teacher, R.id.iv_student_sound_muted) == R.drawable.class_mute);
        teacher.findViewById(R.id.iv_teacher_sound_muted).performClick();
        waitUntil("the teacher heard again", () -> icon(student, R.id.iv_teacher_sound_muted) == R.drawable.class_sound);
        ((SessionContract.SessionPresenter) GlPages.read(teacher, "whiteboardControl")).setMicEnabled(false);
        waitUntil("the mic turned off by the screen's presenter", () -> icon(student, R.id.iv_teacher_sound_muted) == R.drawable.class_mute);
    }

    @Test
    public void aPickedImageIsCompressedUploadedAndAddedAsAPageOnBoth() throws Exception {
        teacherJoins();
        studentJoins();
        // Storage read permission is granted so the picker can list the saved photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A 4000x3000 solid green photo is saved as a full-quality JPEG in the public Pictures
        // folder for the picker to find.
        Bitmap photo = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        try (OutputStream out = new FileOutputStream(new File(pictures, "blackboard.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        int current = Integer.parseInt(text(student, R.id.tv_page_current));

        student.findViewById(R.id.iv_new_page).performClick();
        // The new-page tap starts the picker; the test builds that picker from the same intent,
        // clicks its first list row, and hands its result back to the student screen.
        Intent pick = shadowOf(student).getNextStartedActivity();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The row list is the first child of the first child of the content view.
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        shadowOf(rows).performItemClick(0);
        shadowOf(student).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The page name must match /101/avatar/ followed by 36 hex digits and dashes and .jpg.
        waitForPageOnBoth("the picture as a page after the current one", current + 1, "/101/avatar/[-0-9a-f]{36}\\.jpg");
        // the stored page is a JPEG of the picture read at half size: the compressor halves it while the half still covers 1920x1080
        String path = shown(teacher).toInfo().getName();
        String url = call(loginAs(STUDENT).get("sid").getAsString(), "misc_get_cos_download_url", "{\"values\":[\"" + path + "\"]}")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/jpeg", options.outMimeType);
            // 4000x3000 halves once to 2000x1500; a second halving to 1000x750 would no longer
            // cover 1920x1080, so the compressor stops there.
            assertEquals(2000, options.outWidth);
            assertEquals(1500, options.outHeight);
        }
    }

    @Test
    public void aStudentJoiningLateGetsTheBoardAsItStands() {
        teacherJoins();
        // The page and line are made before the student joins, so the student can only get them as
        // the board already stands.
        teacher.findViewById(R.id.iv_new_blank_page).performClick();
        teacher.findViewById(R.id.iv_pencil_blue).performClick();
        LineGraphic line = draw(teacher, 0.3f, 0.5f, 0.4f, 0.55f, 0.5f, 0.5f);
        String page = shown(teacher).getId();

        studentJoins();
        // indexOf + 1 turns the page's strip position into the counter number; index 3 is page 4.
        waitForPageOnBoth("the teacher's page on the student's screen", pageIds(teacher).indexOf(page) + 1, "/ppt/blank.png");
        waitForLine(student, line);
    }
}
