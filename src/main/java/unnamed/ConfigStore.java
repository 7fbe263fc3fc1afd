/*
 * Reads and writes connection-config.json in the app's files directory through AtomicFile, so a
 * reader sees either the old text or the new one, never a half-written file. The text is encoded
 * with TextCharsets.DEFAULT both ways.
 */
package unnamed;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The last connected config, kept so a restart can restore the connection. */
public final class ConfigStore {
    private ConfigStore() {
    }

    public static String load(Context context) throws IOException {
        File file = FileUtils.child(context.getFilesDir(), "connection-config.json");
        if (!file.exists()) {
            // A missing file gives null rather than an empty string, so callers can tell that
            // nothing was ever saved.
            return null;
        }
        return new String(new AtomicFile(file).readFully(), TextCharsets.DEFAULT);
    }

    public static void save(Context context, String config) throws IOException {
        AtomicFile file = new AtomicFile(FileUtils.child(context.getFilesDir(), "connection-config.json"));
        FileOutputStream out = file.startWrite();
        try {
            out.write(config.getBytes(TextCharsets.DEFAULT));
            // finishWrite commits the new contents; on an IOException failWrite discards them and
            // the previous file stays.
            file.finishWrite(out);
        } catch (IOException e) {
            file.failWrite(out);
            throw e;
        }
    }
}
