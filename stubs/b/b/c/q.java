// Stand-in for the support library's action bar (shrunk to b.b.c.q): it shows or hides the window's
// platform action bar.
package b.b.c;

import android.app.ActionBar;
import android.app.Activity;

public class q {
    /** True once the app has hidden the bar. */
    public boolean q;
    private final Activity activity;

    public q(Activity activity) {
        this.activity = activity;
    }

    /** Shows (true) or hides (false) the window's action bar. */
    public void g(boolean show) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            if (show) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    /** Hides the bar. */
    public void e() {
        if (!q) {
            q = true;
            g(false);
        }
    }
}
