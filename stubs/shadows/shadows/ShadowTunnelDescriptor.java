package shadows;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

// Stand-in for the device's VPN facility (a Robolectric shadow of android.os.ParcelFileDescriptor):
// adds detachFd and getFd for a dup, with which the service hands the engine a dup of the tunnel's
// descriptor; everything else stays Robolectric's.
@Implements(ParcelFileDescriptor.class)
public class ShadowTunnelDescriptor extends ShadowParcelFileDescriptor {
    @RealObject
    protected ParcelFileDescriptor descriptor;

    /** The descriptor's number; a dup(FileDescriptor) holds it only in the platform's own field. */
    @Implementation
    protected int detachFd() {
        FileDescriptor fd = ReflectionHelpers.getField(descriptor, "mFd");
        // Keeps ownership; Android's detachFd gives it up, so a later close leaves the fd open.
        return ReflectionHelpers.getField(fd, "fd");
    }

    @Implementation
    protected int getFd() {
        return detachFd();
    }
}
