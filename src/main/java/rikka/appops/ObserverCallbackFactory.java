/*
 * Assigns each observer class a callback type, 1 or 2, where 2 means a list of adapter
 * constructors was collected for it, and builds adapters from those constructors. Answers are
 * memoised per class in infoCache, constructor lists in handlerCache. A generated adapter class is
 * tried first; otherwise an annotated-method scan decides, and failing that the class copies
 * adapters from observer supertypes, whose types are resolved recursively first.
 */
package rikka.appops;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public final class ObserverCallbackFactory {
    public static final HashMap infoCache = new HashMap();
    /**
     * Holds constructor lists only for classes answered with type 2.
     */
    public static final HashMap handlerCache = new HashMap();

    public static int getCallbackVersion(Class klass) {
        Integer cachedType = (Integer) infoCache.get(klass);
        if (cachedType != null) {
            return cachedType.intValue();
        }
        // Classes with no canonical name, such as anonymous or local classes, are type 1 without
        // any lookup.
        if (klass.getCanonicalName() != null) {
            Constructor declaredConstructor = null;
            try {
                // The generated adapter sits in the observer's package, named after its nested class path
                Package pkg = klass.getPackage();
                String fullName = klass.getCanonicalName();
                String packageName = pkg != null ? pkg.getName() : "";
                String adapterName = ay0.q(packageName.length() == 0 ? fullName : fullName.substring(packageName.length() + 1), ".", "_").concat("_LifecycleAdapter");
                // A missing adapter class falls through to the scan below, but an adapter class
                // without a constructor taking this observer type fails with RuntimeException.
                declaredConstructor = Class.forName(packageName.length() == 0 ? adapterName : packageName + "." + adapterName).getDeclaredConstructor(klass);
                if (!declaredConstructor.isAccessible()) {
                    declaredConstructor.setAccessible(true);
                }
            } catch (ClassNotFoundException unused) {
                declaredConstructor = null;
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            if (declaredConstructor != null) {
                handlerCache.put(klass, Collections.singletonList(declaredConstructor));
                infoCache.put(klass, 2);
                return 2;
            }
            // The scan result map is 尾巴捏捏 on androidx.lifecycle.a.没收桌子: a class with no
            // OnLifecycleEvent method is stored as FALSE, while the first annotated method stops
            // the scan and passes all declared methods to 点燃尾巴.
            androidx.lifecycle.a classesInfo = androidx.lifecycle.a.没收桌子;
            HashMap hasLifecycleMethods = classesInfo.尾巴捏捏;
            Boolean cachedHasMethods = (Boolean) hasLifecycleMethods.get(klass);
            boolean booleanValue = false;
            if (cachedHasMethods == null) {
                Method[] declaredMethods;
                try {
                    declaredMethods = klass.getDeclaredMethods();
                } catch (NoClassDefFoundError e) {
                    throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e);
                }
                int length = declaredMethods.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        hasLifecycleMethods.put(klass, Boolean.FALSE);
                        break;
                    }
                    if (declaredMethods[i].getAnnotation(androidx.lifecycle.OnLifecycleEvent.class) != null) {
                        booleanValue = true;
                        classesInfo.点燃尾巴(klass, declaredMethods);
                        break;
                    }
                    i++;
                }
            } else {
                booleanValue = cachedHasMethods;
            }
            // Without annotated methods, the class gathers adapters from an observer superclass
            // and from observer interfaces; any supertype of type 1 makes this class type 1 at
            // once.
            if (!booleanValue) {
                ArrayList adapters = null;
                Class parent = null;
                Class superclass = klass.getSuperclass();
                if (superclass != null && LifecycleObserverType.class.isAssignableFrom(superclass)) {
                    parent = superclass;
                }
                if (parent != null) {
                    if (getCallbackVersion(parent) == 1) {
                        infoCache.put(klass, 1);
                        return 1;
                    }
                    // The recursive call has already stored the parent's list in handlerCache,
                    // since every type 2 answer is stored together with a list.
                    adapters = new ArrayList((Collection) handlerCache.get(superclass));
                }
                // Interface adapters follow the superclass ones, so Foo extends Bar implements
                // Baz, with Bar holding [c1] and Baz holding [c2], gets [c1, c2]; with no observer
                // supertypes the list stays null and the class is type 1.
                for (Class<?> iface : klass.getInterfaces()) {
                    if (iface != null && LifecycleObserverType.class.isAssignableFrom(iface)) {
                        if (getCallbackVersion(iface) == 1) {
                            infoCache.put(klass, 1);
                            return 1;
                        }
                        if (adapters == null) {
                            adapters = new ArrayList();
                        }
                        adapters.addAll((Collection) handlerCache.get(iface));
                    }
                }
                if (adapters != null) {
                    handlerCache.put(klass, adapters);
                    infoCache.put(klass, 2);
                    return 2;
                }
            }
            // Reached when annotated methods were found or when nothing was collected.
            infoCache.put(klass, 1);
            return 1;
        }
        infoCache.put(klass, 1);
        return 1;
    }

    /**
     * Passes the observer as the only constructor argument and wraps each reflective failure in
     * RuntimeException.
     */
    public static androidx.lifecycle.GeneratedAdapter createAdapter(Constructor constructor, Object obj) {
        try {
            return (androidx.lifecycle.GeneratedAdapter) constructor.newInstance(new Object[]{obj});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
