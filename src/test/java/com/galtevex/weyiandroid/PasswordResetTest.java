/*
 * Walks the forgot-password flow from the start screen: an email is checked, a choice list picks
 * whether the code goes by mail or text message, and the code and a new password are entered.
 * forgotPassword brings each test to the point just after Next, and type fills a field. alert
 * reads the message of the alert screen that each refusal opens. The server's account record
 * confirms whether the password changed.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Forgot password: from the login screen, a code sent by mail or text message sets a new password. */
public class PasswordResetTest extends AppTestBase {

    @Test
    public void resetPasswordWithMailedCode() throws Exception {
        forgotPassword("ann@example.com");
        // The first list item sends the code by mail, and the mailed code is read back from the
        // server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        RequestResetPasswordActivity reset = follow(RequestResetPasswordActivity.class);
        type(reset, R.id.reset_request_verification_code_TextField, server.codeSentTo("ann@example.com"));
        type(reset, R.id.reset_request_new_password_TextField, "newsecret7");
        type(reset, R.id.reset_request_confirm_password_TextField, "newsecret7");
        reset.findViewById(R.id.actionbar_rt_text_btn).performClick();
        follow(LoginActivity.class);
        assertEquals("newsecret7", server.getAccount("ann@example.com").getString("Password"));
    }

    @Test
    public void resetRefusesBadEmailUnknownAccountMismatchAndWrongCode() throws Exception {
        ForgotPasswordActivity forgot = forgotPassword("ann@example");
        // An address with no domain suffix is refused before any choice list appears.
        assertEquals("Please enter a valid email address.", alert());
        type(forgot, R.id.verification_emailTextField, "nobody@example.com");
        forgot.findViewById(R.id.nextBtn).performClick();
        // A well-formed address for no account reaches the choice list, and the refusal comes only
        // after a choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("No account has this email address.", alert());

        type(forgot, R.id.verification_emailTextField, "ann@example.com");
        forgot.findViewById(R.id.nextBtn).performClick();
        // The second item sends the code by text message to the account's phone number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        RequestResetPasswordActivity reset = follow(RequestResetPasswordActivity.class);
        String code = server.codeSentTo("5550000107");
        // The typed code is chosen to differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(reset, R.id.reset_request_verification_code_TextField, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_request_new_password_TextField, "newsecret7");
        type(reset, R.id.reset_request_confirm_password_TextField, "newsecret8");
        reset.findViewById(R.id.actionbar_rt_text_btn).performClick();
        // The passwords are compared before the code, so the mismatch is reported first although
        // the code is also wrong.
        assertEquals("The passwords do not match", alert());
        type(reset, R.id.reset_request_confirm_password_TextField, "newsecret7");
        reset.findViewById(R.id.actionbar_rt_text_btn).performClick();
        assertEquals("The verification code is not correct.", alert());
        // After both refusals the account still has its old password.
        assertEquals("secret107", server.getAccount("ann@example.com").getString("Password"));
    }

    /** From the start screen to the login screen's forgot-password link; types the email and taps Next. */
    private ForgotPasswordActivity forgotPassword(String email) {
        launch();
        follow(StartActivity.class).findViewById(R.id.signinBtn).performClick();
        follow(LoginActivity.class).findViewById(R.id.login_forgot_password_tv).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        type(forgot, R.id.verification_emailTextField, email);
        forgot.findViewById(R.id.nextBtn).performClick();
        return forgot;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private String alert() {
        // Each call follows the newest alert screen and reads its message text.
        return ((TextView) follow(AlertDialogActivity.class).findViewById(R.id.alert_dialog_msg_tv)).getText().toString();
    }
}
