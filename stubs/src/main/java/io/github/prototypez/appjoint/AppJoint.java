// Stand-in for AppJoint's service lookup: the app's implementation of an interface, named in META-INF/services like java.util.ServiceLoader.
package io.github.prototypez.appjoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class AppJoint {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    /** The first implementation listed for the interface, or null when none is. */
    public static synchronized <T> T service(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            Iterator<T> found = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (!found.hasNext()) {
                return null;
            }
            service = found.next();
            SERVICES.put(type, service);
        }
        return type.cast(service);
    }
}
