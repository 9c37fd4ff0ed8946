/*
 * Runs startup initializers listed in manifest metadata, once per process. initializeFromMetadata
 * scans the metadata bundle for keys whose value matches the androidx_startup string, records
 * those that are Initializer classes, then calls doInitialize on each. doInitialize creates an
 * initializer by reflection, first initializes its dependencies depth-first, and caches the
 * created value in mInitialized, so a class shared by several initializers runs once. The
 * singleton from getInstance holds the application context and both collections.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.ralnezo.qrcodescanner.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppInitializer {
    public static volatile AppInitializer sInstance;
    public static final Object sLock = new Object();
    public final Context mContext;
    public final HashSet mDiscovered;
    public final HashMap mInitialized;

    public AppInitializer(Context context) {
        this.mContext = context.getApplicationContext();
        this.mDiscovered = new HashSet();
        this.mInitialized = new HashMap();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the lock makes only one thread construct it.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    public final Object doInitialize(Class cls, HashSet initializing) {
        Object result;
        boolean tracingEnabled = Trace.isEnabled();
        try {
            if (tracingEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            // initializing holds the classes on the current dependency chain, so meeting one of
            // them again means a class depends on itself through its dependencies.
            if (initializing.contains(cls)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
            }
            if (this.mInitialized.containsKey(cls)) {
                result = this.mInitialized.get(cls);
            } else {
                initializing.add(cls);
                // Any failure inside, including a cycle found while initializing a dependency,
                // reaches the caller wrapped in StartupException.
                try {
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!this.mInitialized.containsKey(dependency)) {
                                doInitialize(dependency, initializing);
                            }
                        }
                    }
                    result = initializer.create(this.mContext);
                    // The class leaves the chain only after its create succeeds and its result is
                    // cached.
                    initializing.remove(cls);
                    this.mInitialized.put(cls, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            }
        } finally {
            Trace.endSection();
        }
        return result;
    }

    public final void initializeFromMetadata(Bundle bundle) {
        try {
            String startupValue = this.mContext.getString(R.string.androidx_startup);
            if (bundle != null) {
                HashSet initializing = new HashSet();
                for (String key : bundle.keySet()) {
                    // Keys whose value differs, and keys naming non-Initializer classes, are
                    // skipped; an unknown class name throws ClassNotFoundException, which is
                    // wrapped in StartupException.
                    if (startupValue.equals(bundle.getString(key, null))) {
                        Class cls = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.mDiscovered.add(cls);
                        }
                    }
                }
                Iterator it = this.mDiscovered.iterator();
                while (it.hasNext()) {
                    doInitialize((Class) it.next(), initializing);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new StartupException(e);
        }
    }
}
