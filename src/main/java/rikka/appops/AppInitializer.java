/*
 * Runs each startup component initializer once, creating its dependencies first and caching every
 * result by class in a single instance built from the application context. discoverAndInitialize
 * reads initializer class names from a metadata bundle into inProgress and passes each one to
 * doInitialize. doInitialize recurses depth first through dependencies(). It uses the set it is
 * passed as the current chain to detect cycles, and the initialized map to skip work already done.
 */
package rikka.appops;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {

    public static final Object LOCK = new Object();
    public static volatile AppInitializer sInstance;
    public final Context context;
    public final HashSet<Class<?>> inProgress;
    public final HashMap<Class<?>, Object> initialized;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.inProgress = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    /**
     * Double-checked locking on LOCK, with the volatile field, creates exactly one instance. The
     * context passed on later calls is ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the cached object for component, building any missing dependencies first. Example: A
     * depends on B, and doInitialize(A, {}) puts A in the chain. It then initializes B with chain
     * {A} and stores B, then creates A, takes A out of the chain and stores it. If B also listed
     * A, the nested call would find A in the chain and throw.
     */
    public final Object doInitialize(Class<? extends ComponentInitializer<?>> component, HashSet<Class<?>> hashSet) {
        boolean isEnabled = TraceSupport.isEnabled();
        try {
            if (isEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            if (hashSet.contains(component)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", component.getName()));
            }
            if (!this.initialized.containsKey(component)) {
                hashSet.add(component);
                try {
                    ComponentInitializer componentInitializer = (ComponentInitializer) component.getDeclaredConstructor().newInstance();
                    List<Class<? extends ComponentInitializer<?>>> dependencies = componentInitializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends ComponentInitializer<?>> next : dependencies) {
                            if (!this.initialized.containsKey(next)) {
                                doInitialize(next, hashSet);
                            }
                        }
                    }
                    Object create = componentInitializer.create(this.context);
                    hashSet.remove(component);
                    this.initialized.put(component, create);
                } catch (Throwable unused) {
                    throw new InitializationException(unused);
                }
            }
            return this.initialized.get(component);
        } finally {
            Trace.endSection();
        }
    }

    @SuppressWarnings("unchecked")
    public final void discoverAndInitialize(Bundle bundle) {
        String string = this.context.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet hashSet = new HashSet();
                Iterator<String> it = bundle.keySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    String next = it.next();
                    // A key counts only if its value equals the androidx_startup string; the key
                    // itself is taken as the class name.
                    if (string.equals(bundle.getString(next, null))) {
                        Class<ComponentInitializer> cls = ComponentInitializer.class;
                        Class<?> cls2 = Class.forName(next);
                        // A loadable class that is not a ComponentInitializer is skipped without
                        // error. A name that cannot be loaded stops the whole scan with
                        // InitializationException.
                        if (cls.isAssignableFrom(cls2)) {
                            this.inProgress.add((Class<? extends ComponentInitializer<?>>) cls2);
                        }
                    }
                }
                Iterator<Class<?>> it2 = this.inProgress.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        return;
                    }
                    // All discovered components share one chain set. After each successful
                    // top-level call that set is empty again.
                    doInitialize((Class)it2.next(), hashSet);
                }
            } catch (ClassNotFoundException as) {
                throw new InitializationException(as);
            }
        }
    }
}
