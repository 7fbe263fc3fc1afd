// Stand-in for the native local Telegram proxy: listens on the command line's --host/--port and
// closes each connection it accepts.
package io.github.valnesfjord.tgwsproxyrs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class NativeProxy {
    public static final NativeProxy INSTANCE = new NativeProxy();
    private static ServerSocket server;

    /** Null when listening started, else the error text. */
    public static synchronized String nativeStart(String commandLine) {
        nativeStop();
        String host = null;
        int port = -1;
        String[] words = commandLine.trim().split("\\s+");
        for (int i = 0; i + 1 < words.length; i++) {
            if (words[i].equals("--host")) {
                host = words[i + 1];
            } else if (words[i].equals("--port")) {
                port = Integer.parseInt(words[i + 1]);
            }
        }
        try {
            ServerSocket listening = new ServerSocket(port, 50, InetAddress.getByName(host));
            server = listening;
            Thread acceptor = new Thread(() -> {
                while (!listening.isClosed()) {
                    try (Socket ignored = listening.accept()) {
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "native-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
            return null;
        } catch (IOException | RuntimeException e) {
            return String.valueOf(e.getMessage());
        }
    }

    public static synchronized boolean nativeIsRunning() {
        return server != null && !server.isClosed();
    }

    public static synchronized void nativeStop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {}
            server = null;
        }
    }

    public boolean getListening() {
        return nativeIsRunning();
    }
}
