// Stand-in for the support library's activity base (the app's shrunk AppCompatActivity): a plain
// platform Activity whose x() hands out the action-bar stand-in b.b.c.q.
package b.b.c;

import android.app.Activity;

public class e extends Activity {
    private q actionBar;

    public q x() {
        if (actionBar == null) {
            actionBar = new q(this);
        }
        return actionBar;
    }
}
