/*
 * Static helper that runs Runnables later on its shared handler's looper thread, either after a
 * fixed 16 ms or after a delay given in milliseconds.
 */
package com.action.hzzq.sporter.view;

import android.os.Handler;
import android.os.Message;

public class UiThreadPoster {
    public static final int DEFAULT_DELAY = 16;

    private static final int MSG_RUN = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * that thread must have a looper.
     */
    private static final Handler handler = new MainHandler();

    /**
     * Only static methods are used; creating an instance always throws.
     */
    private UiThreadPoster() {
        throw new UnsupportedOperationException();
    }

    public static void post(Runnable runnable) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, DEFAULT_DELAY);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, delay);
    }

    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN:
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
        }
    }
}
