// Stand-in for the library's class lookup: the Kotlin class of a Java class.
package unnamed;

import kotlin.jvm.internal.Reflection;

public final class ClassLookup {
    public static Object of(Class type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
