/*
 * Opens a filesystem-namespace local socket under the cache directory and starts a daemon thread
 * that serves it through TaskDispatcher; close stops that service and removes the socket file. The
 * socket is bound first, then its descriptor is wrapped as a server socket.
 */
package unnamed;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A local socket at path where a helper process hands over socket descriptors; each is passed to
 * validator (TaskDispatcher kind 12 serves it on its own thread).
 */
public final class SocketProtector {
    public final File path;
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final LocalServerSocket serverSocket;
    public final PeerValidator validator;

    public SocketProtector(Context context, PeerValidator validator) throws IOException {
        this.validator = validator;
        // nanoTime keeps the file name distinct for each instance.
        this.path = new File(context.getCacheDir(), "protect-" + System.nanoTime());
        LocalSocket socket = new LocalSocket(LocalSocket.SOCKET_STREAM);
        socket.bind(new LocalSocketAddress(path.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
        this.serverSocket = new LocalServerSocket(socket.getFileDescriptor());
        // The thread starts last, after every field it may read is set.
        ThreadUtils.startThread("garlalin-protect", new TaskDispatcher(12, this));
    }

    public final void close() {
        stopped.set(true);
        try {
            serverSocket.close();
        } catch (IOException ignored) {}
        // Close errors are ignored so that the file is always deleted.
        path.delete();
    }
}
