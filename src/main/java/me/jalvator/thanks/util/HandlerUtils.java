package me.jalvator.thanks.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that passes its messages to a listener it holds only weakly, so queued
 * (delayed) messages do not keep a fragment or activity alive.
 */
public class HandlerUtils {

    public static class HandlerHolder extends Handler {

        private final WeakReference<OnReceiveMessageListener> mListenerRef;

        public HandlerHolder(OnReceiveMessageListener listener) {
            super(Looper.getMainLooper());
            mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnReceiveMessageListener listener = mListenerRef.get();
            if (listener != null) {
                listener.handlerMessage(msg);
            }
        }
    }

    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }
}
