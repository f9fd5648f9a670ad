package app.common.core.apps;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Spinner adapter over the app list. */
public class AppListAdapter extends ArrayAdapter<AppEntry> {
    public final List<AppEntry> apps;

    public AppListAdapter(Context context, List<AppEntry> apps) {
        super(context, android.R.layout.simple_spinner_item, apps);
        this.apps = apps;
    }

    /** The position of the app with this package, or -1. */
    public int indexOfPackage(String packageName) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).appInfo.packageName.equals(packageName)) {
                return i;
            }
        }
        return -1;
    }
}
