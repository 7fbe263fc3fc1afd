// Stand-in for the library's application-context helper.
package unnamed;

import android.content.Context;

public final class AppContext {
    public static Context applicationContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
