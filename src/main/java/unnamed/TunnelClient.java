/*
 * Client side of the engine's Messenger protocol. invoke numbers each request, stores its method
 * and callback in calls, queues it and binds when needed. flush sends the queue once
 * onServiceConnected supplies the service Messenger, and deliver hands each reply to its callback
 * once by id. release drops only the binding, while unbind also clears the queue and fails every
 * open call.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.garlalin.LineVpnService;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * The activity's side of the engine messages: binds to LineVpnService, sends one request per call
 * and hands each reply once to that call's callback. Everything runs on the main thread.
 */
public final class TunnelClient implements ServiceConnection {
    public final Context context;
    /**
     * Replies arrive on the main looper through a MessageHandler given this client; this Messenger
     * goes out as each request's replyTo.
     */
    public final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), new MessageHandler(0, this)));
    // Request id to (method, callback) for every request not yet answered
    public final LinkedHashMap calls = new LinkedHashMap();
    // Requests made before the binding is up
    public final ArrayList queued = new ArrayList();
    /**
     * Null until onServiceConnected, and again after release or a disconnect; flush sends nothing
     * while it is null.
     */
    public Messenger service;
    public boolean bound;
    /**
     * Pre-incremented, so the first request id is 1.
     */
    public int nextId;

    public TunnelClient(Context context) {
        this.context = context;
    }

    public final void invoke(String method, JSONObject options, Handler.Callback callback) {
        // A start without prepare would restore the saved connection, so connect and testNode
        // start the service with it; that also puts the service in the foreground. They bind anew
        // first: a stop from the notification or the system leaves the bound instance stopped,
        // and it goes once unbound.
        if (method.equals("connect") || method.equals("testNode")) {
            release();
            context.startForegroundService(new Intent(context, LineVpnService.class).setAction("prepare")
                    .putExtra("test", method.equals("testNode")));
        }
        int id = ++nextId;
        // arg1 carries the id; deliver and flush's error path read it back from arg1 to find the
        // call.
        Message request = Message.obtain(null, MessageHandler.REQUEST, id, 0);
        Bundle data = new Bundle();
        data.putString(MessageHandler.METHOD, method);
        data.putString(MessageHandler.OPTIONS, options.toString());
        request.setData(data);
        request.replyTo = replies;
        // Stored before any send, because a failed send in flush calls deliver at once and must
        // find the callback.
        calls.put(id, new MapEntry(method, callback));
        queued.add(request);
        if (!bound) {
            bound = context.bindService(new Intent(context, LineVpnService.class).setAction("com.garlalin.BIND_ENGINE"),
                    this, Context.BIND_AUTO_CREATE);
            // When binding fails, unbind clears the queue and fail answers every open call, this
            // one included, with an engine-disconnected error.
            if (!bound) {
                unbind();
                return;
            }
        }
        // Sends at once on a live binding; otherwise the queue waits for onServiceConnected.
        flush();
    }

    public final void flush() {
        if (service == null) {
            return;
        }
        // Iterates over a copy and clears first, since a callback run by deliver may call invoke
        // and add to queued.
        ArrayList pending = new ArrayList(queued);
        queued.clear();
        for (Object item : pending) {
            Message request = (Message) item;
            try {
                service.send(request);
            } catch (RemoteException e) {
                // A failed send is answered locally with an error reply under the same id, so its
                // callback still runs.
                deliver(MessageHandler.reply(request.arg1, null, AppExecutors.errorText("engine", e, null)));
            }
        }
    }

    public final void deliver(Message reply) {
        // Removing before calling means a second reply for the same id, such as fail after a real
        // answer, finds nothing and is dropped.
        MapEntry call = (MapEntry) calls.remove(reply.arg1);
        if (call == null) {
            return;
        }
        ((Handler.Callback) call.second).handleMessage(reply);
        // A finished test or a failed connect stops the engine on that instance, so the binding
        // goes too
        if (ObjectsUtil.equal(call.first, "testNode")
                || ObjectsUtil.equal(call.first, "connect") && reply.getData().getString(MessageHandler.ERROR) != null) {
            release();
        }
    }

    /** Ends the binding; requests still unanswered fail. */
    public final void unbind() {
        release();
        // Clearing before fail means unsent requests are answered once through fail and are never
        // sent on a later binding.
        queued.clear();
        fail();
    }

    /**
     * Ends the binding only: requests already sent keep their callbacks, since their replies come
     * back through replies, and queued ones go out on the next binding.
     */
    public final void release() {
        if (bound) {
            bound = false;
            service = null;
            context.unbindService(this);
        }
    }

    public final void fail() {
        // Loops over a copy of the ids because deliver removes each one from calls.
        for (Object id : new ArrayList(calls.keySet())) {
            deliver(MessageHandler.reply((Integer) id, null, "Engine disconnected"));
        }
    }

    /**
     * Turning the tunnel off sends the service its stop command and ends the binding, so the
     * stopped instance can go; then done runs.
     */
    public final void setActive(boolean active, Function0 done) {
        if (!active) {
            // The stop goes as a service start command rather than over the binding.
            context.startService(new Intent(context, LineVpnService.class).setAction("stop"));
            unbind();
        }
        // done runs in both cases; turning the tunnel on does nothing else here.
        done.invoke();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        flush();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only a live connection can be lost; requests waiting for a new one stay queued
        if (service == null) {
            return;
        }
        service = null;
        // With service cleared, a later flush waits for a new connection; fail then errors the
        // calls already sent.
        fail();
    }
}
