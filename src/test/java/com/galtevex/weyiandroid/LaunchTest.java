package com.galtevex.weyiandroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void signedOutLaunchOpensStartScreen() {
        launch();
        StartActivity start = follow(StartActivity.class);
        assertTrue(texts(start.getWindow().getDecorView()), texts(start.getWindow().getDecorView()).contains("Sign"));
    }

    @Test
    public void signedInRegisteredLaunchOpensMainPage() throws Exception {
        signIn("ann@example.com", "secret107");
        launch();
        follow(MainPageActivityLite.class);
    }
}
