/*
 * Checks the start screen: its three labels, the screen each one opens, and that picking a system
 * language stores its code and id in settings and relabels the start screen once it resumes.
 */
package com.galtevex.weyiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class StartTest extends AppTestBase {

    @Test
    public void startButtonsOpenSignInRegisterAndLanguage() {
        launch();
        StartActivity start = follow(StartActivity.class);
        assertEquals("Sign In\nRegister\nSelect Language\n", texts(start.getWindow().getDecorView()));
        start.findViewById(R.id.signinBtn).performClick();
        startedIntent(LoginActivity.class);
        start.findViewById(R.id.registerBtn).performClick();
        startedIntent(RegistrationActivity.class);
        start.findViewById(R.id.start_selectlanguage_tv).performClick();
        Intent select = startedIntent(SelectLanguageActivity.class);
        // The language screen is told that StartActivity called it and that it picks the system
        // language.
        assertEquals("StartActivity", select.getStringExtra("CallingActivity"));
        assertTrue(select.getBooleanExtra("SystemLanguage", false));
    }

    @Test
    public void pickedSystemLanguageIsStoredAndStartShowsItsTable() {
        launch();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, startedIntent(StartActivity.class)).setup();
        start.get().findViewById(R.id.start_selectlanguage_tv).performClick();
        // The start screen is paused before the pick so that resuming it redraws the labels in the
        // new language.
        start.pause();
        final SelectLanguageActivity select = follow(SelectLanguageActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.select_language_listview);
        waitFor("system languages", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("简体中文", list.getAdapter().getItem(1));
        // Row 1 holds the second language. Clicking it stores code zh-CN and id 2 and finishes the
        // language screen.
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        assertEquals("zh-CN", settings.getSystemLanguageCode());
        assertEquals(2, settings.getSystemLanguageId());
        start.resume();
        // Each label ends with a newline, so exactly three labels are expected.
        assertEquals("登录\n注册\n选择语言\n", texts(start.get().getWindow().getDecorView()));
    }
}
