/*
 * Broadcast receiver that ignores the intent's content and only notifies the optional Listener;
 * with no listener set, each broadcast is dropped.
 */
package com.valnelin.inapppurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onBroadcastReceived();
        }
    }

    public interface Listener {
        void onBroadcastReceived();
    }

    private Listener mListener;
}
