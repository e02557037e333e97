/*
 * Stores the phone call state in SessionManager's shared preferences under call_status, as the
 * decimal string of the TelephonyManager state code. register creates a callback and attaches it
 * on the main executor, and unregister detaches it. Below API 31 (Android S) both do nothing and
 * no state is recorded.
 */
package ai.pridetor;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

public class PridetorCallStateListener {
    public final Context context;
    public final TelephonyManager telephonyManager;
    public CallStateCallback callStateCallback;

    public PridetorCallStateListener(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void register() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateCallback = new CallStateCallback();
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callStateCallback);
        }
    }

    public void unregister() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The null check covers unregister being called before register.
            if (callStateCallback != null) telephonyManager.unregisterTelephonyCallback(callStateCallback);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    public class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        public final PridetorCallStateListener listener;

        public CallStateCallback() {
            super();
            this.listener = PridetorCallStateListener.this;
        }

        @Override
        public void onCallStateChanged(int state) {
            // commit writes synchronously on the main executor's thread, so each state change is
            // on disk before the callback returns.
            SessionManager.getInstance(context).preferences.edit().putString("call_status", String.valueOf(state)).commit();
        }
    }
}
