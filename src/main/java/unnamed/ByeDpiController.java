/*
 * Starts helper proxy processes from an executable in the app's native library directory and runs
 * target probes through them. startProcess builds a command line from the strategy's args in
 * configLazy and launches the process with the password in its environment. It then polls
 * isProxyReady until the listener accepts the password, the process exits, or 1.5 seconds pass.
 * probeTargets checks a JSON request and starts one process per strategy in ascending id order. It
 * passes their proxy entries and the targets to Mobile.probeBypass and closes the started
 * processes in a finally block. A cancellation callback is checked between starts and before
 * probing.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import mobile.Mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ByeDpiController {
    public final Context context;
    /**
     * Parsed per-strategy configuration: startProcess reads the args array from the object whose
     * key is the strategy number.
     */
    public final LazyValue configLazy;

    public ByeDpiController(Context context) {
        this.context = context;
        this.configLazy = new LazyValue(new TaskDispatcher(1, this));
    }

    /**
     * Connect and each read are limited to 150 ms. Any IOException, a timeout included, becomes
     * false instead of propagating, so startProcess can keep polling.
     */
    public static boolean isProxyReady(int port, String password) {
        Socket socket = new Socket();
        boolean complete;
        try {
            try {
                socket.connect(new InetSocketAddress("", port), 150);
                socket.setSoTimeout(150);
                OutputStream outputStream = socket.getOutputStream();
                InputStream inputStream = socket.getInputStream();
                outputStream.write(new byte[]{});
                // complete starts true and is cleared by either failed check, so one variable
                // carries the outcome past socket.close.
                int version = inputStream.read();
                complete = true;
                // Server must answer SOCKS5 with username/password authentication selected
                if (version == 5 && inputStream.read() == 2) {
                    // The credentials message is the fixed header bytes, the username bytes, a
                    // single fixed byte and then the password bytes, joined with concatBytes.
                    byte[] header = new byte[]{1, 4};
                    Charset charset = TextCharsets.DEFAULT;
                    byte[] encodeToByteArray = "line".getBytes(charset);
                    byte[] plus = ArrayUtils.concatBytes(
                            ArrayUtils.concatBytes(
                                    header, encodeToByteArray
                            ), new byte[]{32}
                    );
                    byte[] encodeToByteArray2 = password.getBytes(charset);
                    outputStream.write(ArrayUtils.concatBytes(
                            plus, encodeToByteArray2
                    ));
                    // The listener counts as ready only if the two reply bytes are exactly 1 and
                    // then 0.
                    if (inputStream.read() != 1 || inputStream.read() != 0) {
                        complete = false;
                    }
                } else {
                    complete = false;
                }
            } catch (Throwable th) {
                CloseHelper.closeFinally(socket, th);
                throw th;
            }
            socket.close();
            return complete;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Accepts 1 to 3 targets and 1 to 8 strategies, each mapping a numeric id key to a port. A
     * cancellation returns an empty object. Otherwise the result is probeBypass's JSON plus a
     * skipped array of the strategies whose process failed to start.
     */
    public final JSONObject probeTargets(JSONObject request, VpnServiceTask cancelled) {
        try {
            String password = request.getString("password");
            JSONArray targets = request.getJSONArray("targets");
            JSONObject strategies = request.getJSONObject("strategies");
            int targetCount = targets.length();
            // Counts outside these ranges fall through to the Failed requirement warning at the
            // end.
            if (1 <= targetCount && targetCount < 4) {
                int strategyCount = strategies.length();
                if (1 <= strategyCount && strategyCount < 9) {
                    if (new File(this.context.getApplicationInfo().nativeLibraryDir, "libtunleo_byedpi_exec.so").canExecute()) {
                        JSONArray skipped = new JSONArray();
                        ArrayList processes = new ArrayList();
                        JSONObject proxies = new JSONObject();
                        try {
                            Iterator<String> keys = strategies.keys();
                            IteratorSequence keySequence = SequenceFactory.asSequence(keys);
                            ArrayList ids = new ArrayList();
                            for (Iterator keyIterator = keySequence.iterator(); keyIterator.hasNext();) {
                                String key = (String) keyIterator.next();
                                // Keys must be integers: a non-numeric key throws
                                // NumberFormatException, which passes out through rethrow.
                                ids.add(Integer.valueOf(Integer.parseInt(key)));
                            }
                            // Sorting numerically starts strategy 9 before 10, whereas the string
                            // order of the keys would put 10 first.
                            CollectionUtils.sortInPlace(ids);
                            int size = ids.size();
                            int index = 0;
                            while (index < size) {
                                Object id = ids.get(index);
                                index++;
                                int strategy = ((Number) id).intValue();
                                // Checked before each start, so a cancelled probe stops launching.
                                // The finally block still closes the processes already started.
                                if ((Boolean) cancelled.invoke()) {
                                    return new JSONObject();
                                }

                                String strategyKey = String.valueOf(strategy);
                                int port = strategies.getInt(strategyKey);

                                ByeDpiProcess bpProcess;
                                try {
                                    bpProcess = this.startProcess(strategy, port, password, false, null);
                                } catch (InterruptedException e) {
                                    throw e;
                                } catch (Exception e) {
                                    skipped.put(strategy);
                                    continue;
                                }

                                processes.add(bpProcess);
                                // Only strategies whose process started get a proxy entry, so
                                // probeBypass is never handed a port with nothing listening.
                                proxies.put(strategyKey, "" + password + "" + port);
                            }

                            if ((Boolean) cancelled.invoke()) {
                                return new JSONObject();
                            }

                            JSONObject probeRequest = new JSONObject().put("proxies", proxies).put("targets", targets)
                                    .put("stopOnMatch", request.optBoolean("stopOnMatch"));
                            JSONObject jSONObject = new JSONObject(Mobile.probeBypass(probeRequest.toString())).put(
                                    "skipped", skipped
                            );
                            return jSONObject;
                        } finally {
                            Iterator it = processes.iterator();
                            while (it.hasNext()) {
                                Closeable closeable = (Closeable) it.next();
                                closeable.close();
                            }
                        }
                    }
                    CameraSessionHelper.error("ByeDPI executable unavailable");
                    return null;
                }
            }
            CameraSessionHelper.warning("Failed requirement.");
            return null;
        } catch (Throwable undeclared) {
            // Checked exceptions such as JSONException, or IOException from close, leave unwrapped
            // although the method declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Requires a port from 1024 to 65535 and a password matching the pattern. With allowUdp false,
     * --no-udp is added. A non-null listener creates a SocketProtector whose path goes to
     * --protect-path. The returned ByeDpiProcess owns the process and the protector, and the
     * caller must close it.
     */
    public final ByeDpiProcess startProcess(int strategy, int port, String password, boolean allowUdp, ProtectSocketListener listener)
            throws IOException, InterruptedException, JSONException {
        SocketProtector protector = null;
        if (1024 <= port && port < 65536) {
            Pattern pattern = Pattern.compile("");
            if (pattern.matcher(password).matches()) {
                JSONArray args = ((JSONObject) this.configLazy.getValue()).getJSONObject(String.valueOf(strategy)).getJSONArray("args");
                File executable = new File(this.context.getApplicationInfo().nativeLibraryDir, "libtunleo_byedpi_exec.so");
                if (executable.canExecute()) {
                    if (listener != null) {
                        protector = new SocketProtector(this.context, listener);
                    }

                    Process process;
                    try {
                        // Command order: the executable path, fixed options with the port and a
                        // connection cap of 256, optional --no-udp, the strategy's own args, then
                        // the protect path.
                        StringList command = new StringList(10);
                        command.add(executable.getAbsolutePath());
                        command.addAll(ListFactory.fromArray(new String[]{"", "socks5://127.0.0.1", "--port", String.valueOf(port),
                                "--max-conn", "256"}));
                        if (!allowUdp) {
                            command.add("--no-udp");
                        }

                        int argCount = args.length();

                        for (int argIndex = 0; argIndex < argCount; ++argIndex) {
                            command.add(args.getString(argIndex));
                        }

                        if (protector != null) {
                            command.addAll(ListFactory.fromArray(new String[]{"--protect-path", ((File) protector.path).getAbsolutePath()}));
                        }

                        StringList commandCopy = ListFactory.copyStrings(command);
                        // Merging stderr into stdout leaves a single output stream for the thread
                        // started below.
                        ProcessBuilder builder = (new ProcessBuilder(commandCopy)).redirectErrorStream(true);
                        // The parent pid and the password are handed over in the environment
                        // rather than on the command line.
                        builder.environment().put("GARLALIN_BYPASS_PARENT", String.valueOf(android.os.Process.myPid()));
                        builder.environment().put("GARLALIN_BYPASS_PASSWORD", password);
                        process = builder.start();
                    } catch (Exception e) {
                        if (protector != null) {
                            protector.close();
                        }

                        throw e;
                    }

                    ThreadUtils.startThread("garlalin-byedpi-output", new TaskDispatcher(this, process));
                    ByeDpiProcess bpProcess = new ByeDpiProcess(process, protector);

                    try {
                        // Polls for up to 1500 ms, with a 15 ms sleep between readiness checks. If
                        // the process exits, the loop breaks at once, so a crashed helper fails
                        // without waiting out the window.
                        long deadline = SystemClock.elapsedRealtime() + 1500L;

                        while (SystemClock.elapsedRealtime() < deadline) {
                            try {
                                // Throws while the process is still running
                                process.exitValue();
                            } catch (IllegalThreadStateException stillRunning) {
                                if (isProxyReady(port, password)) {
                                    return bpProcess;
                                }

                                Thread.sleep(15L);
                                continue;
                            }

                            break;
                        }
                        // Reached on timeout or when the process has exited.
                        throw new IllegalStateException("ByeDPI did not open its authenticated listener");
                    } catch (Exception e) {
                        bpProcess.close();
                        throw e;
                    }
                }
                CameraSessionHelper.error("ByeDPI executable unavailable");
                return null;
            }
        }

        CameraSessionHelper.warning("Failed requirement.");
        return null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
