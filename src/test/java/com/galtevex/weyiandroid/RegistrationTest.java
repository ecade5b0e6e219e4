/*
 * Robolectric tests walk an account through each sign-up step: the region and form, the texted
 * code, profile name and photo, language skills, services and promo code. Each test drives screens
 * as a user would, then checks both what a screen shows and the account the test server holds,
 * polling where the app works in the background. Started screens are not opened by themselves
 * here, so helpers take each started intent, build that screen, act on it and feed its result back
 * through receiveResult. Camera and gallery photos come from MediaStoreStandIn, which keeps each
 * image as a temp file behind a numbered URI.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The registration steps, each from where the app's own flow puts the user. */
public class RegistrationTest extends AppTestBase {

    /**
     * Walks sign-up from the start screen: the region picker's answer must put the dial code in
     * the form, and Next must already store the account before any code is texted.
     */
    @Test
    public void registerWithRegionFromStartScreen() throws Exception {
        launch();
        follow(StartActivity.class).findViewById(R.id.registerBtn).performClick();
        RegistrationActivity form = follow(RegistrationActivity.class);
        // tap sends a touch down and up, which reaches a touch listener on the flag button;
        // performClick alone would not.
        tap(form.findViewById(R.id.register_flag_imageButton));
        // The region screen is built from the exact intent the form started, so the result handed
        // back below carries the request the form expects.
        Intent pick = startedIntent(SelectRegionActivity.class);
        SelectRegionActivity regions = open(SelectRegionActivity.class, pick);
        // Waits for four region rows before clicking, since getChildAt(1) is null until the list
        // has laid out rows.
        ListView list = list(regions, R.id.select_region_listview, 4);
        assertTrue(texts(list), texts(list).contains("China"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Clicking the row sets the region screen's result; answer delivers it to the form, which
        // then shows "+86".
        answer(form, pick, regions);
        assertTrue(shown(form), shown(form).contains("+86"));

        type(form, R.id.register_emailTextField, "zoe@example.com");
        type(form, R.id.register_phoneTextField, "13800138000");
        type(form, R.id.register_passwordField, "secret200");
        form.findViewById(R.id.register_nextBtn).performClick();
        ConfirmationDialogActivity confirm = follow(ConfirmationDialogActivity.class);
        // The confirmation joins dial code and number with a space: "+86" and "13800138000" become
        // "+86 13800138000".
        assertTrue(shown(confirm), shown(confirm).contains("+86 13800138000"));
        // The account is on the server as soon as the confirmation opens, holding the picked
        // region's id and status 2, before OK is pressed.
        JSONObject account = server.getAccount("zoe@example.com");
        assertEquals(44, account.getInt("RegionId"));
        assertEquals(2, account.getInt("RegistrationStatusCodeId"));

        // OK asks the server to text the code and opens the code screen.
        confirm.findViewById(R.id.alert_confirm_no_btn).performClick();
        CodeVerificationActivity code = follow(CodeVerificationActivity.class);
        assertTrue(shown(code), shown(code).contains("+86 13800138000"));
        // The code is sent in the background, so the test polls the server until the number has
        // one.
        waitFor("code texted", () -> server.codeSentTo("13800138000") != null);
    }

    /**
     * A signed-in account reopens the form filled from the server; each bad field is refused with
     * its own alert, and only a free address moves on.
     */
    @Test
    public void registrationFormRefusesBadFieldsAndTakenEmail() throws Exception {
        signIn("form@example.com", "secret101");
        launch();
        RegistrationActivity form = follow(RegistrationActivity.class);
        assertEquals("form@example.com", text(form, R.id.register_emailTextField));
        assertEquals("5550000101", text(form, R.id.register_phoneTextField));
        // Next stays invisible until the password field gets text; typing any text shows it.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.register_nextBtn).getVisibility());

        type(form, R.id.register_passwordField, "short");
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_nextBtn).getVisibility());
        form.findViewById(R.id.register_nextBtn).performClick();
        assertEquals("The password must have at least 6 characters", alert());
        // The password is still "short" here, yet the alert is about the email, so the email is
        // checked before the password length.
        type(form, R.id.register_emailTextField, "form@example");
        form.findViewById(R.id.register_nextBtn).performClick();
        assertEquals("Please enter a valid email address", alert());
        type(form, R.id.register_passwordField, "secret201");
        type(form, R.id.register_emailTextField, "ann@example.com");
        form.findViewById(R.id.register_nextBtn).performClick();
        assertEquals("This email address is already registered.", alert());

        // The account's own address is accepted, so Next goes on.
        type(form, R.id.register_emailTextField, "form@example.com");
        form.findViewById(R.id.register_nextBtn).performClick();
        ConfirmationDialogActivity confirm = follow(ConfirmationDialogActivity.class);
        // A ten-digit number with no dial code is shown formatted, 5550000101 as (555) 000-0101,
        // unlike the +86 number above.
        assertTrue(shown(confirm), shown(confirm).contains("(555) 000-0101"));
        assertEquals(2, server.getAccount("form@example.com").getInt("RegistrationStatusCodeId"));
    }

    /**
     * A six-letter top-level domain passes the email check, and the account is then found on the
     * server under the new address.
     */
    @Test
    public void registrationTakesLongTopLevelDomain() throws Exception {
        signIn("form@example.com", "secret101");
        launch();
        RegistrationActivity form = follow(RegistrationActivity.class);
        type(form, R.id.register_passwordField, "secret201");
        type(form, R.id.register_emailTextField, "form@example.travel");
        form.findViewById(R.id.register_nextBtn).performClick();
        follow(ConfirmationDialogActivity.class);
        assertEquals(2, server.getAccount("form@example.travel").getInt("RegistrationStatusCodeId"));
    }

    /**
     * Back asks first: No leaves the form open, Yes finishes it, deletes the account on the server
     * and empties the stored token.
     */
    @Test
    public void cancelRegistrationAfterConfirmation() throws Exception {
        signIn("form@example.com", "secret101");
        launch();
        RegistrationActivity form = follow(RegistrationActivity.class);
        backAndAnswer(form, R.id.alert_confirm_no_btn);
        assertFalse(form.isFinishing());
        backAndAnswer(form, R.id.alert_confirm_yes_btn);
        assertTrue(form.isFinishing());
        follow(StartActivity.class);
        // Removal and the token reset finish after the screen change, so both are polled together.
        waitFor("account removed, token dropped", () -> server.getAccount("form@example.com") == null && settings.getToken().isEmpty());
    }

    /**
     * The code screen shows the account's number; a resend goes out only once the countdown ends,
     * and the right code moves on to the profile with status 3.
     */
    @Test
    public void verifyMobileNumberWithTextedCode() throws Exception {
        signIn("mobile@example.com", "secret102");
        launch();
        CodeVerificationActivity code = follow(CodeVerificationActivity.class);
        assertTrue(shown(code), shown(code).contains("5550000102"));
        // Resending waits for the countdown.
        code.findViewById(R.id.verification_resend_text).performClick();
        assertNull(server.codeSentTo("5550000102"));
        // 61 seconds of clock time pass, after which the second resend tap is no longer refused.
        advance(61000);
        code.findViewById(R.id.verification_resend_text).performClick();
        // The resend's success screen opens before the server has the code, hence the wait below.
        follow(SuccessDialogActivity.class);
        waitFor("code texted", () -> server.codeSentTo("5550000102") != null);

        String right = server.codeSentTo("5550000102");
        // A wrong code that can never equal the texted one: "1111" if the right code is "0000",
        // else "0000".
        type(code, R.id.verification_text, right.equals("0000") ? "1111" : "0000");
        code.findViewById(R.id.verification_next_btn).performClick();
        assertEquals("The verification code is not correct.", alert());
        type(code, R.id.verification_text, right);
        code.findViewById(R.id.verification_next_btn).performClick();
        follow(ProfileActivity.class);
        assertEquals(3, server.getAccount("mobile@example.com").getInt("RegistrationStatusCodeId"));
    }

    /**
     * A name alone is refused; with a camera photo and then a gallery photo, both real JPEGs, Next
     * stores name and image and opens language skills.
     */
    @Test
    public void profileNameWithPhotoFromCameraThenGallery() throws Exception {
        // Registers MediaStoreStandIn under the "media" authority, so MediaStore URIs used by the
        // app and the test resolve to it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // As on a device, bytes that are no image decode to no bitmap (the app's test for "no photo").
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Made before sign-in, so it is the first row the media store holds.
        Uri galleryPhoto = newPhoto();
        signIn("profile@example.com", "secret103");
        launch();
        ProfileActivity profile = follow(ProfileActivity.class);
        type(profile, R.id.profile_name_tf, "Pat Doe");
        profile.findViewById(R.id.profile_next_btn).performClick();
        // The name is set, yet Next is refused until a photo is chosen.
        assertEquals("Please add a profile photo", alert());

        // Dialog item 0 is the camera; pickPhoto checks that the request code equals the item.
        ShadowActivity.IntentForResult camera = pickPhoto(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app's output URI must be a row of MediaStoreStandIn; the JPEG is written to that
        // row's file before the result arrives, as a camera app would.
        writeJpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera result carries no data intent, so the photo exists only in the output file.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult gallery = pickPhoto(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery answer carries the picked photo's URI as its data.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto));

        profile.findViewById(R.id.profile_next_btn).performClick();
        follow(LanguageSkillActivity.class);
        JSONObject account = server.getAccount("profile@example.com");
        assertEquals("Pat Doe", account.getString("Name"));
        assertTrue(account.has("ProfileImage"));
        // The upload request is found by path in the server log, and its JSON body names the file.
        assertEquals("1.jpg", new JSONObject(lastRequest("Provider/ProfileImageBase64").getString("Body")).getString("FileName"));
    }

    /**
     * Back on the profile asks first; No keeps it, Yes finishes it, returns to start and deletes
     * the account.
     */
    @Test
    public void profileBackAsksBeforeCancelling() throws Exception {
        signIn("profile@example.com", "secret103");
        launch();
        ProfileActivity profile = follow(ProfileActivity.class);
        backAndAnswer(profile, R.id.alert_confirm_no_btn);
        assertFalse(profile.isFinishing());
        backAndAnswer(profile, R.id.alert_confirm_yes_btn);
        assertTrue(profile.isFinishing());
        follow(StartActivity.class);
        waitFor("account removed", () -> server.getAccount("profile@example.com") == null);
    }

    @Test
    public void addLanguageSkillsThenGoOnToServices() throws Exception {
        signIn("languages@example.com", "secret104");
        launch();
        LanguageSkillActivity skills = follow(LanguageSkillActivity.class);
        for (int n = 1; n <= 2; n++) {
            skills.findViewById(R.id.ls_add_language_row).performClick();
            // The language list shrinks as languages are added: 6 rows on the first pass, 5 on the
            // second (7 - n).
            ListView languages = list(follow(SelectLanguageActivity.class), R.id.select_language_listview, 7 - n);
            languages.performItemClick(languages.getChildAt(1), 1, 1);
            ListView levels = list(follow(ProficiencyActivity.class), R.id.select_proficiency_listview, 3);
            levels.performItemClick(levels.getChildAt(1), 1, 1);
            LanguageSetUserName name = follow(LanguageSetUserName.class);
            // The name screen is prefilled with the account's name and saved unchanged.
            assertEquals("Lee Chen", text(name, R.id.username_edit));
            name.findViewById(R.id.username_save_btn).performClick();
            skills = follow(LanguageSkillActivity.class);
            // Waits until the skills list has n rows, one per language added so far.
            list(skills, R.id.language_skills_listview, n);
        }
        assertEquals("Mandarin\nFluent\nCantonese\nFluent\n", texts(skills.findViewById(R.id.language_skills_listview)));
        JSONArray held = server.getAccount("languages@example.com").getJSONArray("Languages");
        assertEquals(2, held.length());
        assertEquals(2, held.getJSONObject(0).getInt("ProficiencyCodeId"));
        skills.findViewById(R.id.language_next_btn).performClick();
        follow(ServiceActivity.class);
    }

    /**
     * Removing one of two languages updates the server at once and leaves too few for Next.
     */
    @Test
    public void deleteLanguageSkillLeavesTooFewToGoOn() throws Exception {
        signIn("skills@example.com", "secret105");
        launch();
        LanguageSkillActivity skills = follow(LanguageSkillActivity.class);
        ListView list = list(skills, R.id.language_skills_listview, 2);
        // Removes row 0; Japanese, the other row, is what stays.
        list.getChildAt(0).findViewById(R.id.add_language_remove_btn).performClick();
        list(skills, R.id.language_skills_listview, 1);
        assertEquals("Japanese\nFluent\n", texts(list));
        assertEquals(1, server.getAccount("skills@example.com").getJSONArray("Languages").length());
        skills.findViewById(R.id.language_next_btn).performClick();
        assertEquals("Please add at least two languages", alert());
    }

    /**
     * With a required promo code, the prefilled WELCOME finishes registration: status 999 and the
     * code stored on the account.
     */
    @Test
    public void servicesThenRequiredPromoCodeFinishRegistration() throws Exception {
        signIn("services@example.com", "secret106");
        launch();
        ServiceActivity services = follow(ServiceActivity.class);
        ListView list = list(services, R.id.lv_services, 1);
        assertEquals("English---Spanish\nPending review\n", texts(list));
        services.findViewById(R.id.next_service_btn).performClick();
        PromoActivity promo = follow(PromoActivity.class);
        assertEquals("WELCOME", text(promo, R.id.promo_edit_text));
        promo.findViewById(R.id.finish_button).performClick();
        // The bonus note is an in-screen dialog fragment, not an activity, so it is found through
        // dialog.
        View notice = dialog(promo, "Welcome bonus");
        notice.findViewById(R.id.alert_first_button).performClick();
        follow(MainPageActivityLite.class);
        // The promo screen is finishing once the main page is open.
        assertTrue(promo.isFinishing());
        JSONObject account = server.getAccount("services@example.com");
        assertEquals("WELCOME", account.getString("PromoCodeUsed"));
        assertEquals(999, account.getInt("RegistrationStatusCodeId"));
    }

    /**
     * An unknown code gives an in-screen error; dismissing it keeps the promo screen open and
     * stores no code.
     */
    @Test
    public void wrongPromoCodeOffersRetry() throws Exception {
        signIn("services@example.com", "secret106");
        launch();
        follow(ServiceActivity.class).findViewById(R.id.next_service_btn).performClick();
        PromoActivity promo = follow(PromoActivity.class);
        type(promo, R.id.promo_edit_text, "NOSUCH");
        promo.findViewById(R.id.finish_button).performClick();
        dialog(promo, "This promo code is not valid.").findViewById(R.id.alert_first_button).performClick();
        assertFalse(server.getAccount("services@example.com").has("PromoCodeUsed"));
        assertFalse(promo.isFinishing());
    }

    /**
     * For an account without a required code, Next on services offers the code in a dialog whose
     * first button goes straight to the main page and still completes registration.
     */
    @Test
    public void promoCodeNotRequiredCanBeDeclined() throws Exception {
        signIn("skills@example.com", "secret105");
        launch();
        LanguageSkillActivity skills = follow(LanguageSkillActivity.class);
        list(skills, R.id.language_skills_listview, 2);
        skills.findViewById(R.id.language_next_btn).performClick();
        ServiceActivity services = follow(ServiceActivity.class);
        list(services, R.id.lv_services, 1);
        services.findViewById(R.id.next_service_btn).performClick();
        dialog(services, "promo code").findViewById(R.id.alert_first_button).performClick();
        follow(MainPageActivityLite.class);
        assertEquals(999, server.getAccount("skills@example.com").getInt("RegistrationStatusCodeId"));
    }

    /*** What a person does, and what Android does for the app. */

    static void tap(View view) {
        // Down then up at (0,0) with time and meta state 0, the same pair of events a finger tap
        // sends.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * setText replaces the field's whole content, so each call overwrites earlier text and fires
     * the field's text watchers.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String text(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    /**
     * The texts of every view in the screen's window as one string, used both for contains checks
     * and as the failure message.
     */
    static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives create, start and resume, so the screen is built and showing when returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void answer(Activity caller, Intent request, Activity finished) {
        // Result code and data come from the finished screen's shadow, which holds what it set
        // with setResult; the request intent must be the one the caller started so its request
        // code matches.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Presses back on the screen and answers the confirmation it asks for with the given button. */
    void backAndAnswer(Activity screen, int button) {
        // onBackPressed must start a ConfirmationDialogActivity, which startedIntent takes; the
        // test opens it from that intent, clicks, and hands its result back to the screen.
        screen.onBackPressed();
        Intent ask = startedIntent(ConfirmationDialogActivity.class);
        ConfirmationDialogActivity dialog = open(ConfirmationDialogActivity.class, ask);
        dialog.findViewById(button).performClick();
        answer(screen, ask, dialog);
    }

    /** The message of the alert screen the app opens next. */
    String alert() {
        // Reads the message view of the next alert screen the app started.
        AlertDialogActivity alert = follow(AlertDialogActivity.class);
        return ((android.widget.TextView) alert.findViewById(R.id.alert_dialog_msg_tv)).getText().toString();
    }

    /** The in-screen dialog the app shows, once it shows the given text. */
    View dialog(final FragmentActivity screen, final String text) {
        // A one-slot array lets the polling lambda hand the view out, since a lambda cannot assign
        // a local.
        final View[] shown = new View[1];
        waitFor("dialog with " + text, () -> {
            // Looked up by the tag "Alert Dialog" on each poll; the view is null until the
            // fragment has created it.
            Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("Alert Dialog");
            shown[0] = dialog != null ? dialog.getView() : null;
            return shown[0] != null && texts(shown[0]).contains(text);
        });
        return shown[0];
    }

    ListView list(Activity screen, int id, final int rows) {
        final ListView list = (ListView) screen.findViewById(id);
        // Needs the exact row count and at least one laid-out child, so callers can use getChildAt
        // at once.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0);
        return list;
    }

    JSONObject lastRequest(String path) throws Exception {
        JSONArray log = server.getRequestLog();
        // Walks the log from the end, so the newest request whose path contains the text wins;
        // none raises AssertionError.
        for (int i = log.length() - 1; i >= 0; i--)
            if (log.getJSONObject(i).getString("Path").contains(path)) return log.getJSONObject(i);
        throw new AssertionError("no request " + path);
    }

    /** Taps the avatar and the dialog's item (0 camera, 1 gallery); returns what the app started. */
    static ShadowActivity.IntentForResult pickPhoto(Activity profile, int item) {
        tap(profile.findViewById(R.id.profile_avatar_btn));
        // The chooser is the latest AlertDialog; clicking item 0 or 1 starts the camera or gallery
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(item, started.requestCode);
        return started;
    }

    /** A photo in the device's media store, as the camera app leaves one. */
    static Uri newPhoto() throws Exception {
        // Inserting into EXTERNAL_CONTENT_URI goes to MediaStoreStandIn, which hands back a
        // numbered item URI backed by a new file.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writeJpeg(uri);
        return uri;
    }

    static void writeJpeg(Uri uri) throws IOException {
        // The row's column 0 is the _data path; a 40x30 RGB image is written there as JPEG.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        row.moveToFirst();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(row.getString(0)));
        row.close();
    }

    /** The device's media store: each image a file, its path in the _data column. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Maps each item URI string to its temp file; insert, query and delete all work on this
         * map.
         */
        private final Map<String, File> files = new HashMap<String, File>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            try {
                // Ids count from the number of files held: the first insert gets .../1, the second
                // .../2.
                Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
                final File file = File.createTempFile("IMG_", ".jpg");
                // The temp file is removed when the JVM exits.
                file.deleteOnExit();
                files.put(item.toString(), file);
                // The supplier makes openInputStream on the item URI read the file; a file that
                // cannot be opened gives a null stream.
                shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item, () -> {
                    try {
                        return new FileInputStream(file);
                    } catch (IOException e) {
                        return null;
                    }
                });
                return item;
            } catch (IOException e) {
                // A createTempFile failure surfaces unchecked, since insert cannot throw
                // IOException.
                throw new IllegalStateException(e);
            }
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _data column comes back, whatever projection is asked; an unknown URI gives
            // an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri.toString())) cursor.addRow(new Object[]{files.get(uri.toString()).getPath()});
            return cursor;
        }

        public int delete(Uri uri, String selection, String[] args) {
            File file = files.remove(uri.toString());
            // Returns 1 only when the URI was known and its file was deleted.
            return file != null && file.delete() ? 1 : 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows.
            return 0;
        }

        public String getType(Uri uri) {
            // Every URI reports image/jpeg.
            return "image/jpeg";
        }
    }
}
