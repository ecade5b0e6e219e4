/*
 * Walks the provider's referral features from the main page's settings through the UI. The QR code
 * is decoded back to its link, and referrals are sent by email or text message, including picking
 * a region and the server refusing the input. openSend builds on openReferral. referralsOnServer
 * reads what the server stored for the account, so each test can check it once the sending screen
 * has closed.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class ReferralTest extends AppTestBase {

    /** Main page, settings, recommend: the way a provider gets to the referral page. */
    private ReferralActivity openReferral() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class).findViewById(R.id.actionbar_lft_text_btn).performClick();
        follow(SettingActivity.class).findViewById(R.id.rel_recommend).performClick();
        return follow(ReferralActivity.class);
    }

    /** Send referral, then email or text. */
    private SendReferralActivity openSend(int choice) throws Exception {
        ReferralActivity referral = openReferral();
        referral.findViewById(R.id.referral_send_ref_layout).performClick();
        // The email and text choices only appear after Send referral is tapped.
        assertEquals(View.VISIBLE, referral.findViewById(R.id.referral_choice_layout).getVisibility());
        referral.findViewById(choice).performClick();
        return follow(SendReferralActivity.class);
    }

    private JSONArray referralsOnServer() throws Exception {
        JSONArray list = server.getAccount("ann@example.com").optJSONArray("Referrals");
        // An account without a Referrals list counts as empty, so length checks work before
        // anything has been sent.
        return list != null ? list : new JSONArray();
    }

    private void waitForFinish(final Activity screen) {
        // Sending finishes asynchronously, so the screen's closing is polled for rather than
        // asserted at once.
        waitFor("screen closed", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void qrCodeShowsTheReferralLink() throws Exception {
        ReferralActivity referral = openReferral();
        referral.findViewById(R.id.referral_qrcode_layout).performClick();
        final ReferQRCodeActivity qr = follow(ReferQRCodeActivity.class);
        // Opening the QR screen closes the referral screen.
        assertTrue(referral.isFinishing());
        final ImageButton image = (ImageButton) qr.findViewById(R.id.qrcode_ref_qrcode_ibtn);
        // The code image is filled in after the screen opens, so the test waits for a bitmap
        // drawable.
        waitFor("QR code", new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The account holder's name is shown with the code.
        assertTrue(texts(qr.getWindow().getDecorView()).contains("Ann Lee"));

        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reading the drawn pixels back with ZXing checks the encoded content, not just that some
        // image is present.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(server.getBaseUrl() + "pages/Refer/ANN107?lang=1", link);

        // Tapping the code offers to save it.
        image.performClick();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrcode_ref_choice_layout).getVisibility());
    }

    @Test
    public void referralByEmailIsSentAndCloses() throws Exception {
        SendReferralActivity send = openSend(R.id.referral_email_btn);
        View sendItem = send.findViewById(R.id.actionbar_rt_text_btn);
        // The send item stays disabled until an address is typed.
        assertTrue(!sendItem.isEnabled());
        ((EditText) send.findViewById(R.id.send_referral_email_edittext)).setText("bob@example.com");
        assertTrue(sendItem.isEnabled());
        sendItem.performClick();
        waitForFinish(send);
        assertEquals("bob@example.com", referralsOnServer().getJSONObject(0).getString("Email"));
    }

    @Test
    public void referralByTextGoesToTheNumberInThePickedRegion() throws Exception {
        SendReferralActivity send = openSend(R.id.referral_text_btn);
        View region = send.findViewById(R.id.send_referral_region_btn);
        long now = SystemClock.uptimeMillis();
        // The region button is driven with a down and an up event 50 ms apart rather than with
        // performClick.
        region.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        region.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent pick = startedIntent(SelectRegionActivity.class);
        // The region picker is told that it serves a referral.
        assertTrue(pick.getBooleanExtra("IsReferral", false));
        SelectRegionActivity regions = Robolectric.buildActivity(SelectRegionActivity.class, pick).setup().get();
        final ListView list = (ListView) regions.findViewById(R.id.select_region_listview);
        waitFor("regions", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // Row 1 is picked through performItemClick with position and id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(regions.isFinishing());
        Intent picked = shadowOf(regions).getResultIntent();
        // The picker's result is handed back by hand, together with the original request intent,
        // so the sending screen's result handling runs.
        shadowOf(send).receiveResult(pick, shadowOf(regions).getResultCode(), picked);

        String prefix = picked.getStringExtra("RegionCode");
        // The picked region's code must now be shown as the number prefix.
        assertTrue(texts(send.getWindow().getDecorView()).contains(prefix));
        ((EditText) send.findViewById(R.id.send_referral_phone_edittext)).setText("5551234567");
        send.findViewById(R.id.actionbar_rt_text_btn).performClick();
        waitForFinish(send);
        JSONObject sent = referralsOnServer().getJSONObject(0);
        // The stored referral carries the picked row's region abbreviation and the typed number.
        assertEquals(picked.getStringExtra("RegionAbbreviation"), sent.getString("RegionAbbreviation"));
        assertEquals("5551234567", sent.getString("MobilePhone"));
    }

    /** Sends what was typed; the server refuses it: the error shows and the screen stays. */
    private void assertRefused(SendReferralActivity send, int field, String typed) throws Exception {
        ((EditText) send.findViewById(field)).setText(typed);
        send.findViewById(R.id.actionbar_rt_text_btn).performClick();
        // A refusal surfaces as this generic network error on the alert screen.
        assertEquals("Network error. Please try again.", startedIntent(AlertDialogActivity.class).getStringExtra("1001"));
        assertTrue(!send.isFinishing());
        // Nothing may be stored for the account after a refusal.
        assertEquals(0, referralsOnServer().length());
    }

    @Test
    public void invalidEmailIsRefused() throws Exception {
        // The address has no @ sign.
        assertRefused(openSend(R.id.referral_email_btn), R.id.send_referral_email_edittext, "bob.example.com");
    }

    @Test
    public void textToARegisteredInterpreterIsRefused() throws Exception {
        // The number is one the server refuses as belonging to a registered interpreter.
        assertRefused(openSend(R.id.referral_text_btn), R.id.send_referral_phone_edittext, "5550000106");
    }
}
