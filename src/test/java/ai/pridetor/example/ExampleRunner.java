package ai.pridetor.example;

import ai.pridetor.Pridetor;
import ai.pridetor.ServerTestBase;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example app on Robolectric against the server given on the command line (see the
 * README) and prints what came back. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        // configure() asked for a token at start; the events sent below need it.
        ServerTestBase.await(() -> Pridetor.sessionManager.getUserToken() != null);
        String startToken = Pridetor.sessionManager.getUserToken();
        Pridetor.setUID("demo-user");

        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        long t = SystemClock.uptimeMillis();
        activity.get().button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 20, 0));
        activity.get().button.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 40, 20, 0));

        // Sends the queued events and a fingerprint with the location; its token replaces the stored one.
        String returned = Pridetor.getRequestTokenForLogin(12.9716, 77.5946);
        ServerTestBase.await(() -> !startToken.equals(Pridetor.sessionManager.getUserToken()));
        String loginToken = Pridetor.sessionManager.getUserToken();

        JsonObject transaction = new JsonObject();
        transaction.addProperty("amount", 250);
        transaction.addProperty("currency", "INR");
        Pridetor.trackTransactionEvent(transaction);

        // Half a second in the background between pause and stop gives BACKGROUND, then CLOSED.
        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.stop().destroy();
        Pridetor.flush();
        ServerTestBase.await(() -> count("Transaction Response") == 1
                && count("Event Response") == count("Event Request >>"));

        System.out.println("token returned by getRequestTokenForLogin: " + returned);
        System.out.println("token issued for the login fingerprint:    " + loginToken);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pridetor")) {
            if (item.msg.matches("(Token API|Event|Transaction) Response >>.*")) System.out.println(item.msg);
        }
    }

    public static long count(String prefix) {
        return ShadowLog.getLogsForTag("Pridetor").stream().filter(item -> item.msg.startsWith(prefix)).count();
    }
}
