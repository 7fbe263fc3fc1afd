/*
 * Dispatches Messenger traffic between the UI side and LineVpnService, using one Message layout
 * for requests and replies. On the service side each request's reply target and id are recorded in
 * pendingCalls, the method is switched on, and an answer goes back through replyToMessenger. That
 * answer comes at once, from a worker, or later from the engine. A node test chains two steps: a
 * kind 2 handler receives the engine's start reply through its own relay Messenger, asks for one
 * health probe through the same relay, and then forwards the probe's outcome to the original
 * client.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.garlalin.LineVpnService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine messages between the activity and LineVpnService. Kind 0 hands the service's replies
 * to the activity's TunnelClient; kind 1 answers the activity's requests in the service; kind 2
 * carries one node test in the service, from the engine start to its first probe.
 */
public final class MessageHandler implements Handler.Callback {
    // The one message layout: what is REQUEST or REPLY, arg1 the request id, the rest in the Bundle
    public static final int REQUEST = 1;
    public static final int REPLY = 2;
    public static final String METHOD = "method";
    public static final String OPTIONS = "options";
    public static final String PAYLOAD = "payload";
    public static final String ERROR = "error";

    /**
     * Fixed at construction; decides how owner is cast in handleMessage.
     */
    public final int kind;
    /**
     * A TunnelClient for kind 0, otherwise the LineVpnService.
     */
    public final Object owner;
    // Kind 2 only: the client's testNode request, this handler's own Messenger, and whether the
    // probe was asked for
    public Message request;
    public Messenger relay;
    public boolean probed;

    public MessageHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public static Message reply(int requestId, JSONObject payload, String error) {
        // what is REPLY and arg1 carries the request id; arg2 is unused and set to 0.
        Message reply = Message.obtain(null, REPLY, requestId, 0);
        Bundle data = new Bundle();
        // The payload travels as JSON text in the Bundle; a missing payload or error is stored as
        // a null string.
        data.putString(PAYLOAD, payload != null ? payload.toString() : null);
        data.putString(ERROR, error);
        reply.setData(data);
        return reply;
    }

    /** Hands a reply to the UI: its error under the given code, else its payload as maps. */
    public static void answer(MethodResult result, String code, Message reply) {
        // A non-null error wins over any payload.
        String error = reply.getData().getString(ERROR);
        String payload = reply.getData().getString(PAYLOAD);
        try {
            if (error == null) {
                // Example: payload {"a":[1]} reaches the UI as a map whose key a holds the list
                // [1]; no payload gives success with null.
                result.success(payload != null ? MapUtils.fromJson(new JSONObject(payload)) : null);
                return;
            }
        } catch (JSONException badPayload) {
            // A payload that is not valid JSON becomes an error under the same code instead of a
            // success.
            error = AppExecutors.errorText(code, badPayload, null);
        }
        result.error(code, error, null);
    }

    private static JSONArray copy(EventDeque deque) {
        // The copy is taken while holding the deque's monitor, so the returned array is a snapshot
        // that can be serialized after the lock is released.
        synchronized (deque) {
            JSONArray array = new JSONArray();
            for (Object item : deque.items) {
                array.put(item);
            }
            return array;
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (kind == 0) {
            ((TunnelClient) owner).deliver(msg);
            return true;
        }
        LineVpnService service = (LineVpnService) owner;
        // Kind 2 messages come from the engine, so the client's reply target, id and method are
        // taken from the saved request instead.
        Messenger replyTo = kind == 1 ? msg.replyTo : request.replyTo;
        int id = kind == 1 ? msg.arg1 : request.arg1;
        String method = (kind == 1 ? msg : request).getData().getString(METHOD);
        JSONObject options = null;
        try {
            if (kind == 2) {
                // The first kind 2 message is the engine start's reply; an error there skips the
                // probe and is forwarded as it is.
                String error = msg.getData().getString(ERROR);
                // The engine is up: the test's answer is its first health probe
                if (!probed && error == null) {
                    probed = true;
                    // Registered under relay like the start call, because relay is where the probe
                    // will answer; that answer arrives here as the next message and takes the
                    // branch below.
                    service.pendingCalls.put(new MapEntry(relay, id), method);
                    LineVpnService.probeHealth(service, relay, id, 0);
                    return true;
                }
                String payload = msg.getData().getString(PAYLOAD);
                // Reached by the probe's outcome or by a failed start, and relayed to the original
                // client under the original id.
                LineVpnService.replyToMessenger(service, replyTo, id, payload != null ? new JSONObject(payload) : null, error, 0);
                // A connect started meanwhile clears testing and keeps its engine
                if (service.testing) {
                    service.testing = false;
                    service.stopEngine(false);
                }
                return true;
            }
            // Recorded before options are parsed, so a request with bad options still has its
            // target and method registered when the error reply goes out.
            service.pendingCalls.put(new MapEntry(replyTo, id), method);
            // A parse failure falls to the catch below with options still null.
            options = new JSONObject(msg.getData().getString(OPTIONS));
            JSONObject payload = null;
            switch (method) {
                case "connect":
                    // No reply is sent here; the engine answers later on replyTo under id.
                    service.startEngine(options, replyTo, id);
                    return true;
                case "probe": {
                    // With strategies it is ByeDPI's strategy probe, cancelled once the service stops
                    if (options.has("strategies")) {
                        JSONObject request = options;
                        // The strategy probe runs on the worker pool, off the handler's thread, so
                        // other messages keep flowing; its locals named request and probed shadow
                        // the fields.
                        service.workerPool.execute(() -> {
                            try {
                                JSONObject probed = ((ByeDpiController) service.byeDpiLazy.getValue())
                                        .probeTargets(request, new VpnServiceTask(service, 1));
                                LineVpnService.replyToMessenger(service, replyTo, id, probed, null, 0);
                            } catch (Throwable throwable) {
                                LineVpnService.replyToMessenger(service, replyTo, id, null, AppExecutors.errorText(method, throwable, request), 0);
                            }
                        });
                        return true;
                    }
                    LineVpnService.probeHealth(service, replyTo, id, options.optBoolean("force") ? 0 : 1);
                    return true;
                }
                case "measure":
                    // The measurement runs on the scheduler as a job 2 MeasureTask, which sends
                    // its own reply.
                    service.scheduler.execute(new MeasureTask(service, options, replyTo, id));
                    return true;
                case "testNode": {
                    // A test is refused while the service is wanted or starting; the reply carries
                    // only a message key.
                    if (service.wanted || service.starting) {
                        LineVpnService.replyToMessenger(service, replyTo, id, null, MessageResources.get("native.message057"), 0);
                        return true;
                    }
                    MessageHandler test = new MessageHandler(2, service);
                    // A copy is kept because the Looper recycles msg once handleMessage returns.
                    test.request = Message.obtain(msg);
                    // relay delivers on the main looper to the new kind 2 handler, so engine
                    // replies for this id reach it instead of the client.
                    test.relay = new Messenger(new Handler(Looper.getMainLooper(), test));
                    service.pendingCalls.put(new MapEntry(test.relay, id), method);
                    service.startEngine(options, test.relay, id);
                    // Set only after startEngine returns; if startEngine throws, testing stays
                    // unset and the catch replies with the error.
                    service.testing = true;
                    return true;
                }
                case "status":
                    service.screenOn = options.optBoolean("visible");
                    // The reply is the status fields plus samples and probes, each a JSON array
                    // copied from its deque.
                    payload = service.statusJson().put("samples", copy(service.eventLog)).put("probes", copy(service.probeLock));
                    break;
                case "monitorOptions":
                    service.settings = LineVpnService.parseSettings(options);
                    service.screenOn = options.optBoolean("visible");
                    break;
                case "resources":
                    MessageResources.keep(service, options);
                    break;
                case "notificationLabel": {
                    JSONObject config = service.config;
                    if (config != null) {
                        // Only keys present in options overwrite the live config; without a config
                        // the notification is still refreshed.
                        for (String key : new String[]{"connectionName", "connectionNumber"}) {
                            if (options.has(key)) {
                                config.put(key, options.get(key));
                            }
                        }
                    }
                    service.updateNotification(service.statusText);
                    break;
                }
                case "exitInformation": {
                    JSONArray exits = new JSONArray();
                    // ApplicationExitInfo needs API 30, so older devices get an empty exits array.
                    if (Build.VERSION.SDK_INT >= 30) {
                        ActivityManager activityManager = service.getSystemService(ActivityManager.class);
                        // Asks for this package's own exits, any pid (0), and at most 16 records.
                        for (ApplicationExitInfo info : activityManager.getHistoricalProcessExitReasons(service.getPackageName(), 0, 16)) {
                            exits.put(new JSONObject().put("pid", info.getPid()).put("processName", info.getProcessName())
                                    .put("reason", info.getReason()).put("status", info.getStatus())
                                    .put("importance", info.getImportance()).put("timestamp", info.getTimestamp())
                                    .put("description", info.getDescription()));
                        }
                    }
                    payload = new JSONObject().put("exits", exits);
                    break;
                }
                default:
                    LineVpnService.replyToMessenger(service, replyTo, id, null, "Unknown method: " + method, 0);
                    return true;
            }
            // Cases that break reach here; those that only change state reply with a null payload.
            LineVpnService.replyToMessenger(service, replyTo, id, payload, null, 0);
        } catch (Throwable throwable) {
            // options is null if parsing failed; a null method has already thrown in the switch
            // and landed here too.
            LineVpnService.replyToMessenger(service, replyTo, id, null, AppExecutors.errorText(method, throwable, options), 0);
        }
        // Always true, so the Handler never runs its own handleMessage for these messages.
        return true;
    }
}
