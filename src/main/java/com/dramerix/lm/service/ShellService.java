/*
 * Keeps shell sessions alive outside any single activity, holding them in a map under one fixed
 * key, so at most one session is stored at a time. Clients bind through ShellBinder to reach the
 * service, its session map and the ListenerRegistry shared with each ShellSession. The service
 * registers itself as a session listener, adds the session on connect, and drops it on close or
 * failure, stopping itself once the map is empty.
 */
package com.dramerix.lm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.LinkedList;

import handler.ShellHandler;
import registry.ListenerRegistry;
import shell.ShellListener;
import shell.ShellSession;

public class ShellService extends Service
  implements ShellListener
{
  public static final int DEFAULT_ID = 0;
  public ShellBinder binder = new ShellBinder();
  public ListenerRegistry listeners = new ListenerRegistry();
  public HashMap<String, ShellSession> sessions = new HashMap<>();

  public ShellHandler getHandler(ShellSession session)
  {
    return null;
  }

  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  public void onConnectionFailed(ShellSession session)
  {
  }

  public void onDataReceived(ShellSession session, byte[] data, int offset, int length)
  {
  }

  public void onSessionClosed(ShellSession session)
  {
    // Only the closed session's own entry is dropped; an empty map stops the service.
    this.sessions.remove("localhost:5555", session);
    if (this.sessions.isEmpty())
      stopSelf();
  }

  public void onSessionConnected(ShellSession session)
  {
    // A later connect replaces any session already stored under the fixed key.
    this.sessions.put("localhost:5555", session);
  }

  public void onSessionFailed(ShellSession session, Exception exception)
  {
    // The conditional remove leaves a different stored session in place, yet an already empty map
    // still stops the service.
    this.sessions.remove("localhost:5555", session);
    if (this.sessions.isEmpty())
      stopSelf();
  }

  public void onShellBusy(ShellSession session)
  {
  }

  public class ShellBinder extends Binder
  {
    public ShellService getService()
    {
      return ShellService.this;
    }

    public void removeListener(ShellSession session, ShellListener listener)
    {
      ListenerRegistry registry = ShellService.this.listeners;
      // Locks the registry object, so this removal is serialized with any other code that
      // synchronizes on it; a session with no listener list is ignored.
      synchronized (registry)
      {
        LinkedList<ShellListener> sessionListeners = registry.listenersBySession.get(session);
        if (sessionListeners != null)
          sessionListeners.remove(listener);
      }
    }
  }
}
