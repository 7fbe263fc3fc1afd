/*
 * Builds a File for a name under a directory without touching the disk.
 */
package unnamed;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static File child(File dir, String name) {
        return new File(dir, name);
    }
}
