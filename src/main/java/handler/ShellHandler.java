package handler;

import android.os.Handler;
import android.os.Looper;

/** Posts shell callbacks to the main thread. */
public class ShellHandler extends Handler {
    public ShellHandler() {
        super(Looper.getMainLooper());
    }
}
