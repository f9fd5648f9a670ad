/*
 * Runnable that toggles one progress dialog. The first run shows it with indeterminate progress
 * and records this object in the static openDialogs list, which every instance shares. The next
 * run dismisses the dialog and removes the record. Running the same instance twice therefore
 * brackets one busy period.
 */
package dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

/** Shows its progress dialog the first time it runs and dismisses it the next. */
public class BusyDialog implements Runnable {
    public static final List<BusyDialog> openDialogs = new ArrayList<>();
    public final Activity activity;
    public ProgressDialog dialog;
    private final String title;
    private final String message;
    private final boolean cancelable;

    public BusyDialog(Activity activity, String title, String message, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        if (dialog == null) {
            dialog = ProgressDialog.show(activity, title, message, true, cancelable);
            openDialogs.add(this);
        } else {
            dialog.dismiss();
            openDialogs.remove(this);
        }
    }
}
