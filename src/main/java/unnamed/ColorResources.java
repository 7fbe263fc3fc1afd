/*
 * Loads a ColorStateList for a resource id through a cache keyed by Resources and Theme, guarded
 * by ResourcesCache.lock. A cached entry is used only while its configuration and theme hash still
 * match, and stale entries are removed. On a miss it inflates XML for values that aren't plain
 * colors and caches the result. Otherwise it falls back to Resources.getColorStateList.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public abstract class ColorResources {
    public static ColorStateList loadColorStateList(Context context, int resId) {
        ColorStateList colorStateList;
        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        ResourcesKey resourcesKey = new ResourcesKey(resources, theme);
        Object lock = ResourcesCache.lock;
        lookup:
        synchronized (lock) {
            SparseArray sparseArray = (SparseArray) ResourcesCache.cache.get(resourcesKey);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorStateListEntry colorStateListEntry = (ColorStateListEntry) sparseArray.get(resId);
                if (colorStateListEntry != null) {
                    // A null theme matches only entries stored with theme hash 0, otherwise the
                    // hashes must be equal. Any mismatch drops the entry below so it gets
                    // reloaded.
                    if (colorStateListEntry.configuration.equals(resources.getConfiguration()) && ((theme == null && colorStateListEntry.themeHash == 0) || (theme != null && colorStateListEntry.themeHash == theme.hashCode()))) {
                        colorStateList = colorStateListEntry.colorStateList;
                        break lookup;
                    }
                    sparseArray.remove(resId);
                }
            }
            colorStateList = null;
        }
        if (colorStateList != null) {
            return colorStateList;
        }
        // Each thread reuses one TypedValue instead of allocating one per load.
        ThreadLocal threadLocal = ResourcesCache.typedValueHolder;
        TypedValue value = (TypedValue) threadLocal.get();
        if (value == null) {
            value = new TypedValue();
            threadLocal.set(value);
        }
        resources.getValue(resId, value, true);
        int i = value.type;
        // Types 28 to 31 are TypedValue's TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT: literal
        // colors with no XML, so they skip inflation and go straight to the framework.
        if (i < 28 || i > 31) {
            XmlResourceParser xml = resources.getXml(resId);
            try {
                colorStateList = ColorStateList.createFromXml(resources, xml, theme);
            } catch (Exception e) {
                Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e);
            } finally {
                xml.close();
            }
        } else {
            colorStateList = null;
        }
        if (colorStateList != null) {
            synchronized (ResourcesCache.lock) {
                WeakHashMap weakHashMap = ResourcesCache.cache;
                SparseArray sparseArray2 = (SparseArray) weakHashMap.get(resourcesKey);
                if (sparseArray2 == null) {
                    sparseArray2 = new SparseArray();
                    weakHashMap.put(resourcesKey, sparseArray2);
                }
                // Only lists inflated here are cached. Results from the framework fallback are not
                // stored.
                sparseArray2.append(resId, new ColorStateListEntry(colorStateList, resourcesKey.resources.getConfiguration(), theme));
            }
        } else {
            colorStateList = resources.getColorStateList(resId, theme);
        }
        return colorStateList;
    }
}
