/*
 * Writes a one-entry translation table to app-private storage, loads it into the shared Localizer
 * under "zh", and checks a lookup, the fallback for a missing key and the switch back to "en".
 * Text with no entry comes back unchanged, and under "en" the key itself is returned.
 */
package com.galtevex.weyiandroid.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {

    @Test
    public void loadedTableTranslatesAndUnknownTextFallsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileOutputStream out = context.openFileOutput("zh.json", Context.MODE_PRIVATE);
        out.write("{\"Sign in\":\"\u767b\u5f55\"}".getBytes("UTF-8"));
        out.close();
        Localizer localizer = Localizer.getInstance();
        localizer.setLanguage("zh");
        // Changing the language marks the table as needing a reload until loadLanguageFile runs.
        assertEquals(true, localizer.needsReload());

        localizer.loadLanguageFile(context, "zh.json");

        assertEquals("\u767b\u5f55", localizer.localize("Sign in"));
        assertEquals("Register", localizer.localize("Register"));
        localizer.setLanguage("en");
        assertEquals("Sign in", localizer.localize("Sign in"));
    }
}
