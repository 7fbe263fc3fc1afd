/*
 * A Function0 whose behaviour depends on which constructor ran. Kind 0 builds a
 * CameraFactoryAdapter from a CameraGraph's pipe, metadata cache and device config. Kind 1 creates
 * a CameraPipe from a CameraSystemComponent's factory and dependencies plus a CameraPlatform.
 * invoke casts source and extra back to the types its kind expects and wraps the work in a trace
 * section. It logs the elapsed milliseconds when debug logging is on, and both kinds share context
 * and config.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class CameraFactoryProvider implements Function0 {
    /**
     * Holds the CameraGraph for kind 0 or the CameraSystemComponent for kind 1. extra holds the
     * matching Holder or CameraPlatform, and invoke casts both on that basis.
     */
    public final Object source;

    public CameraFactoryProvider(
            Context context2,
            ExecutionConfig config,
            CameraGraph graph,
            Holder holder) {
        this.kind = 0;
        this.source = graph;
        this.context = context2;
        this.config = config;
        this.extra = holder;
    }
    /**
     * Set to 0 by the first constructor and 1 by the second. invoke sends any kind other than 0
     * down the pipe-creation branch.
     */
    public final int kind;
    public final Object extra;
    public final Context context;
    public final ExecutionConfig config;

    public CameraFactoryProvider(CameraSystemComponent cameraSystemComponent, Context context, ExecutionConfig config, CameraPlatform cameraPlatform) {
        this.source = cameraSystemComponent;
        this.kind = 1;
        this.context = context;
        this.config = config;
        this.extra = cameraPlatform;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object extra = this.extra;
        ExecutionConfig config = this.config;
        Context context = this.context;
        Object source = this.source;

        switch (kind) {
            case 0: {
                CameraGraph graph = (CameraGraph) source;
                Holder holder = (Holder) extra;
                Trace.beginSection("");
                long startNanos = SystemClock.elapsedRealtimeNanos();
                CameraPipe pipe = (CameraPipe) graph.pipeLazy.getValue();
                CameraMetadataCache metadataCache = graph.metadataCache;
                CameraDeviceConfig deviceConfig = graph.deviceConfig;
                // Every builder field is set before CameraFactoryAdapter receives the builder.
                CameraFactoryBuilder componentBuilder = new CameraFactoryBuilder();
                componentBuilder.context = context;
                componentBuilder.config = config;
                componentBuilder.pipe = pipe;
                componentBuilder.holder = holder;
                componentBuilder.metadataCache = metadataCache;
                componentBuilder.deviceConfig = deviceConfig;
                CameraFactoryAdapter cameraFactory = new CameraFactoryAdapter(componentBuilder);
                // Level 3 is Log.DEBUG. Elapsed nanoseconds are divided by 1e6 for milliseconds,
                // so 2,500,000 ns is reported as 2.5.
                if (LogUtils.isLoggable(3, "")) {
                    double millis = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1E06;
                    String format = String.format(null, "", Arrays.copyOf(new Object[]{Double.valueOf(millis)}, 1));
                    Log.d("", "Created CameraFactoryAdapter in ".concat(format));
                }

                Trace.endSection();
                return cameraFactory;
            }
            default: {
                CameraSystemComponent component = (CameraSystemComponent) source;
                CameraPlatform platform = (CameraPlatform) extra;
                CameraPipe cameraPipe;

                // The trace section is ended in finally, so it closes even when pipe creation
                // throws.
                try {
                    Trace.beginSection("Create CameraPipe");
                    long startNanos = SystemClock.elapsedRealtimeNanos();
                    Context applicationContext = AppContext.applicationContext(context);
                    Executor executor = config.executor;
                    ExecutorAdapter executorAdapter = new ExecutorAdapter(executor);
                    ExecutorConfig executorConfig = new ExecutorConfig(executorAdapter, 119);
                    Holder holder = component.holder;
                    CameraSystemFactory factory = (CameraSystemFactory) holder.factory;
                    Holder dependencies = (Holder) holder.dependencies;
                    CameraDependencies cameraDependencies = new CameraDependencies(factory, dependencies, platform);
                    cameraPipe = CameraPipes.create(new CameraPipeImpl(applicationContext, executorConfig, cameraDependencies));
                    if (LogUtils.isLoggable(3, "")) {
                        double millis = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1E06;
                        String pipeCreationTimeMessage = String.format(null, "", Arrays.copyOf(new Object[]{Double.valueOf(millis)}, 1));
                        Log.d("", "Created CameraPipe in ".concat(pipeCreationTimeMessage));
                    }
                } finally {
                    Trace.endSection();
                }

                return cameraPipe;
            }
        }
    }
}
