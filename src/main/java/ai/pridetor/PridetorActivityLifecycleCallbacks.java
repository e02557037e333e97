/*
 * Forwards every activity lifecycle callback to TrackAllEvents.logScreenEvent, passing the
 * activity and a fixed label that names the stage. No state is kept here, so each screen
 * transition is logged as it happens, once an instance is registered with the Application.
 */
package ai.pridetor;

import ai.pridetor.em.TrackAllEvents;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

class PridetorActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public PridetorActivityLifecycleCallbacks() {
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        TrackAllEvents.logScreenEvent(activity, "Activity Created");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        TrackAllEvents.logScreenEvent(activity, "Activity Started");
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        TrackAllEvents.logScreenEvent(activity, "Activity Resumed");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        TrackAllEvents.logScreenEvent(activity, "Activity Paused");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        TrackAllEvents.logScreenEvent(activity, "Activity Stopped");
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        TrackAllEvents.logScreenEvent(activity, "Save Instance State");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        TrackAllEvents.logScreenEvent(activity, "Activity Destroyed");
    }
}
