/*
 * Checks the crash reporter that creating StartActivity installs as the default uncaught-exception
 * handler. On a crash it should add one fatal "exception" hit, described by the exception's class
 * name, to the app's Tracker and then pass the same throwable to the handler it replaced. Each
 * test first installs its own recording handler as that previous handler, and @After puts back the
 * handler that was there before the test. The second test creates the activity twice and still
 * expects one hit and one hand-on.
 */
package com.galtevex.weyiandroid.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galtevex.weyiandroid.StartActivity;
import com.galtevex.weyiandroid.libs.AnalyticsApplication;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Captured when the test instance is built, so the reporter installed by a test does not stay
     * in place for later tests.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtExceptionGoesToTrackerThenToPreviousHandler() {
        // A one-element array lets the anonymous handler record the throwable it receives.
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        // The screen installs the reporter as it starts, wrapping the handler that was there.
        Robolectric.buildActivity(StartActivity.class).create();
        IllegalStateException crash = new IllegalStateException("boom");

        // Calls the installed handler directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        Tracker tracker = ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getTracker();
        List<Map<String, String>> hits = tracker.getHits();
        // Earlier hits, such as screen views from starting the activity, may be present, so only
        // the newest one is checked.
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals("exception", last.get("&t"));
        assertEquals("1", last.get("&exf"));
        // The description must begin with the exception's class name.
        assertEquals(true, last.get("&exd").startsWith("java.lang.IllegalStateException"));
        assertSame(crash, handedOn[0]);
    }

    @Test
    public void crashIsReportedOnceAfterScreensInstalledSeveralReporters() {
        final int[] handedOn = new int[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0]++;
            }
        });
        Robolectric.buildActivity(StartActivity.class).create();
        Robolectric.buildActivity(StartActivity.class).create();
        Tracker tracker = ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getTracker();
        // Counted after both activities are created, so hits from starting them are not included.
        int before = tracker.getHits().size();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertEquals(before + 1, tracker.getHits().size());
        // One hit and one hand-on mean that creating the activity again must not leave reporters
        // stacked on each other.
        assertEquals(1, handedOn[0]);
    }
}
