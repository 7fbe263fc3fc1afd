/*
 * Keeps a boolean on disk as whether a file exists, so the flag outlives the process.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/** A flag kept as the existence of a file. */
public final class MarkerFile {
    public final File file;

    public MarkerFile(int unused, File file) {
        this.file = file;
    }

    public final void set(boolean value) throws IOException {
        // createNewFile does nothing when the file exists and delete does nothing when it is
        // absent, so repeating a value leaves the same state.
        if (value) {
            file.createNewFile();
        } else {
            file.delete();
        }
    }
}
