/*
 * Follows an avatar change from the tap to the stored file, then checks the server's rules on
 * photo uploads. The first test writes a 600x400 PNG into the public pictures folder and runs
 * ImageGridActivity from the intent the avatar row starts. It passes the picker's result back and
 * waits until Glide shows a bitmap. It then downloads the saved avatar to check its size and
 * checks that StudentCenterActivity shows it too. The second test signs PUT requests itself
 * through put() against the server's /cos/ path.
 */
package com.sydetro.app.presentation.student.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.presentation.student.usercenter.StudentCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StudentInfoAvatarTest extends AppTestCase {
    /**
     * The avatar path check below expects this account's uploads under /105/.
     */
    private static final String NEWCOMER = "13800000105";

    // the avatar view shows a downloaded picture, not its placeholder
    private static boolean showsPicture(Activity screen) {
        android.graphics.drawable.Drawable shown = ((ImageView) screen.findViewById(R.id.iv_avatar)).getDrawable();
        // getCurrent() gives the drawable actually in use when the shown one wraps others. A null
        // drawable, or anything other than a GlideBitmapDrawable, counts as not yet shown.
        return shown != null && shown.getCurrent() instanceof GlideBitmapDrawable;
    }

    @Test
    public void tappingTheAvatarPicksCropsUploadsAndShowsThePicture() throws Exception {
        String sid = loginAs(NEWCOMER).get("sid").getAsString();
        // ImageGridActivity checks this permission before listing files. Granting it first makes
        // the picker load at once instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the folder is missing. The picker lists exactly this folder, so
        // the photo must be written here.
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        try (OutputStream out = new FileOutputStream(new File(pictures, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StudentInfoActivity activity = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        activity.findViewById(R.id.ll_avatar).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker is built from the very intent the avatar row started, because its result has
        // to be delivered against that same intent.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The picker's content is a FrameLayout whose first child is the ListView, so this path
        // depends on the order in which ImageGridActivity adds its views.
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Row 0 is the newest file by modification time, which is the photo just written unless a
        // newer image sits in the folder.
        shadowOf(rows).performItemClick(0);
        // A successful pick calls finish(). A crop that fails shows a toast and does not finish,
        // which this assertion catches.
        assertTrue(picker.isFinishing());
        // The result code and data are taken from the picker's shadow and handed to
        // StudentInfoActivity with receiveResult, matched to the original pick intent.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitUntil("avatar shown", () -> showsPicture(activity));
        // Whatever dialog was shown last must be closed by the time the picture appears. If no
        // dialog was ever shown, this throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String avatar = call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("avatar").getAsString();
        // The path is /105/avatar/, then 36 hex digits and hyphens (the length of a UUID in text),
        // then .jpg. The path itself is the assertion message.
        assertTrue(avatar, avatar.matches("/105/avatar/[-0-9a-f]{36}\\.jpg"));
        // the stored picture is the 300x300 crop
        String url = call(sid, "misc_get_cos_download_url", "{\"values\":[\"" + avatar + "\"]}")
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("url").getAsString();
        // misc_get_cos_download_url answers with a data array holding one url per value sent, and
        // the file is read straight from the first one.
        try (InputStream in = ((HttpURLConnection) new URL(url).openConnection()).getInputStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // With a 300x300 output, the picker keeps the centred 400x400 square of the 600x400
            // photo (starting at x=100, y=0) and scales it by 0.75. A stored 300x300 image
            // therefore shows that both the crop and the upload took effect.
            assertEquals(300, stored.getWidth());
            assertEquals(300, stored.getHeight());
        }

        StudentCenterActivity centre = Robolectric.buildActivity(StudentCenterActivity.class).setup().get();
        waitUntil("avatar on the user centre", () -> showsPicture(centre));
    }

    /**
     * Sends a three-byte PUT to the local server at /cos/<bucket><path>?sign=<sign> and returns
     * only the HTTP status. path begins with a slash, so it joins straight onto the bucket.
     */
    private static int put(String bucket, String path, String sign) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/cos/" + bucket + path
                + "?sign=" + sign).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[]{1, 2, 3});
        }
        return c.getResponseCode();
    }

    @Test
    public void uploadsNeedAnOpenSlotAndAvatarsTheirOwnUpload() throws Exception {
        String sid = loginAs(STUDENT).get("sid").getAsString();
        // An exe extension is refused with code -10 before any slot is handed out.
        assertEquals(-10, call(sid, "misc_get_cos_upload_photo", "{\"ext\":\"exe\",\"count\":1}").get("code").getAsInt());
        JsonObject slot = call(sid, "misc_get_cos_upload_photo", "{\"ext\":\"png\",\"count\":1}").getAsJsonArray("data")
                .get(0).getAsJsonObject();
        String bucket = slot.get("bucket").getAsString();
        String path = slot.get("path").getAsString();
        String sign = slot.get("sign").getAsString();
        String setAvatar = "{\"avatar\":\"" + path + "\"}";
        // Rotating the sign by one character (abc becomes bca) keeps its length and characters,
        // yet the server must still answer 403.
        assertEquals(403, put(bucket, path, sign.substring(1) + sign.charAt(0)));
        // A valid sign used for a different path is refused, so the sign is bound to its path.
        assertEquals(403, put(bucket, path.replace("/101/", "/102/"), sign));
        // Setting the avatar before the file is uploaded gives -8.
        assertEquals(-8, call(sid, "session_set_current_user", setAvatar).get("code").getAsInt());
        assertEquals(200, put(bucket, path, sign));
        // A second PUT with the same sign gets 403, so each slot accepts one upload.
        assertEquals(403, put(bucket, path, sign));
        String teacher = loginAs(TEACHER).get("sid").getAsString();
        // A TEACHER session may not take this path as its avatar either and also gets -8.
        assertEquals(-8, call(teacher, "session_set_current_user", setAvatar).get("code").getAsInt());
    }
}
