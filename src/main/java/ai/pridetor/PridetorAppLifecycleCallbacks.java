/*
 * Turns activity callbacks into app-level OPEN, FOREGROUND, BACKGROUND and CLOSED events sent
 * through TrackAllEvents.trackAppEvent. Every callback shares a count of created-plus-started
 * activities and the inBackground flag. A pause posts a delayed runnable that sets the flag and
 * sends BACKGROUND, and a resume cancels it.
 */
package ai.pridetor;

import ai.pridetor.em.TrackAllEvents;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

class PridetorAppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts true so the first created activity sends OPEN; that activity's first resume then sees
     * false and sends no FOREGROUND.
     */
    public boolean inBackground = true;
    public int startedActivityCount = 0;
    public final Handler handler = new Handler();
    public Runnable backgroundRunnable;

    public PridetorAppLifecycleCallbacks() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Example: at count 0 the first activity sends OPEN, while one created later finds the
        // count above 0 and skips it.
        if (startedActivityCount == 0 && inBackground) {
            inBackground = false;
            TrackAllEvents.trackAppEvent("OPEN");
        }
        startedActivityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Started and created each count once, as stopped and destroyed each take one off, so
        // the count falls to 0 only when the last activity is destroyed.
        startedActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (inBackground) {
            inBackground = false;
            TrackAllEvents.trackAppEvent("FOREGROUND");
        }
        if (backgroundRunnable != null) {
            handler.removeCallbacks(backgroundRunnable);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Reported as background only if no activity resumes within the delay
        backgroundRunnable = () -> {
            inBackground = true;
            TrackAllEvents.trackAppEvent("BACKGROUND");
        };
        handler.postDelayed(backgroundRunnable, 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        // After startup the flag is set only by the delayed runnable, so CLOSED follows a zero
        // count only once BACKGROUND has already been sent.
        if (startedActivityCount == 0 && inBackground) {
            handler.removeCallbacks(backgroundRunnable);
            TrackAllEvents.trackAppEvent("CLOSED");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0 && inBackground) {
            handler.removeCallbacks(backgroundRunnable);
            TrackAllEvents.trackAppEvent("CLOSED");
        }
    }


    /**
     * Stays false for up to 500 ms after the last pause, until the posted runnable has run.
     */
    public boolean isAppInBackground() {
        return inBackground;
    }
}
