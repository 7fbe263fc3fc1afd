/*
 * Runs one of three background jobs and reports the outcome either to a UI method call or to a
 * Messenger client. Job 2 measures a site through the service's current configuration and replies
 * by Messenger. Job 1 measures directly and job 0 reads or writes the package migration file, both
 * answering a MethodResult. Failures are caught and turned into error replies instead of escaping
 * to the executor.
 */
package unnamed;

import android.os.Messenger;
import android.util.AtomicFile;

import com.garlalin.LineVpnService;
import com.garlalin.MainActivity;

import java.io.FileOutputStream;
import java.util.Map;

import mobile.Mobile;

import org.json.JSONObject;

/**
 * The argument order selects the job: (call, activity, result) reads or stages the package
 * migration; (activity, call, result) measures a site over the device's own network;
 * (service, options, replyTo, requestId) measures a site for the UI through the tunnel's proxy.
 */
public final class MeasureTask implements Runnable {
    /**
     * Selects the branch in run; fields the chosen job does not use stay null or 0.
     */
    public final int job;
    public final MethodCall call;
    public final MainActivity activity;
    public final MethodResult result;
    public final LineVpnService service;
    public final JSONObject options;
    public final Messenger replyTo;
    public final int requestId;

    public MeasureTask(MethodCall call, MainActivity activity, MethodResult result) {
        this(0, call, activity, result, null, null, null, 0);
    }

    public MeasureTask(MainActivity activity, MethodCall call, MethodResult result) {
        this(1, call, activity, result, null, null, null, 0);
    }

    public MeasureTask(LineVpnService service, JSONObject options, Messenger replyTo, int requestId) {
        this(2, null, null, null, service, options, replyTo, requestId);
    }

    private MeasureTask(int job, MethodCall call, MainActivity activity, MethodResult result,
            LineVpnService service, JSONObject options, Messenger replyTo, int requestId) {
        this.job = job;
        this.call = call;
        this.activity = activity;
        this.result = result;
        this.service = service;
        this.options = options;
        this.replyTo = replyTo;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        if (job == 2) {
            // Read once into a local, so the null check, the measurement and the error text all
            // see the same object.
            JSONObject config = service.config;
            try {
                if (config == null) {
                    // Without a configuration there is no proxy to use; the thrown key ends up in
                    // the error reply below.
                    throw new IllegalStateException(MessageResources.get("native.message040"));
                }
                // Like the policy probes: the direct route goes through "directProxy", the other
                // through "proxy"
                boolean direct = options.optBoolean("direct");
                // url is required, since getString throws when it is absent, while direct and
                // useDeviceDns default to false.
                JSONObject measured = service.measureSiteCached(config, direct, config.optString(direct ? "directProxy" : "proxy"),
                        options.getString("url"), options.optBoolean("useDeviceDns"));
                LineVpnService.replyToMessenger(service, replyTo, requestId, measured, null, 0);
            } catch (Throwable throwable) {
                // This path hands the configuration to errorText; the UI paths below pass null.
                LineVpnService.replyToMessenger(service, replyTo, requestId, null, AppExecutors.errorText("measure", throwable, config), 0);
            }
            return;
        }
        // Jobs 0 and 1 need call; the method name also labels any error.
        String method = call.method;
        try {
            if (job == 1) {
                // No proxy: straight over the device's network and its DNS
                String url = (String) call.argument("url");
                result.success(MapUtils.fromJson(new JSONObject(Mobile.measureSite("", url, true))));
                return;
            }
            // Writes go through AtomicFile, so a write cut short never replaces the base file with
            // partial content.
            AtomicFile file = new AtomicFile(FileUtils.child(activity.getFilesDir(), "package-migration.json"));
            // Any method other than readPackageMigration is treated as a write of call.arguments.
            if (method.equals("readPackageMigration")) {
                // A missing file reaches the UI as null.
                result.success(MapUtils.readJson(file.getBaseFile()));
                return;
            }
            // call.arguments must be a Map; anything else fails the cast and becomes an error
            // reply.
            byte[] bytes = new JSONObject((Map) call.arguments).toString().getBytes(TextCharsets.DEFAULT);
            FileOutputStream stream = file.startWrite();
            try {
                stream.write(bytes);
                file.finishWrite(stream);
            } catch (Exception writeError) {
                // failWrite discards the partial write before the error is rethrown to the outer
                // catch.
                file.failWrite(stream);
                throw writeError;
            }
            // Reported only after finishWrite has committed the bytes.
            result.success(Boolean.TRUE);
        } catch (Throwable throwable) {
            // The method name serves both as the error code and as the errorText label.
            result.error(method, AppExecutors.errorText(method, throwable, null), null);
        }
    }
}
