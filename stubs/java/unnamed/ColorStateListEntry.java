// Stand-in for the resources library's colour-state-list cache entry.
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorStateListEntry {
    public final ColorStateList colorStateList;
    public final Configuration configuration;
    public final int themeHash;

    public ColorStateListEntry(ColorStateList colorStateList, Configuration configuration, Resources.Theme theme) {
        this.colorStateList = colorStateList;
        // A copy: Resources updates its own Configuration in place, so the live one would always match.
        this.configuration = new Configuration(configuration);
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
