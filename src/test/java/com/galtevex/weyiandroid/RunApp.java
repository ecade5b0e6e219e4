package com.galtevex.weyiandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galtevex.weyiandroid.provider.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the program (mvn -B -ntp test -Prun): starts the stand-in server, launches the manifest's
 * launcher activity, lets the app open screen after screen until it stays on one, then prints that
 * screen's activity and visible texts and writes it to target/<Activity>.png. With -Demail and
 * -Dpassword the run taps Sign In on the start screen and signs in through LoginActivity.
 * Left out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = runOn(main);
        String email = System.getProperty("email", "");
        if (email.length() > 0 && screen instanceof StartActivity) {
            screen.findViewById(R.id.signinBtn).performClick();
            Activity login = runOn(null);
            ((EditText) login.findViewById(R.id.login_email_edittext)).setText(email);
            ((EditText) login.findViewById(R.id.login_password_edittext)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.login_signin_btn).performClick();
            screen = runOn(null);
        }
        View decor = screen.getWindow().getDecorView();
        System.out.println("=== Screen: " + screen.getClass().getName() + "\n" + texts(decor) + "===");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", screen.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("=== Picture: " + png.getAbsolutePath());
    }

    private ActivityController<? extends Activity> shown;

    /**
     * Starts the given intent (or waits for the app to start one), then, as Android would, shows each
     * screen the app starts, pausing the one before and destroying it once finished, until none
     * follows for two seconds; returns the screen shown last.
     */
    private Activity runOn(Intent next) throws Exception {
        long quietUntil = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (shown != null) {
                    shown.pause().stop();
                    if (shown.get().isFinishing()) shown.destroy();
                }
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(screen, next).setup();
                quietUntil = System.currentTimeMillis() + 2000;
            }
            next = null;
            Thread.sleep(20);
        }
        return shown.get();
    }
}
