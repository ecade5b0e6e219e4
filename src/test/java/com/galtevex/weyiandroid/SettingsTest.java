/*
 * Walks the settings screen opened from the main page. It checks that each menu entry opens its
 * screen, that picking a system language relabels the screens and is sent to the account, and that
 * the balance, about, FAQ and legal entries load pages whose URLs end with the expected path and
 * lang query. Screens are reached through open, which clicks a view and lets follow return the
 * activity that click started. The settings controller is kept in a field so a test can pause and
 * resume the menu around a change.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;

/** The settings menu, the system language and the information pages, reached from the main page. */
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings; systemLanguageChangesTheTexts pauses and resumes it so the menu shows
     * its texts again after a language change.
     */
    private ActivityController<SettingActivity> settings;

    /** Signs ann in, launches the app and opens the settings from the main page's left toolbar button. */
    private SettingActivity openSettings() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        // The left text button in the main page's action bar is the way into settings.
        follow(MainPageActivityLite.class).findViewById(R.id.actionbar_lft_text_btn).performClick();
        // The menu is built from the intent the click started, so its extras are kept, and its
        // controller is stored for later lifecycle calls.
        settings = Robolectric.buildActivity(SettingActivity.class, startedIntent(SettingActivity.class)).setup();
        return settings.get();
    }

    /**
     * Clicks the view with the given id on from, then returns the screen activity that follow
     * gives for the click's started intent.
     */
    private <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return follow(screen);
    }

    /**
     * Collects all texts under the window's decor view, so titles outside the content layout are
     * included.
     */
    private static String text(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Reads the URL last loaded into the screen's webView through its Robolectric shadow; the
     * screen must have a view with id webView.
     */
    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        SettingActivity menu = openSettings();
        // The menu labels, in layout order and joined by newlines, include the current language
        // name under Language.
        assertTrue(text(menu), text(menu).contains("Account\nLanguage\nEnglish\nWorking Schedule\nBalance\nRecommend\nFAQ\nAbout\nSign Out"));
        assertTrue(text(open(menu, R.id.rel_account, AccountActivity.class)).contains("ann@example.com"));
        assertTrue(text(open(menu, R.id.rel_general_language, SelectLanguageActivity.class)).contains("Select Language"));
        assertTrue(text(open(menu, R.id.rel_schedule, DefineScheduleActivity.class)).contains("Working Schedule"));
        assertTrue(text(open(menu, R.id.rel_balance, BalanceActivity.class)).contains("Transaction History\nReload Balance"));
        assertTrue(text(open(menu, R.id.rel_recommend, ReferralActivity.class)).contains("Refer a Friend"));
        assertTrue(text(open(menu, R.id.rel_faq, FAQWebViewActivity.class)).contains("FAQ"));
        // Feedback is reached from the About screen, not from the menu.
        AboutActivity about = open(menu, R.id.rel_about, AboutActivity.class);
        assertTrue(text(open(about, R.id.about_feedback_app, FeedbackActivity.class)).contains("Feedback"));
        // Signing out must start the login screen and finish the menu.
        menu.findViewById(R.id.rel_logout).performClick();
        startedIntent(LoginActivity.class);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void systemLanguageChangesTheTexts() throws Exception {
        SettingActivity menu = openSettings();
        final SelectLanguageActivity select = open(menu, R.id.rel_general_language, SelectLanguageActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.select_language_listview);
        // The language list fills in after loading, so the test waits for both system languages
        // before clicking.
        waitFor("system languages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The menu is paused before the pick so that resuming it afterwards shows the new
        // language.
        settings.pause();
        // Row 1 is the second language. Picking it finishes the selection screen and sends
        // SystemLanguageId 2 to the account on the server.
        shadowOf(list).performItemClick(1);
        assertTrue(select.isFinishing());
        waitFor("language sent", () -> "2".equals(server.getAccount("ann@example.com").optString("SystemLanguageId")));
        settings.resume();
        // After resuming, the menu shows the chosen language's own name.
        assertTrue(text(menu), text(menu).contains("简体中文"));
        SelectLanguageActivity again = open(menu, R.id.rel_general_language, SelectLanguageActivity.class);
        assertTrue(text(again), text(again).contains("选择语言"));
        // Back to English, which also leaves the shared Localizer as the other tests expect it.
        final ListView list2 = (ListView) again.findViewById(R.id.select_language_listview);
        waitFor("system languages", () -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
        shadowOf(list2).performItemClick(0);
        // Row 0 switches back. Pausing and resuming the menu makes it show English again, which
        // the last assert checks.
        settings.pause().resume();
        assertTrue(text(menu), text(menu).contains("Language\nEnglish"));
    }

    @Test
    public void balanceOpensHistoryAndPaymentPages() throws Exception {
        BalanceActivity balance = open(openSettings(), R.id.rel_balance, BalanceActivity.class);
        WebViewActivity history = open(balance, R.id.legal_privacy_app, WebViewActivity.class);
        // Both balance pages share the 107 path segment and the lang=1 query. The history page
        // opens from legal_privacy_app and the payment page from legal_terms_app; the legal screen
        // uses the same ids.
        assertTrue(url(history), url(history).endsWith("/pages/TransactionHistory/107?lang=1"));
        assertTrue(text(history).contains("Transaction History"));
        WebViewActivity payment = open(balance, R.id.legal_terms_app, WebViewActivity.class);
        assertTrue(url(payment), url(payment).endsWith("/pages/Payment/107?lang=1"));
        assertTrue(text(payment).contains("Reload Balance"));
        // Pressing the home menu item finishes the web page screen.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndLegalPages() throws Exception {
        AboutActivity about = open(openSettings(), R.id.rel_about, AboutActivity.class);
        // The version line must be followed directly by a newline, so a longer version string
        // would fail.
        assertTrue(text(about), text(about).contains("Version 1.0.0\n"));
        LegalActivity legal = open(about, R.id.about_legal_app, LegalActivity.class);
        WebViewActivity privacy = open(legal, R.id.legal_privacy_app, WebViewActivity.class);
        // The privacy and terms pages carry no id segment, only the lang query.
        assertTrue(url(privacy), url(privacy).endsWith("/pages/Privacy?lang=1"));
        WebViewActivity terms = open(legal, R.id.legal_terms_app, WebViewActivity.class);
        assertTrue(url(terms), url(terms).endsWith("/pages/Terms?lang=1"));
        assertTrue(text(terms), text(terms).contains("Terms"));
    }

    @Test
    public void faqOpensItsPage() throws Exception {
        FAQWebViewActivity faq = open(openSettings(), R.id.rel_faq, FAQWebViewActivity.class);
        assertTrue(url(faq), url(faq).endsWith("/pages/FAQ?lang=1"));
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.isFinishing());
    }

    @Test
    public void redirectToWebsiteOpensTheSiteOrCloses() throws Exception {
        // Nothing in the app starts this screen; it is opened as any other screen would open it.
        RedirectToWebsiteActivity redirect = Robolectric.buildActivity(RedirectToWebsiteActivity.class).setup().get();
        // The question and both button labels must appear in this order.
        assertTrue(text(redirect), text(redirect).contains("This setting is managed on our website. Do you want to open it?\nCancel\nContinue"));
        redirect.findViewById(R.id.redirect_accept_btn).performClick();
        // Continue must start a VIEW intent for the site's provider page.
        Intent view = shadowOf(redirect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.acme.example/provider/"), view.getData());
        // Cancel finishes the screen; a second instance checks that the action bar's left image
        // button also finishes it.
        redirect.findViewById(R.id.redirect_cancel_btn).performClick();
        assertTrue(redirect.isFinishing());
        RedirectToWebsiteActivity other = Robolectric.buildActivity(RedirectToWebsiteActivity.class).setup().get();
        other.findViewById(R.id.actionbar_lft_image_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
