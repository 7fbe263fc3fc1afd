package unnamed;

import android.os.IInterface;

// The caller's callback binder.
public interface Callback extends IInterface {
}
