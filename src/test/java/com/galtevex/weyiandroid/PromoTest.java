/*
 * Drives the promo-code step at the end of registration through the UI, checking both the dialogs
 * the promo screen raises and what the server then holds for the account. Each test starts from
 * openPromo. The dialog helper waits for the screen's next alert fragment, so the dialogs are read
 * in the order the screen shows them.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class PromoTest extends AppTestBase {

    /** services@ is at the last registration step; Next asks the server whether a promo code is needed. */
    private PromoActivity openPromo() throws Exception {
        signIn("services@example.com", "secret106");
        launch();
        follow(ServiceActivity.class).findViewById(R.id.next_service_btn).performClick();
        // Pressing Next on the service screen is what leads here, so the promo screen is followed
        // only after that click.
        return follow(PromoActivity.class);
    }

    /** The dialog the screen shows next, after the given one. */
    private View dialog(final PromoActivity promo, final View before) {
        // A one-element array lets the anonymous Callable hand back the fragment it found, since
        // it can only capture final locals.
        final Fragment[] shown = new Fragment[1];
        waitFor("dialog", new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = promo.getSupportFragmentManager().findFragmentByTag("Alert Dialog");
                // The comparison with before matters because the earlier dialog can still be
                // attached under the same tag. Passing null accepts any dialog that already has a
                // view.
                return shown[0] != null && shown[0].getView() != null && shown[0].getView() != before;
            }
        });
        return shown[0].getView();
    }

    @Test
    public void requiredCodeIsPostedAndRegistrationCompletes() throws Exception {
        PromoActivity promo = openPromo();
        // The field arrives filled with WELCOME, so pressing Finish without typing submits that
        // code.
        assertEquals("WELCOME", ((EditText) promo.findViewById(R.id.promo_edit_text)).getText().toString());

        promo.findViewById(R.id.finish_button).performClick();
        View notice = dialog(promo, null);
        assertTrue(texts(notice).contains("Welcome bonus: your first ten sessions are free of service fees."));
        notice.findViewById(R.id.alert_first_button).performClick();

        follow(MainPageActivityLite.class);
        assertTrue(promo.isFinishing());
        // Both values are expected only after the notice's first button has been pressed.
        assertEquals(999, server.getAccount("services@example.com").getInt("RegistrationStatusCodeId"));
        assertEquals("WELCOME", server.getAccount("services@example.com").getString("PromoCodeUsed"));
    }

    @Test
    public void unknownCodeShowsTheServersWordAndCanBeRetriedOrCancelled() throws Exception {
        PromoActivity promo = openPromo();
        EditText field = (EditText) promo.findViewById(R.id.promo_edit_text);
        field.setText("NOPE");
        promo.findViewById(R.id.finish_button).performClick();
        View refused = dialog(promo, null);
        assertTrue(texts(refused).contains("This promo code is not valid."));

        // Retry with the right code: the answer's content is shown.
        field.setText("welcome");
        // On the refusal dialog, the second button submits whatever the field holds now.
        refused.findViewById(R.id.alert_second_button).performClick();
        View notice = dialog(promo, refused);
        assertTrue(texts(notice).contains("Welcome bonus"));
        // The notice is shown but not yet acknowledged, so the status is still 6 rather than the
        // 999 of the first test.
        assertEquals(6, server.getAccount("services@example.com").getInt("RegistrationStatusCodeId"));

        // Cancel asks first, then ends the registration and goes back to the start.
        promo.findViewById(R.id.actionbar_lft_text_btn).performClick();
        View confirm = dialog(promo, notice);
        assertTrue(texts(confirm).contains("Do you want to cancel the registration?"));
        // On the confirmation dialog, the second button is the one that confirms cancelling.
        confirm.findViewById(R.id.alert_second_button).performClick();
        follow(StartActivity.class);
        assertTrue(promo.isFinishing());
    }
}
