// Stand-in for the native proxy engine (gomobile binding): tracks one running engine, makes real
// HTTP requests and socket connects through the given proxies and reports them as JSON.
package mobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Mobile {
    private static Platform platform;
    private static String dnsServers = "";
    private static boolean running;
    private static int tunnelFd = -1;
    private static long startedAt;
    private static long requests;
    private static long bytesReceived;
    private static long healthChecks;

    private Mobile() {
    }

    public static synchronized void setPlatform(Platform value) {
        platform = value;
    }

    public static synchronized void setDnsServers(String servers) {
        dnsServers = servers;
    }

    /** Runs the engine on the tunnel descriptor; its working files go to enginePath. */
    public static synchronized void start(String mihomo, String xray, String enginePath, int fd) {
        if (mihomo.isEmpty()) {
            throw new IllegalArgumentException("empty mihomo config");
        }
        new java.io.File(enginePath).mkdirs();
        tunnelFd = fd;
        startedAt = System.currentTimeMillis();
        requests = 0;
        bytesReceived = 0;
        healthChecks = 0;
        running = true;
    }

    public static synchronized void stop() {
        running = false;
        tunnelFd = -1;
    }

    /** "null" while stopped, else the engine's counters. */
    public static synchronized String statistics() {
        if (!running) {
            return "null";
        }
        try {
            return new JSONObject().put("uptimeMs", System.currentTimeMillis() - startedAt)
                .put("requests", requests).put("bytesReceived", bytesReceived)
                .put("healthChecks", healthChecks).put("dnsServers", dnsServers).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String measureSite(String proxy, String url, boolean useDeviceDns) {
        return measure(proxy, url, useDeviceDns, false).toString();
    }

    public static String measureBypassSite(String proxy, String url, boolean useDeviceDns) {
        return measure(proxy, url, useDeviceDns, true).toString();
    }

    /** Connects to the local proxy address. */
    public static String healthCheck(String proxy, boolean strict) {
        return check(proxy, null).toString();
    }

    /** Asks the local proxy to tunnel to the video site and expects a 2xx answer. */
    public static String healthCheckYouTube(String proxy, boolean strict) {
        return check(proxy, "www.youtube.com:443").toString();
    }

    /**
     * Request {"proxies": {name: proxy}, "targets": [url...], "stopOnMatch": bool}: measures each
     * target through each proxy; a proxy matches when every target answers ok.
     */
    public static String probeBypass(String request) throws JSONException {
        JSONObject input = new JSONObject(request);
        JSONObject proxies = input.getJSONObject("proxies");
        JSONArray targets = input.getJSONArray("targets");
        JSONObject results = new JSONObject();
        JSONArray matched = new JSONArray();
        for (Iterator<String> keys = proxies.keys(); keys.hasNext(); ) {
            String name = keys.next();
            JSONObject perTarget = new JSONObject();
            boolean allOk = true;
            for (int i = 0; i < targets.length(); i++) {
                JSONObject result = measure(proxies.getString(name), targets.getString(i), false, true);
                allOk &= result.optBoolean("ok");
                perTarget.put(targets.getString(i), result);
            }
            results.put(name, perTarget);
            if (allOk) {
                matched.put(name);
                if (input.optBoolean("stopOnMatch")) {
                    break;
                }
            }
        }
        return new JSONObject().put("results", results).put("matched", matched).toString();
    }

    private static Proxy proxyOf(String proxy) {
        if (proxy == null || proxy.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        URI uri = URI.create(proxy.contains("://") ? proxy : "http://" + proxy);
        Proxy.Type type = uri.getScheme().startsWith("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        return new Proxy(type, InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort()));
    }

    private static JSONObject measure(String proxy, String url, boolean useDeviceDns, boolean bypass) {
        long begin = System.nanoTime();
        JSONObject result = new JSONObject();
        try {
            result.put("url", url).put("bypass", bypass);
            if (useDeviceDns) {
                result.put("address", InetAddress.getByName(new URL(url).getHost()).getHostAddress());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxyOf(proxy));
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            long read = 0;
            if (body != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = body.read(buffer)) >= 0; ) {
                    read += n;
                }
                body.close();
            }
            result.put("ok", status < 400).put("status", status)
                .put("timeMs", (System.nanoTime() - begin) / 1000000L).put("bytes", read);
            String retryAfter = connection.getHeaderField("Retry-After");
            if (status == 429 && retryAfter != null && retryAfter.trim().matches("\\d+")) {
                result.put("retryAfterSeconds", Integer.parseInt(retryAfter.trim()));
            }
            connection.disconnect();
            count(1, read, 0);
        } catch (IOException | IllegalArgumentException | JSONException e) {
            put(result, "ok", false);
            put(result, "reason", "request_failed");
            put(result, "detail", String.valueOf(e));
            put(result, "timeMs", (System.nanoTime() - begin) / 1000000L);
        }
        return result;
    }

    private static JSONObject check(String proxy, String connectTarget) {
        long begin = System.nanoTime();
        JSONObject result = new JSONObject();
        put(result, "healthCheck", true);
        try (Socket socket = new Socket()) {
            URI uri = URI.create(proxy.contains("://") ? proxy : "http://" + proxy);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
            boolean ok = true;
            if (connectTarget != null) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(("CONNECT " + connectTarget + " HTTP/1.1\r\nHost: " + connectTarget + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
                byte[] head = new byte[12];
                int n = socket.getInputStream().read(head);
                String line = n > 0 ? new String(head, 0, n, StandardCharsets.US_ASCII) : "";
                ok = line.matches("HTTP/1\\.[01] 2\\d\\d.*");
            }
            put(result, "ok", ok);
            if (!ok) {
                put(result, "reason", "connect_refused");
            }
            count(0, 0, 1);
        } catch (IOException | IllegalArgumentException e) {
            put(result, "ok", false);
            put(result, "reason", "probe_failed");
            put(result, "detail", String.valueOf(e));
        }
        put(result, "latencyMs", (System.nanoTime() - begin) / 1000000L);
        return result;
    }

    private static synchronized void count(long request, long bytes, long check) {
        requests += request;
        bytesReceived += bytes;
        healthChecks += check;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
