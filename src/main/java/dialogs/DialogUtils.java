/*
 * Builds alert dialogs for an activity and keeps each shown dialog in a static list, so that
 * dismissAll can close all of them at once. The positive button starts the given intent. With
 * finishOnClose, any dismissal also finishes the activity, including a dismissal by dismissAll.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class DialogUtils {
    private static final List<AlertDialog> shown = new ArrayList<>();

    /** A message with one button that starts the intent; finishOnClose ends the activity with it. */
    public static void showDialog(Activity activity, String title, String message, boolean cancelable,
                                  boolean finishOnClose, String button, Intent intent) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(button, (d, which) -> activity.startActivity(intent))
            .create();
        if (finishOnClose) {
            dialog.setOnDismissListener(d -> activity.finish());
        }
        dialog.show();
        shown.add(dialog);
    }

    public static void dismissAll() {
        for (AlertDialog dialog : shown) {
            dialog.dismiss();
        }
        // Clearing after the loop drops the references to the dismissed dialogs and to their
        // activities.
        shown.clear();
    }
}
