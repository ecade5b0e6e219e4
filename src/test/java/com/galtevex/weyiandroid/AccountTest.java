/*
 * Exercises the account screen the way a user reaches it: each test signs in on the backend
 * server, launches the app and clicks through the main page and settings menu. Every next screen
 * is taken from the intent the app itself started, so navigation is checked together with content.
 * Results are checked twice, in the texts the screens show and in the server's stored account or
 * request log. waitFor runs the main looper until background requests finish. The settings screen
 * is kept so a test can reopen the account screen after a change and see what it reloads.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** The account screen from the settings: profile, photo, name, password, language skills, services. */
public class AccountTest extends AppTestBase {

    /**
     * Settings screen left open by openAccount; tests reopen the account screen from it, so it
     * must be set before any open(menu, ...) call.
     */
    private SettingActivity menu;

    /**
     * Signing in before launch leaves a stored token, so the launcher goes straight to the main
     * page; its left action bar button starts the settings, whose account row starts the account
     * screen.
     */
    private AccountActivity openAccount() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class).findViewById(R.id.actionbar_lft_text_btn).performClick();
        menu = follow(SettingActivity.class);
        return open(menu, R.id.rel_account, AccountActivity.class);
    }

    /**
     * Clicks the view in the given screen and returns the screen the app starts in reply; if the
     * app starts none, follow times out in waitFor.
     */
    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return follow(screen);
    }

    /**
     * The visible texts of the whole window, one per line, in view tree order, which is why label
     * and value appear on consecutive lines.
     */
    private static String text(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Puts a picture where the camera or gallery app leaves it: the media store's file for the uri. */
    private void picture(Activity activity, Uri uri, int width) throws Exception {
        // The height is three quarters of the width, so 400 gives a 400x300 image; tests only
        // compare widths.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] data = png.toByteArray();
        // The media store row gives the file path for the uri; the same PNG bytes are written
        // there and also served as the resolver's stream for the uri, so the picture reads the
        // same either way.
        Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // Creating the parent directories keeps Files.write from failing on a path whose folder
        // does not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
    }

    /** Touches the photo and picks an entry of the dialog it shows; answers with the app's request. */
    private Intent tapPhoto(AccountActivity account, int item) {
        // Down and up share one time and point, so the touch is a short tap rather than a drag;
        // the dialog it opens lists camera at item 0 and gallery at item 1, as the tests assert.
        long t = SystemClock.uptimeMillis();
        account.profileImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        account.profileImage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(account).getNextStartedActivityForResult().intent;
    }

    /**
     * Assumes the photo is a BitmapDrawable; any other drawable makes the cast fail.
     */
    private static int photoWidth(AccountActivity account) {
        return ((BitmapDrawable) account.profileImage.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void accountShowsTheProfile() throws Exception {
        AccountActivity account = openAccount();
        // The region value shows no text, so the "Region" label is followed directly by the
        // "Phone" label.
        assertTrue(text(account), text(account).contains("Name\nAnn Lee\nRegion\nPhone\n(555) 000-0107\nEmail\nann@example.com"));
        // Region "US" has no flag of its own, so the code's fallback flag shows.
        assertEquals(R.drawable.zzzz, shadowOf(((ImageView) account.findViewById(R.id.account_region_flag_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoIsUploadedAndItsThumbnailShown() throws Exception {
        AccountActivity account = openAccount();
        Intent pick = tapPhoto(account, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Inserting empty values creates a media store row whose file path picture then fills.
        Uri uri = account.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        picture(account, uri, 400);
        // The picked uri comes back as the result's data, as a gallery app returns it.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The screen shows the picked image at full width at once, before any upload.
        assertEquals(400, photoWidth(account));
        waitFor("upload", () -> server.getAccount("ann@example.com").has("ProfileImage"));
        // Opened again, the account shows the server's thumbnail of the uploaded photo.
        final AccountActivity again = open(menu, R.id.rel_account, AccountActivity.class);
        // The new screen loads its photo in the background, so the check polls; 96 differs from
        // the 400 uploaded, which shows the image is the server's copy.
        waitFor("thumbnail", () -> photoWidth(again) == 96);
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        AccountActivity account = openAccount();
        Intent capture = tapPhoto(account, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture request names its output uri in EXTRA_OUTPUT, so the picture goes there and
        // the result carries no data.
        picture(account, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 40);
        shadowOf(account).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(40, photoWidth(account));
        waitFor("upload", () -> server.getAccount("ann@example.com").has("ProfileImage"));
    }

    @Test
    public void nameIsChanged() throws Exception {
        ResetNameActivity name = open(openAccount(), R.id.rel_account_name, ResetNameActivity.class);
        EditText field = (EditText) name.findViewById(R.id.name_TextField);
        assertEquals("Ann Lee", field.getText().toString());
        // An empty name hides the save button; any other text shows it again.
        field.setText("");
        assertTrue(name.findViewById(R.id.actionbar_rt_text_btn).getVisibility() != View.VISIBLE);
        field.setText("Ann Lee-Smith");
        assertEquals(View.VISIBLE, name.findViewById(R.id.actionbar_rt_text_btn).getVisibility());
        name.findViewById(R.id.actionbar_rt_text_btn).performClick();
        // Saving finishes the screen at once; the server update is waited for separately.
        assertTrue(name.isFinishing());
        waitFor("name saved", () -> server.getAccount("ann@example.com").getString("Name").equals("Ann Lee-Smith"));
        AccountActivity account = open(menu, R.id.rel_account, AccountActivity.class);
        assertTrue(text(account), text(account).contains("Name\nAnn Lee-Smith"));
    }

    @Test
    public void passwordIsChanged() throws Exception {
        ResetPasswordActivity reset = open(openAccount(), R.id.rel_account_reset_password, ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.new_password_TextField)).setText("secret207");
        ((EditText) reset.findViewById(R.id.confirm_password_TextField)).setText("secret207");
        reset.findViewById(R.id.actionbar_rt_text_btn).performClick();
        // The app confirms with its success dialog screen.
        SuccessDialogActivity done = follow(SuccessDialogActivity.class);
        assertTrue(text(done), text(done).contains("Your password has been updated"));
        assertTrue(reset.isFinishing());
        assertEquals("secret207", server.getAccount("ann@example.com").getString("Password"));
        // The device keeps no copy of the password.
        assertFalse(reset.getSharedPreferences("Weyi_Provider", 0).contains("password"));
    }

    @Test
    public void passwordEmptyUnequalOrRefusedIsNotChanged() throws Exception {
        ResetPasswordActivity reset = open(openAccount(), R.id.rel_account_reset_password, ResetPasswordActivity.class);
        EditText first = (EditText) reset.findViewById(R.id.new_password_TextField);
        EditText second = (EditText) reset.findViewById(R.id.confirm_password_TextField);
        View save = reset.findViewById(R.id.actionbar_rt_text_btn);
        // With only one field filled the save button stays hidden.
        first.setText("secret207");
        assertTrue(save.getVisibility() != View.VISIBLE);
        second.setText("secret208");
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Unequal fields are caught on the device: the app starts its alert screen with the
        // message under extra "1001".
        assertEquals("The passwords do not match", startedIntent(AlertDialogActivity.class).getStringExtra("1001"));
        first.setText("abc");
        second.setText("abc");
        save.performClick();
        // Matching fields are sent, yet the value is not stored; the app shows the warning dialog
        // and keeps the screen open.
        SuccessDialogActivity failed = follow(SuccessDialogActivity.class);
        assertTrue(text(failed), text(failed).contains("Sign-in warning"));
        assertTrue(!reset.isFinishing());
        // The server still holds the original password.
        assertEquals("secret107", server.getAccount("ann@example.com").getString("Password"));
        assertFalse(reset.getSharedPreferences("Weyi_Provider", 0).contains("password"));
    }

    @Test
    public void languageSkillsAreAddedAndDeleted() throws Exception {
        AccountActivity account = openAccount();
        LanguageSkillActivity skills = open(account, R.id.rel_account_language_skill, LanguageSkillActivity.class);
        final ListView list = (ListView) skills.findViewById(R.id.language_skills_listview);
        // The account starts with two skills, loaded in the background.
        waitFor("skills", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        SelectLanguageActivity select = open(skills, R.id.ls_add_language_row, SelectLanguageActivity.class);
        final ListView languages = (ListView) select.findViewById(R.id.select_language_listview);
        waitFor("languages", () -> languages.getAdapter() != null && languages.getAdapter().getCount() == 4);
        // Four languages are offered, and position 1 is Spanish.
        assertEquals("Spanish", languages.getAdapter().getItem(1));
        shadowOf(languages).performItemClick(1);
        ProficiencyActivity proficiency = follow(ProficiencyActivity.class);
        final ListView levels = (ListView) proficiency.findViewById(R.id.select_proficiency_listview);
        waitFor("proficiency", () -> levels.getAdapter() != null && levels.getAdapter().getCount() == 3);
        // Of the three proficiency levels, position 1 shows as "Fluent" once the skill is added.
        shadowOf(levels).performItemClick(1);
        LanguageSetUserName userName = follow(LanguageSetUserName.class);
        ((EditText) userName.findViewById(R.id.username_edit)).setText("Ana Li");
        userName.findViewById(R.id.username_save_btn).performClick();
        // The skill counts as added only when the server's list has three entries.
        waitFor("language added", () -> server.getAccount("ann@example.com").getJSONArray("Languages").length() == 3);
        // The app starts the skills screen anew, so its list is read from the new instance.
        final LanguageSkillActivity updated = follow(LanguageSkillActivity.class);
        final ListView list2 = (ListView) updated.findViewById(R.id.language_skills_listview);
        waitFor("three skills", () -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3);
        assertTrue(texts(list2), texts(list2).contains("Spanish\nFluent"));
        // The added skill is the third row, index 2; its remove button deletes it.
        list2.getChildAt(2).findViewById(R.id.add_language_remove_btn).performClick();
        waitFor("deleted", () -> list2.getAdapter().getCount() == 2);
        assertTrue(!texts(list2).contains("Spanish"));
        // Back from the skills screen starts the account screen again.
        updated.onBackPressed();
        follow(AccountActivity.class);
    }

    @Test
    public void servicesAreShown() throws Exception {
        ServiceSettingActivity services = open(openAccount(), R.id.rel_account_service, ServiceSettingActivity.class);
        final ListView list = (ListView) services.findViewById(R.id.lv_services);
        waitFor("services", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The one service shows its language pair joined by "---" and its state.
        assertTrue(texts(list), texts(list).contains("English---Mandarin\nApproved"));
        // The left image button finishes the screen.
        services.findViewById(R.id.actionbar_lft_image_btn).performClick();
        assertTrue(services.isFinishing());
    }

    @Test
    public void servicesThatCannotBeLoadedOfferAReload() throws Exception {
        AccountActivity account = openAccount();
        // The server ends the app's session, so it refuses the services from now on.
        HttpURLConnection logout = (HttpURLConnection) new URL(server.getApiUrl() + "Provider/Logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Token", settings.getToken());
        assertEquals(200, logout.getResponseCode());
        final ServiceSettingActivity services = open(account, R.id.rel_account_service, ServiceSettingActivity.class);
        waitFor("alert", () -> services.alertDialog != null && services.alertDialog.isVisible());
        View alert = services.alertDialog.getView();
        // The alert's texts in order: title, then the first button "No" and the second "OK".
        assertTrue(texts(alert), texts(alert).contains("Network issue\nNo\nOK"));
        // Counted before the click, so the reload is measured as exactly one more request.
        int loads = serviceLoads();
        alert.findViewById(R.id.alert_second_button).performClick();
        // The retry loads the services once more and, refused again, shows the alert again.
        waitFor("reload", () -> serviceLoads() == loads + 1 && services.alertDialog.isVisible());
        services.alertDialog.getView().findViewById(R.id.alert_first_button).performClick();
        // 100 ms of main looper time lets any delayed post run; the count staying the same shows
        // the first button closes the alert without reloading.
        advance(100);
        assertEquals(loads + 1, serviceLoads());
        assertTrue(!services.alertDialog.isVisible());
    }

    /**
     * Counts logged requests whose path equals "Provider/Service" exactly, so paths that only
     * start with it are not counted.
     */
    private int serviceLoads() throws Exception {
        int n = 0;
        for (int i = 0; i < server.getRequestLog().length(); i++)
            if (server.getRequestLog().getJSONObject(i).getString("Path").equals("Provider/Service")) n++;
        return n;
    }
}
