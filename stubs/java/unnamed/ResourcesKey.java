// Stand-in for the resources library's cache key: a Resources and its theme.
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourcesKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourcesKey && resources.equals(((ResourcesKey) o).resources) && Objects.equals(theme, ((ResourcesKey) o).theme);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resources, theme);
    }
}
