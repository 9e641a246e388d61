package com.talvetra.gamesdk.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetra.gamesdk.api.MDKMomo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import runner.Camera;
import runner.Game;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    static final String SDK = "luaj.callStaticMethod('com/talvetra/SdkAdapter',";

    static final String PHONE = "13900000008";
    static String userId, headBefore;

    /** Signed in with a phone and its SMS code (signed out first of whoever an earlier game signed in). */
    static Game login() throws Exception {
        Game g = new Game(null).start();
        g.run(SDK + "'registerHandler',{function(s) end},'(I)V')");
        g.run(SDK + "'logout',{},'()V')");
        for (int i = 0; i < 50 && !MDKMomo.defaultMDKMomo().isLoginFinish; i++) {
            g.waitFor(100);
        }
        g.run(SDK + "'login',{},'()V')");
        for (int i = 0; i < 50 && g.find("phone") == null; i++) {
            g.waitFor(100);
        }
        g.type("phone", PHONE);
        g.tap("btn_enter_game");
        g.waitFor(500);
        g.tap("tv_get_code");
        g.waitFor(300);
        g.type("code", SdkServer.lastSmsCode(PHONE));
        g.tap("btn_enter_game");
        g.waitFor(500);
        for (String s : g.strings) {
            if (s.contains("eEventLogin")) {
                JSONObject data = new JSONObject(s).getJSONObject("data");
                userId = data.getString("userID");
                headBefore = data.getString("headurl");
            }
        }
        return g;
    }

    /** Logged in, the user center's profile page (as its web page asks for it), then the photo row. */
    static Game photoPage() throws Exception {
        Game g = login();
        g.run(SDK + "'showUserCenter',{},'()V')");
        g.waitFor(300);
        g.tap("usercenter_tab_persional");
        g.waitFor(500);
        g.js("center_webview_layout", "aobj.goToMomoClient", "{\"type\":\"5\"}");
        g.waitFor(500);
        g.tap("mdk_persion_center_photo_layout");
        g.waitFor(500);
        return g;
    }

    /** A finger on the middle of the view. */
    static void tapView(Game g, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(up);
        g.waitFor(300);
    }

    /** Saves the profile, then asks the server for the player's head photo: a new one. */
    static String saveAndGetAvatar(Game g) throws Exception {
        g.tap("mdk_save_widget");
        g.waitFor(500);
        g.run(SDK + "'getUserInfo',{'" + userId + "',1},'(Ljava/lang/String;I)V')");
        g.waitFor(300);
        String last = g.strings.get(g.strings.size() - 1);
        String head = new JSONObject(last).getJSONObject("data").getString("headurl");
        assertNotEquals(headBefore, head);
        return head;
    }

    @Test public void defaultAvatarBecomesThePlayersPhoto() throws Exception {
        Game g = photoPage();
        ViewGroup avatars = (ViewGroup) g.find("id_photo_container");
        assertEquals(4, avatars.getChildCount());
        tapView(g, avatars.getChildAt(1));
        assertTrue(saveAndGetAvatar(g).endsWith("/files/avatar2.png"));
    }

    @Test public void albumPhotoIsCroppedAndUploaded() throws Exception {
        Game g = photoPage();
        g.tap("mdk_set_photo");
        g.tap("tv_select_photo");
        g.waitFor(500);
        assertTrue(g.top() instanceof MDKMulImagePickerActivity);
        ViewGroup albums = (ViewGroup) g.find("lv_buckets");
        tapView(g, albums.getChildAt(1));   // under the recent photos
        ViewGroup grid = (ViewGroup) g.find("gv_images");
        assertEquals(2, grid.getChildCount());
        tapView(g, grid.getChildAt(0));   // newest first
        assertTrue(g.top() instanceof MDKClipPictureActivity);
        assertTrue(g.top().getIntent().getStringExtra("imagepath").endsWith("/Camera/IMG_2.png"));
        g.tap("sure");
        g.waitFor(300);
        String url = saveAndGetAvatar(g);
        assertTrue(url, url.matches(".*/files/\\d+\\.jpg"));
    }

    static View child(View root, String idName) {
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", idName));
    }

    @Test public void cameraShotIsCroppedAndUploaded() throws Exception {
        Game g = photoPage();
        g.tap("mdk_set_photo");
        g.tap("tv_take_photo");
        g.waitFor(300);
        assertTrue(g.top() instanceof MDKClipPictureActivity);
        g.tap("sure");
        g.waitFor(300);
        String url = saveAndGetAvatar(g);
        assertTrue(url, url.matches(".*/files/\\d+\\.jpg"));
    }

    @Test public void cancelledPickLeavesThePhotoPage() throws Exception {
        Game g = photoPage();
        g.tap("mdk_set_photo");
        g.tap("tv_select_photo");
        g.waitFor(300);
        g.back();
        g.waitFor(300);
        assertTrue(g.top() instanceof MDKActivitySecurityCenter);
        assertTrue(g.find("mdk_set_photo").isShown());
    }

    @Test public void browsesImagesPageByPageAndSavesOne() throws Exception {
        Game g = login();
        String files = System.getProperty("sdk.server") + "/files/";
        g.top().startActivity(new Intent(g.top(), ImageBrowserActivity.class)
                .putExtra("array", new String[] {files + "avatar1.png", files + "avatar2.png", files + "avatar3.png"})
                .putExtra("index", 1));
        g.waitFor(1000);
        TextView page = (TextView) g.find("imagebrower_tv_page");
        assertEquals("2/3", page.getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.find("viewpager");
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        g.waitFor(500);
        assertEquals("3/3", page.getText().toString());
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        g.waitFor(500);
        assertEquals("1/3", page.getText().toString());
        g.tap("imagebrower_iv_save");
        g.waitFor(500);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar1.png");
        assertTrue(saved.exists());
    }

    @Test public void pickerPicksTheTappedRecentPhotoOrAlbumPhoto() throws Exception {
        Game g = photoPage();
        g.media.put("Screenshots", "s.png", Color.YELLOW);
        g.media.put("Camera", "IMG_3.png", Color.BLUE);
        g.tap("mdk_set_photo");
        g.tap("tv_select_photo");
        g.waitFor(500);
        // recent photos: the camera tile, then the newest
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) g.find("list_recentphotos")).getChildAt(0);
        tapView(g, firstRow.getChildAt(1));
        assertTrue(g.top().getIntent().getStringExtra("imagepath").endsWith("/Camera/IMG_3.png"));
        g.back();   // no crop: the photo page stays
        g.waitFor(300);
        assertTrue(g.find("mdk_set_photo").isShown());

        g.tap("mdk_set_photo");
        g.tap("tv_select_photo");
        g.waitFor(500);
        ViewGroup albums = (ViewGroup) g.find("lv_buckets");
        View screenshots = null;
        for (int i = 1; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            String name = ((TextView) child(row, "tv_buckets_name")).getText().toString();
            String count = ((TextView) child(row, "tv_buckets_num")).getText().toString().trim();
            assertEquals(name.equals("Camera") ? "(3)" : "(1)", count);
            screenshots = name.equals("Screenshots") ? row : screenshots;
        }
        assertEquals(3, albums.getChildCount());
        tapView(g, screenshots);
        ViewGroup grid = (ViewGroup) g.find("gv_images");
        assertEquals(1, grid.getChildCount());
        tapView(g, grid.getChildAt(0));
        assertTrue(g.top().getIntent().getStringExtra("imagepath").endsWith("/Screenshots/s.png"));
    }

    @Test public void cancelledCameraOrMissingCardPicksNothing() throws Exception {
        Game g = photoPage();
        Camera.cancel = true;
        g.tap("mdk_set_photo");
        g.tap("tv_take_photo");
        g.waitFor(300);
        assertTrue(g.top() instanceof MDKActivitySecurityCenter);
        assertTrue(g.find("mdk_set_photo").isShown());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        g.tap("mdk_set_photo");
        g.tap("tv_select_photo");
        g.waitFor(500);
        assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) g.find("lv_buckets")).getChildCount());
    }

    @Test public void browserClampsTheIndexOfOneImageAndKeepsAFileSavedBefore() throws Exception {
        Game g = login();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar3.png");
        saved.getParentFile().mkdirs();
        java.nio.file.Files.write(saved.toPath(), new byte[] {1, 2, 3});
        g.top().startActivity(new Intent(g.top(), ImageBrowserActivity.class)
                .putExtra("array", new String[] {System.getProperty("sdk.server") + "/files/avatar3.png"})
                .putExtra("index", 5));
        g.waitFor(1000);
        assertEquals("1/1", ((TextView) g.find("imagebrower_tv_page")).getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) g.find("viewpager");
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(((android.widget.ImageView) child(pager, "imageview")).getDrawable());
        g.tap("imagebrower_iv_save");
        g.waitFor(500);
        assertEquals(3, saved.length());
    }
}
