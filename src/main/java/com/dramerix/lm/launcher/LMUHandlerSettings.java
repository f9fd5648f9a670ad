/*
 * Provides a settings screen for choosing which installed app package is stored through
 * LauncherSettings as the launcher handler, and shows whether the LaunchActivity component is
 * enabled. onCreate wires the three buttons to SettingsButtonListener with action codes 0, 1 and 2
 * and starts a background scan of installed apps. When the scan finishes, setupAppList fills the
 * spinner and selects the stored package. Spinner callbacks then keep selectedPackage in step with
 * the user's choice. The screen finishes itself on pause, so each visit builds it again.
 */
package com.dramerix.lm.launcher;

import android.annotation.SuppressLint;
import android.content.ComponentName;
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
import android.widget.Spinner;

import com.dramerix.lm.R;
import com.dramerix.lm.customlauncher.LaunchActivity;
import com.dramerix.lm.main.MainActivity;
import com.dramerix.lm.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.common.core.apps.AppEntry;
import app.common.core.apps.AppListAdapter;
import app.common.core.apps.LauncherSettings;
import listeners.SettingsButtonListener;

public class LMUHandlerSettings extends AppCompatActivity
  implements AdapterView.OnItemSelectedListener
{
  public static final int DEFAULT_FLAG = 0;
  public Spinner appSpinner;
  public AppListAdapter appAdapter;
  public Button cancelButton;
  public Button saveButton;
  public String selectedPackage;
  public Button statusButton;
  /**
   * Created once per activity instance, and an AsyncTask may only be executed once, so onCreate is
   * the only place that starts it; its inner class holds a reference to the activity while it
   * runs.
   */
  @SuppressLint("StaticFieldLeak")
  public final AsyncTask<Void, Void, List<AppEntry>> loadAppsTask = new AsyncTask<Void, Void, List<AppEntry>>()
  {
    public List<AppEntry> doInBackground(Void... params)
    {
      Context context = LMUHandlerSettings.this.getApplicationContext();
      PackageManager packageManager = context.getPackageManager();
      List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
      // Sorting happens before filtering, so the kept entries are already in display-name order
      // for the spinner.
      Collections.sort(installedApplications, new ApplicationInfo.DisplayNameComparator(packageManager));
      List<AppEntry> apps = new ArrayList<>();
      for (ApplicationInfo info : installedApplications)
      {
        // For example, an app whose flags are 0 is kept, while one whose flags include FLAG_SYSTEM
        // (1) masks to FLAG_SYSTEM and is dropped.
        AppEntry entry = new AppEntry(context, info);
        // only apps that are not part of the system image
        if ((entry.appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
          apps.add(entry);
      }
      return apps;
    }

    public void onPostExecute(List<AppEntry> apps)
    {
      try
      {
        LMUHandlerSettings.setupAppList(LMUHandlerSettings.this, apps);
      }
      catch (Exception ignored)
      {
        // the activity may already be gone when loading finishes
      }
    }
  };

  /**
   * If the stored handler package is not in the list (position -1), "com.dramerix.lm" is selected and
   * written back as the handler. The placeholder text is hidden only after the spinner has its
   * adapter.
   */
  public static void setupAppList(LMUHandlerSettings settings, List<AppEntry> apps)
  {
    settings.appAdapter = new AppListAdapter(settings.getApplicationContext(), apps);
    settings.appSpinner.setAdapter(settings.appAdapter);
    // selectedPackage starts as the stored value; the setSelection calls below later trigger
    // onItemSelected, which replaces it with the package at the chosen position.
    settings.selectedPackage = LauncherSettings.getLauncherPackage(settings.getApplicationContext());
    int position = settings.appAdapter.indexOfPackage(settings.selectedPackage);
    if (position == -1)
    {
      settings.appSpinner.setSelection(settings.appAdapter.indexOfPackage("com.dramerix.lm"));
      LauncherSettings.setLauncherPackage(settings.getApplicationContext(), "com.dramerix.lm");
    }
    else
    {
      settings.appSpinner.setSelection(position);
    }
    settings.findViewById(R.id.settings_placeholder_text).setVisibility(View.GONE);
  }

  public void onBackPressed()
  {
    // Back opens MainActivity in a new task instead of calling super, so back alone does not
    // finish this activity; onPause does that.
    startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    ActivityUtils.release();
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    AppListAdapter adapter = this.appAdapter;
    AppEntry entry;
    // A position outside the adapter's list leaves selectedPackage unchanged instead of throwing.
    if ((position >= 0) && (position < adapter.apps.size()))
      entry = adapter.apps.get(position);
    else
      entry = null;
    if (entry != null)
      this.selectedPackage = entry.appInfo.packageName;
  }

  public void onResume()
  {
    // The enable label is set first and replaced only when the component is explicitly enabled, so
    // every other state shows "Enable".
    this.statusButton.setText("Enable LM Handler");
    if (isHandlerEnabled())
      this.statusButton.setText("Disable LM Handler");
    invalidateOptionsMenu();
    super.onResume();
  }

  public final boolean isHandlerEnabled()
  {
    // Only an explicit ENABLED state counts: a component never changed at runtime reports
    // COMPONENT_ENABLED_STATE_DEFAULT and is treated as disabled here, whatever the manifest says.
    return getPackageManager().getComponentEnabledSetting(new ComponentName(this, LaunchActivity.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Objects.requireNonNull(getSupportActionBar()).hide();
    setContentView(R.layout.activity_lmu_settings);
    this.saveButton = findViewById(R.id.saveButton);
    this.cancelButton = findViewById(R.id.cancelButton);
    this.statusButton = findViewById(R.id.lmu_status_cb);
    // The integer tells the shared listener class which button was pressed: 0 save, 1 cancel, 2
    // status.
    this.saveButton.setOnClickListener(new SettingsButtonListener(this, 0));
    this.cancelButton.setOnClickListener(new SettingsButtonListener(this, 1));
    this.statusButton.setOnClickListener(new SettingsButtonListener(this, 2));
    this.appSpinner = findViewById(R.id.sp_apps);
    this.appSpinner.setOnItemSelectedListener(this);
    // The spinner and its listener must be set before the task runs, because onPostExecute uses
    // appSpinner.
    this.loadAppsTask.execute();
  }

  /**
   * Clearing the selection resets the stored handler to "com.dramerix.lm".
   */
  public void onNothingSelected(AdapterView<?> parent)
  {
    LauncherSettings.setLauncherPackage(this, "com.dramerix.lm");
  }

  public void onPause()
  {
    // Finishing on every pause ends this activity and the activities below it that share its
    // affinity, so leaving the screen discards any unsaved spinner choice.
    finishAffinity();
    finish();
    super.onPause();
  }
}
