/*
 * Keeps one process-wide loader, guarded by LOCK, that obtains an IFeatureFramework through
 * reflection. It first tries a system loader class reached through this class's own loader, then
 * loads the framework package's APK with a PathClassLoader. init creates the singleton and runs
 * create(true) on a background thread, which can show a download dialog on failure. The static
 * lookup methods call create(false) on the caller's thread if the framework is not built yet. Each
 * lookup first asks FeatureDecompression to copy the requested feature, and release hands the
 * framework back and clears the singleton.
 */
package com.huawei.featurelayer.featureframework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;

import com.huawei.featurelayer.featureframework.view.FeatureFrameworkDownloaderActivity;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads the feature framework, either from the system boot class path or from the
 * installed framework package, and gives access to dynamic features through it.
 */
public final class FeatureLoader {
    static final String TAG = "FLTAG.FL";
    private static final String SYS_FEATURE_LOADER = "com.huawei.featurelayer.HwFeatureLoader";
    private static final String FEATURE_FRAMEWORK_ENTRY_CLASS = "com.huawei.featurelayer.featureframework.FeatureEntry";
    private static final String FEATURE_FRAMEWORK_ENTRY_METHOD = "connect";
    /**
     * Every static entry point and create synchronize on this object, so sInstance and
     * mFeatureFramework change only under it. The nested locking in create is allowed because Java
     * monitors are reentrant.
     */
    private static final Object LOCK = new Object();
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL = -1;
    /**
     * Passed unchanged as the delay to copyAllFeaturesToCache by attachBaseContext.
     */
    private static final int DECOMPRESS_DELAY_MILLIS = -1;
    private Context mContext = null;
    private IFeatureFramework mFeatureFramework = null;
    private static FeatureLoader sInstance;

    private FeatureLoader(Context app) {
        mContext = app;
    }

    /**
     * Hooks the application's instrumentation and copies all features to cache.
     *
     * @param appSelfContext application
     */
    public static void attachBaseContext(Application appSelfContext) {
        attachBaseContextAsync(appSelfContext, DECOMPRESS_DELAY_MILLIS);
    }

    /**
     * hook the application
     *
     * @param appSelfContext application
     * @param delay          delay time
     **/
    public static void attachBaseContextAsync(Application appSelfContext, long delay) {
        InstrumentationHooker.hookInstrumentationAndHandler(appSelfContext);
        FeatureDecompression.newInstance(appSelfContext).copyAllFeaturesToCache(delay);
    }

    /**
     * initialisation
     *
     * @param app  application
     * @return INIT_SUCCESS or INIT_FAIL
     */
    public static int init(final Application app) {
        synchronized (LOCK) {
            if (app == null) {
                Log.w(TAG, "init app is null");
                return INIT_FAIL;
            }

            // A singleton created by an earlier call keeps its original context even if a
            // different Application is passed later.
            if (sInstance == null) {
                sInstance = new FeatureLoader(app);
            }

            if (sInstance.mFeatureFramework != null) {
                return INIT_SUCCESS;
            }

            // The result does not reflect whether loading works: createAsync reports success as
            // soon as the thread starts.
            return sInstance.createAsync();
        }
    }

    private int createAsync() {
        Thread fl = new Thread(new Runnable() {
            @Override
            public void run() {
                // A newly started Thread has no Looper, so one is prepared before create runs on
                // it.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                create(true);
            }
        }, "FeatureLoader");

        fl.start();
        return INIT_SUCCESS;
    }

    /**
     * Returns the cached framework if present, otherwise tries the boot path and then the package
     * path. Only a FeatureException from the package path is kept, and it opens the dialog when
     * showDialog is true. Example: the framework package is not installed, so createByPms throws
     * cause 1, tmp is set, and the dialog opens with reboot false because 1 & 2 is 0.
     */
    final IFeatureFramework create(Boolean showDialog) {
        synchronized (LOCK) {
            if (mFeatureFramework != null) {
                return mFeatureFramework;
            }

            FeatureException tmp = null;
            try {
                mFeatureFramework = createByBoot();
            } catch (FeatureException e) {
                Log.i(TAG, "CreateByBoot FeatureException" + e);
                //try create by pms later.
            }
            if (mFeatureFramework == null) {
                try {
                    mFeatureFramework = createByPms();
                } catch (FeatureException e) {
                    tmp = e;
                    Log.i(TAG, "CreateByPms FeatureException" + tmp);
                }
            }

            boolean success = (mFeatureFramework != null);
            Log.i(TAG, "init for " + mContext.getPackageName() + " success ? " + success);
            if (tmp != null && showDialog) {
                // Bit value 2 in the exception's cause flags selects the reboot variant of the
                // dialog.
                boolean reboot = (tmp.mCause & 2) != 0;
                FeatureFrameworkDownloaderActivity.startDownloadedDialog(mContext, reboot);
            }
            return mFeatureFramework;
        }
    }

    /**
     * Looks up the system loader class through this class's own loader and invokes its static
     * loadFeatureFramework(Context). A FeatureException raised inside the invoked method is
     * rethrown to create; other failures are logged and give null.
     */
    private IFeatureFramework createByBoot() {
        try {
            ClassLoader bootLoader = FeatureLoader.class.getClassLoader();
            if (bootLoader == null) {
                Log.w(TAG, "createByBoot classLoader is null");
                return null;
            }

            Class FeatureLoaderClass;
            try {
                FeatureLoaderClass = bootLoader.loadClass(SYS_FEATURE_LOADER);
            } catch (java.lang.ClassNotFoundException e) {
                throw new FeatureException(1, "createByBoot not exist", e);
            }

            Method doWork = FeatureLoaderClass.getDeclaredMethod("loadFeatureFramework", Context.class);
            Object r = doWork.invoke(null, mContext);
            if (r instanceof IFeatureFramework) {
                IFeatureFramework ff = (IFeatureFramework) r;
                return ff;
            }
        } catch (InvocationTargetException e) {
            Throwable targetEx = e.getTargetException();
            Log.w(TAG, "createByBoot targetEx" + targetEx);
            if (targetEx instanceof FeatureException) {
                throw (FeatureException) targetEx;
            }
        } catch (Exception e) {
            Log.w(TAG, "createByBoot Exception:" + e.getClass());
        } catch (Throwable e) {
            Log.w(TAG, "createByBoot Throwable:" + e);
        }

        return null;
    }

    /**
     * Unlike the boot path, a missing framework package is thrown straight to create as
     * FeatureException cause 1.
     */
    private IFeatureFramework createByPms() {
        Log.i(TAG, "createByPms");
        ApplicationInfo app;
        try {
            app = mContext.getPackageManager().getApplicationInfo(
                    "com.huawei.featurelayer.featureframework", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "feature framework not fount");
            throw new FeatureException(1, "createByPms not exist", e);
        }

        ClassLoader parent = FeatureLoader.class.getClassLoader();
        // With this class's loader as parent, shared types such as IFeatureFramework are resolved
        // by the parent first, which the instanceof check below relies on.
        PathClassLoader cl = new PathClassLoader(app.publicSourceDir, app.nativeLibraryDir, parent);

        try {
            Class<?> featureEntry = cl.loadClass(FEATURE_FRAMEWORK_ENTRY_CLASS);
            Method doWork = featureEntry.getDeclaredMethod(FEATURE_FRAMEWORK_ENTRY_METHOD, Context.class);
            Object r = doWork.invoke(null, mContext);
            if (r instanceof IFeatureFramework) {
                IFeatureFramework ff = (IFeatureFramework) r;
                return ff;
            }
        } catch (InvocationTargetException e) {
            Throwable targetEx = e.getTargetException();
            if (targetEx instanceof FeatureException) {
                throw (FeatureException) targetEx;
            }
        } catch (Exception e) {
            Log.e(TAG, "createByPms Exception:", e);
        } catch (Throwable e) {
            Log.w(TAG, "createByPms Throwable:" + e);
        }

        Log.w(TAG, "createByPms IFeatureFramework is null");
        return null;
    }

    /**
     * Does nothing when no FeatureDecompression instance exists yet or when the id is null.
     */
    private static void decompressFeatureIfNeeded(String id) {
        FeatureDecompression fd = FeatureDecompression.getInstance();
        if (fd == null || id == null) {
            return;
        }
        fd.copyOneFeatureByPkg(id);
    }

    /**
     * Release featureLoader
     *
     * @return release result
     */
    public static int release() {
        // The framework is asked to release itself. Only INIT_SUCCESS clears the fields and the
        // singleton; any other code is returned and the loader kept, so release can be called
        // again.
        synchronized (LOCK) {
            FeatureLoader sTmp;
            if ((sInstance == null) || (sInstance.mFeatureFramework == null)) {
                Log.i(TAG, "release instance is already null");
                return INIT_SUCCESS;
            }

            IFeatureFramework ff = sInstance.mFeatureFramework;
            if (ff == null) {
                Log.i(TAG, "release mFeatureFramework is already null");
                sInstance = null;
                return INIT_SUCCESS;
            }

            int ret = ff.releaseFeature(sInstance.mFeatureFramework);
            if (ret == INIT_SUCCESS) {
                sTmp = sInstance;
                sTmp.mFeatureFramework = null;
                sTmp.mContext = null;
                sInstance = null;
            }

            return ret;
        }
    }

    /**
     * This method is used to check whether the feature exists
     *
     * @param featureId featureId
     * @return feature exist
     */
    public static boolean isFeatureExist(String featureId) {
        synchronized (LOCK) {
            // create(false) builds the framework here, without a dialog, if init's thread has not
            // done so. If that thread holds LOCK, this call waits for it.
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "isFeatureExist instance or feature framework is null");
                return false;
            }

            // The feature is copied before the framework is asked about it, so the check sees the
            // copied feature.
            decompressFeatureIfNeeded(featureId);

            boolean r = sInstance.mFeatureFramework.isFeatureExist(featureId);
            return r;
        }
    }

    /**
     * public method, load feature
     *
     * @param featureId featureId
     * @param entryPoint className
     * @return IFeature
     */
    public static IFeature loadFeature(String featureId, String entryPoint) {
        synchronized (LOCK) {
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "loadFeature instance or feature framework is null");
                return null;
            }

            decompressFeatureIfNeeded(featureId);

            return sInstance.mFeatureFramework.loadFeature(featureId, entryPoint);
        }
    }

    /**
     * Release feature
     *
     * @param df  feature to release
     * @return release feature result
     */
    public static int releaseFeature(IFeature df) {
        synchronized (LOCK) {
            if (sInstance == null || sInstance.create(false) == null) {
                Log.i(TAG, "releaseFeature instance or feature framework is null");
                // With no framework available there is nothing to release, and this is reported as
                // success.
                return INIT_SUCCESS;
            }

            return sInstance.mFeatureFramework.releaseFeature(df);
        }
    }

    /**
     * garbage collection
     */
    public static void gc() {
        // Runs two rounds of gc, finalization and gc with a one-second pause after each, on a
        // separate thread so the caller does not wait about two seconds. An interrupt is only
        // logged and the loop goes on.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final int gc_count = 2;
                for (int i = 0; i < gc_count; ++i) {
                    Runtime.getRuntime().gc();
                    System.runFinalization();
                    Runtime.getRuntime().gc();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.i(TAG, "gc InterruptedException");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Unlike the public lookups, this does not call create, so it gives null until the framework
     * has been built. The controller is loaded as a feature from the framework's own package, with
     * IUiController's canonical name as the entry point.
     */
    static IUiController getUiController() {
        synchronized (LOCK) {
            if (sInstance == null || sInstance.mFeatureFramework == null) {
                return null;
            }

            IFeature ctrl = sInstance.mFeatureFramework.loadFeature("com.huawei.featurelayer.featureframework", IUiController.class.getCanonicalName());
            if (ctrl instanceof IUiController) {
                return (IUiController) ctrl;
            }

            return null;
        }
    }

    @Deprecated
    public static Resources getFeatureResources(String featureId) {
        // Gives null when no UI controller can be obtained, including before the framework exists.
        IUiController ui = getUiController();
        if (ui == null) {
            return null;
        }

        return ui.getFeatureResources(featureId);
    }

    @Deprecated
    public static LayoutInflater getFeatureLayoutInflater(String featureId) {
        IUiController ui = getUiController();
        if (ui == null) {
            return null;
        }

        return ui.getFeatureLayoutInflater(featureId);
    }
}
