/*
 * Lets the user pick which installed app LauncherSettings stores as the launcher package. onCreate
 * wires the save and cancel buttons and the spinner, then starts loadAppsTask. That task lists and
 * sorts non-system apps off the main thread, and on completion it fills the spinner, preselects
 * the stored package and reveals the settings layout. Spinner selections update selectedPackage,
 * the state shared by the task and the selection listener. Leaving the screen, by pause or by
 * back, ends it.
 */
package com.dramerix.lm.customlauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.common.core.apps.AppEntry;
import app.common.core.apps.AppListAdapter;
import app.common.core.apps.LauncherSettings;

import com.dramerix.lm.R;
import com.dramerix.lm.main.MainActivity;
import com.dramerix.lm.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomLauncherHandler extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public Spinner appSpinner;
    public AppListAdapter appAdapter;
    public Button cancelButton;
    public Button saveButton;
    /**
     * Package name of the current spinner choice: first read from the stored setting in
     * onPostExecute, then replaced on each in-range selection.
     */
    public String selectedPackage;
    public LinearLayout settingsLayout;

    /**
     * One task exists per activity instance, and an AsyncTask can be executed only once, so
     * onCreate runs it a single time.
     */
    @SuppressLint("StaticFieldLeak")
    public final AsyncTask<Void, Void, List<AppEntry>> loadAppsTask = new AsyncTask<Void, Void, List<AppEntry>>() {
        @Override
        public List<AppEntry> doInBackground(Void... params) {
            Context applicationContext = CustomLauncherHandler.this.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();
            // Flag 0 requests all installed applications; sorting by display label fixes the
            // spinner order before system apps are filtered out.
            List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
            Collections.sort(installedApplications, new ApplicationInfo.DisplayNameComparator(pm));

            List<AppEntry> appEntries = new ArrayList<>();
            for (ApplicationInfo info : installedApplications) {
                AppEntry entry = new AppEntry(applicationContext, info);
                // System apps are left out of the list.
                boolean isSystem = (entry.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                if (!isSystem) {
                    appEntries.add(entry);
                }
            }
            return appEntries;
        }

        @Override
        public void onPostExecute(List<AppEntry> appEntries) {
            CustomLauncherHandler.this.appAdapter = new AppListAdapter(CustomLauncherHandler.this.getApplicationContext(), appEntries);
            CustomLauncherHandler.this.appSpinner.setAdapter(CustomLauncherHandler.this.appAdapter);
            CustomLauncherHandler.this.selectedPackage = LauncherSettings.getLauncherPackage(CustomLauncherHandler.this.getApplicationContext());
            // indexOfPackage gives -1 when no entry matches, which selects the fallback branch
            // below.
            int selectedApp = CustomLauncherHandler.this.appAdapter.indexOfPackage(CustomLauncherHandler.this.selectedPackage);
            // A stored package missing from the list, for example one filtered out or uninstalled,
            // is replaced by "com.dramerix.lm", and that fallback is saved at once.
            if (selectedApp == -1) {
                CustomLauncherHandler.this.appSpinner.setSelection(CustomLauncherHandler.this.appAdapter.indexOfPackage("com.dramerix.lm"));
                LauncherSettings.setLauncherPackage(CustomLauncherHandler.this.getApplicationContext(), "com.dramerix.lm");
            } else {
                CustomLauncherHandler.this.appSpinner.setSelection(selectedApp);
            }
            // The settings layout is shown only once the list has loaded.
            CustomLauncherHandler.this.settingsLayout.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_settings);
        this.saveButton = findViewById(R.id.saveButton);
        this.cancelButton = findViewById(R.id.cancelButton);
        this.saveButton.setOnClickListener(new app.common.core.listeners.SaveClickListener(this));
        this.cancelButton.setOnClickListener(new app.common.core.listeners.CancelClickListener(this));
        this.appSpinner = findViewById(R.id.sp_apps);
        this.appSpinner.setOnItemSelectedListener(this);
        // onPostExecute is posted to the main thread, so it cannot run before this method returns
        // and settingsLayout below has been assigned.
        this.loadAppsTask.execute();
        this.settingsLayout = findViewById(R.id.ll_settings);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AppListAdapter adapter = this.appAdapter;
        AppEntry entryAt;
        // Positions outside the adapter's list leave selectedPackage unchanged, and nothing is
        // stored here.
        if (position >= 0 && position < adapter.apps.size()) {
            entryAt = adapter.apps.get(position);
        } else {
            entryAt = null;
        }
        if (entryAt != null) {
            this.selectedPackage = entryAt.appInfo.packageName;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing the selection resets the stored package to "com.dramerix.lm".
        LauncherSettings.setLauncherPackage(this, "com.dramerix.lm");
    }

    @Override
    public void onPause() {
        // Pausing finishes this activity and those below it in the same task, so the screen is not
        // kept once the user leaves it.
        finishAffinity();
        finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        invalidateOptionsMenu();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; back opens MainActivity with
        // FLAG_ACTIVITY_NEW_TASK and then calls ActivityUtils.release.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityUtils.release();
    }
}
