/*
 * Runs an activity that starts and binds ShellService, then reuses its stored shell session or
 * opens a new one, showing a busy dialog while it connects. Once bound, openSession registers the
 * activity and, for new sessions, the service as listeners in the service's registry and starts
 * the connection on its own thread. Session callbacks then drive the UI: connect marks the shell
 * ready, busy or failed connections show a dialog pointing to developer settings, and close or
 * failure either finishes the activity or restarts the process when restartOnFailure is set.
 * Commands are queued as UTF-8 bytes on the session. onDestroy undoes the listener, notification,
 * binding and dialogs in turn.
 */
package com.dramerix.lm.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.dramerix.lm.R;
import com.dramerix.lm.main.MainActivity;
import com.dramerix.lm.service.ShellService;

import java.io.UnsupportedEncodingException;

import apps.AppUtils;
import dialogs.BusyDialog;
import dialogs.DialogUtils;
import handler.ShellHandler;
import shell.SessionRunnable;
import shell.ShellListener;
import shell.ShellSession;

public class AdbShell extends AppCompatActivity
  implements ShellListener
{
  public String commandName;
  public BusyDialog progressDialog;
  public boolean restartOnFailure = false;
  public Intent serviceIntent;
  public ShellService.ShellBinder serviceBinder;
  public ShellHandler shellHandler;
  public final ServiceConnection serviceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      AdbShell.this.serviceBinder = ((ShellService.ShellBinder)binder);
      // Removing this activity from the old session first keeps a reconnect from registering it
      // twice for the same session.
      if (AdbShell.this.shellSession != null)
        AdbShell.this.serviceBinder.removeListener(AdbShell.this.shellSession, AdbShell.this);
      AdbShell.this.shellSession = AdbShell.this.openSession();
    }

    public void onServiceDisconnected(ComponentName name)
    {
      AdbShell.this.serviceBinder = null;
    }
  };
  public ShellSession shellSession;
  public boolean shellReady;

  public final ShellSession openSession()
  {
    // A session stored under the fixed key is reused and only gains this activity as a listener;
    // no dialog or thread is created for it.
    ShellSession session = this.serviceBinder.getService().sessions.get("localhost:5555");
    if (session == null)
    {
      String message = getResources().getString(R.string.connecting);
      BusyDialog dialog = new BusyDialog(this, "Launcher Manager", message, true);
      runOnUiThread(dialog);
      this.progressDialog = dialog;
      session = new ShellSession(this.serviceBinder.getService().listeners);
      ShellService service = this.serviceBinder.getService();
      // The service is registered before the activity, so it can store the session in its map when
      // the connection callbacks arrive.
      service.listeners.addListener(session, service);
      this.serviceBinder.getService().listeners.addListener(session, this);
      // Connecting runs on a separate thread; its results arrive through the listener callbacks
      // below.
      new Thread(new SessionRunnable(session, 0)).start();
    }
    else
    {
      this.serviceBinder.getService().listeners.addListener(session, this);
    }
    return session;
  }

  public final void restartProcess()
  {
    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, and the
    // RTC alarm at the current time fires right away to relaunch MainActivity.
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 634262, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    ((AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
    // Exiting the process after the alarm is set is what makes this a restart.
    System.exit(0);
  }

  public void onBackPressed()
  {
    ActivityUtils.release();
    // The shell is sent "exit" only after it has connected.
    if (this.shellReady)
      sendCommand("exit");
    finishAndRemoveTask();
    finish();
  }

  public ShellHandler getHandler(ShellSession session)
  {
    return AppUtils.getShellHandler();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shell);
    Intent intent = getIntent();
    this.commandName = intent.getStringExtra("CMP_NAME");
    this.shellHandler = AppUtils.getShellHandler();
    this.serviceIntent = new Intent(this, ShellService.class);
    // Starting the service as well as binding keeps it running after this activity unbinds, until
    // the service calls stopSelf itself.
    getApplicationContext().startService(this.serviceIntent);
    if (this.serviceBinder == null)
    {
      getApplicationContext().bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      if (this.shellSession != null)
        this.serviceBinder.removeListener(this.shellSession, this);
      this.shellSession = openSession();
    }
  }

  public void onDestroy()
  {
    ShellService.ShellBinder binder = this.serviceBinder;
    if (binder != null)
    {
      ShellSession session = this.shellSession;
      if (session != null)
      {
        // The notification is cancelled only when the session reports that it shows one.
        if (session.showsNotification)
        {
          NotificationManager notificationManager = (NotificationManager)binder.getService().getSystemService(Context.NOTIFICATION_SERVICE);
          notificationManager.cancel(-87030762);
        }
        // Checked before this activity's listener is removed; a session still stored in the map
        // keeps the service running.
        if (binder.getService().sessions.isEmpty())
          binder.getService().stopSelf();
        this.serviceBinder.removeListener(this.shellSession, this);
      }
    }
    // A dialog still pending means the connection never finished, so the session is released.
    if (this.progressDialog != null)
      AppUtils.releaseSession(this.shellSession);
    if (this.shellReady)
      sendCommand("exit");
    // serviceIntent is set in onCreate just before binding, so a non-null value means bindService
    // was called.
    if (this.serviceIntent != null)
      getApplicationContext().unbindService(this.serviceConnection);
    if (this.shellHandler != null)
    {
      // Closes every dialog this screen may have opened and empties the shared list of open busy
      // dialogs.
      DialogUtils.dismissAll();
      for (BusyDialog dialog : BusyDialog.openDialogs)
        dialog.dialog.dismiss();
      BusyDialog.openDialogs.clear();
    }
    super.onDestroy();
  }

  public void onShellBusy(ShellSession session)
  {
    BusyDialog dialog = this.progressDialog;
    if (dialog != null)
    {
      // The same dialog runnable used in openSession is posted again, and the field is cleared so
      // a later callback does not post it a second time.
      dialog.activity.runOnUiThread(dialog);
      this.progressDialog = null;
    }
    String message = getResources().getString(R.string.shell_busy);
    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
    DialogUtils.showDialog(this, "Shell is Busy", message, true, true, "Open ADB Settings", intent);
  }

  public void onConnectionFailed(ShellSession session)
  {
    BusyDialog dialog = this.progressDialog;
    if (dialog != null)
    {
      dialog.activity.runOnUiThread(dialog);
      this.progressDialog = null;
    }
    String message = getResources().getString(R.string.connection_failed);
    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
    DialogUtils.showDialog(this, "Connection Failed", message, true, true, "Open ADB Settings", intent);
  }

  public void onDataReceived(ShellSession session, byte[] data, int offset, int length)
  {
  }

  public void onPause()
  {
    super.onPause();
  }

  public void onResume()
  {
    super.onResume();
  }

  public void onSessionFailed(ShellSession session, Exception exception)
  {
    // When restartOnFailure is set, the whole process restarts instead of only this activity
    // finishing.
    if (this.restartOnFailure)
    {
      restartProcess();
    }
    else
    {
      DialogUtils.dismissAll();
      finish();
    }
  }

  public void onSessionClosed(ShellSession session)
  {
    if (this.restartOnFailure)
    {
      restartProcess();
    }
    else
    {
      if (this.progressDialog != null)
        AppUtils.releaseSession(this.shellSession);
      DialogUtils.dismissAll();
      finish();
    }
  }

  public void onSessionConnected(ShellSession session)
  {
    BusyDialog dialog = this.progressDialog;
    dialog.activity.runOnUiThread(dialog);
    this.progressDialog = null;
    // shellReady is what later allows onBackPressed and onDestroy to send "exit".
    this.shellReady = true;
    runOnUiThread(new SessionRunnable(this));
  }

  public final void sendCommand(String command)
  {
    // Each command is one line; for example "exit" becomes "exit\n", five bytes after encoding.
    String line = command + "\n";
    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch never runs in practice.
      this.shellSession.commandQueue.add(line.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException ignored)
    {
    }
  }
}
