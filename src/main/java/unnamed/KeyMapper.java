/*
 * Declares two int-returning lookups that take a Context and a string.
 */
package unnamed;

import android.content.Context;

public interface KeyMapper {
    int getPendingKey(Context context, String str);

    int hasKeyCapability(Context context, String str, boolean isPlainText);
}
