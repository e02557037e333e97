/*
 * Hooks one FragmentLifecycleCallbacks onto an activity's support FragmentManager and logs each
 * fragment lifecycle stage through TrackAllEvents.logScreenEvent, passing the fragment and a fixed
 * label. Each override calls the base implementation first and then logs. The true argument makes
 * the callbacks recursive, so fragments nested in child fragment managers are logged as well as
 * the activity's direct fragments.
 */
package ai.pridetor;

import ai.pridetor.em.TrackAllEvents;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class PridetorFragmentLifecycleCallbacks {

    /**
     * Each call registers a fresh anonymous callback and keeps no reference for unregistering it.
     * Calling this twice for the same activity therefore logs every fragment event twice.
     */
    public static void trackFragmentChange(AppCompatActivity activity) {
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentAttached(fm, f, context);
                TrackAllEvents.logScreenEvent(f, "Fragment Attached");
            }

            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                // savedInstanceState is non-null when the fragment is being recreated, but both
                // cases log the same label.
                TrackAllEvents.logScreenEvent(f, "Fragment Created");
            }

            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                // Fires only after the fragment's onCreateView returns a view, so a fragment with
                // no view skips this event and the view-destroyed event.
                TrackAllEvents.logScreenEvent(f, "Fragment View Created");
            }

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStarted(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Started");
            }

            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentResumed(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Resumed");
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentPaused(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Paused");
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStopped(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Stopped");
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
                TrackAllEvents.logScreenEvent(f, "Fragment Save Instance State");
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                // View destruction is logged apart from fragment destruction because a fragment on
                // the back stack can lose its view while it stays created.
                TrackAllEvents.logScreenEvent(f, "Fragment View Destroyed");
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDestroyed(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Destroyed");
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDetached(fm, f);
                TrackAllEvents.logScreenEvent(f, "Fragment Detached");
            }
        }, true);
    }
}
