package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Cookie Manager is entry point to all Cookie actions. It initializes, stores,
 * and prepares cookies for use.
 * 
 * <u>How it works.</u>
 * <p>
 * Once the method that initializes CookieManager is called, it loads all valid
 * cookies from SQLiteCookieStorage into MemoryCookieStorage on a background
 * thread. Any other call to CookieManager waits until this finishes.
 * Repeated init calls are ignored. New cookies are stored into
 * MemoryCookieStorage and then saved to the SQLite database in background.
 * </p>
 */
public final class CookieManager {
    /**
     * Logging tag.
     */
    static final String TAG = "CookieManager";

    /**
     * Default logger object.
     */
    static final LoggerExt LOG =
            LoggerExt.getInstance();
    
    /**
     * Latch for waiting.
     */
    static final CountDownLatch LATCH = new CountDownLatch(1);
    /**
     * Queue that will be used to store cookie save requests.
     */
    private static final Executor SAVE_QUEUE = 
        Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public final Thread newThread(Runnable r) {
                    // Single-thread executor, so database saves run one at a time in submission
                    // order.
                    Thread th = new Thread(r);
                    Utils.lowerThreadPriority(th);
                    // SAVE_THREAD_NAME is declared below but is a compile-time constant, so it is
                    // already set when this factory runs.
                    th.setName(SAVE_THREAD_NAME);
                    return th;
                }
            });
                
    /**
     * Name of the thread that will be used during save process.
     */
    private static final String SAVE_THREAD_NAME = "db save cookies thread";
    
    
    /** Memory cookie storage. */
    static ICookieStorage sMemoryCookieStorage;
    /** SQLite cookie storage. */
    static ICookieStorage sSQLiteCookieStorage;
    /** Indicates that manager was initialized. */
    static volatile boolean sIsReady;
    /** Indicates that manager initialization was started. */
    static volatile boolean sIsInitStarted;

    /**
     * Private constructor, this will prevent direct object calls.
     */
    private CookieManager() {
        super();
    }

    /**
     * Init method for Cookie Manager. All work happens on a
     * background (low priority) thread and all next actions on CM will
     * be waiting for this thread. 
     * 
     * @param ctx - the context object.
     */
    public static void initCookieManager(final Context ctx) {
        // mark that init started to exclude double init
        if (!sIsInitStarted) {
            // Only the first call starts loading; later calls return at once.
            sIsInitStarted = true;
        } else {
            return;
        }
        
        // Only the application context is kept by the background thread.
        final Context appCtx = ctx.getApplicationContext();
        final Thread th = new Thread(
            new Runnable() {
                @Override
                public final void run() {
                    LOG.logDebug(TAG, 
                        "Starting CookieManager initialization process...");
                    // The SQLite storage must exist first, because the memory storage is filled
                    // from its valid cookies.
                    try {
                        sSQLiteCookieStorage = new SQLiteCookieStorage(appCtx);
                        sMemoryCookieStorage = new MemoryCookieStorage(
                            sSQLiteCookieStorage.getValidCookies());
                    } catch (RuntimeException e) {
                        LOG.logError(TAG, "Exception during CookieManager "
                            + "initialization: {0}", e.getMessage());
                        // Without the stored cookies the manager still keeps new ones in memory.
                        sMemoryCookieStorage = new MemoryCookieStorage(null);
                    } finally {
                        // sIsReady is set before the latch is released, so woken waiters see it true.
                        // The latch has count 1 and is never replaced. After destroy and a new init it
                        // stays at zero, and waitForReadyState loops until sIsReady turns true again.
                        sIsReady = true;
                        LATCH.countDown();
                    }
                    LOG.logDebug(TAG, "CookieManager initialization " +
                        "process has finished.");
                }
            });
        Utils.lowerThreadPriority(th);
        th.setName("Cookie init thread.");
        th.start();
    }
    
    /**
     * This method checks if we has started initializing process.
     */
    private static void checkManager() {
        // Checks only that init has started; waiting for it to finish is done separately by
        // waitForReadyState.
        if (sIsInitStarted) {
            return;
        } else {
            throw new RuntimeException("Can not use CookieManager before it "
                + "was initialized. Call CookieManager.initCookieManager() "
                + "method first!");
        }
    }
    
    /**
     * Waits until initialization was finished.
     */
    private static synchronized void waitForReadyState() {
        try {
            while (!sIsReady) {
                // On interrupt, the flag is restored and the method returns before init finishes.
                // Callers may then see null storages.
                LATCH.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.logWarning(TAG, "Thread was interrupted while waiting for "
                + "manager initialization!");
        }
    }
    
    
    /**
     * Get all valid cookies. If there are none, returns <b>null</b>.
     * 
     * @return cookie array.
     */
    public static CookieHolder[] getValidCookies() {
        checkManager();
        waitForReadyState();
        
        // Stays null, not an empty array, when the memory storage has no valid cookies.
        CookieHolder[] result = null;
        Collection<?> coll = 
            sMemoryCookieStorage.getValidCookies();
        if (!coll.isEmpty()) {
            result = new CookieHolder[coll.size()];
            int pos = 0;
            for (Object wrapper: coll) {
                // Relies on the memory storage returning CookieHolderWrapper elements; any other
                // type throws ClassCastException.
                result[pos++] = ((CookieHolderWrapper) wrapper).getCookie();
            }
        }
        return result;
    }

    /**
     * Saves cookies that were received.
     * Ignores <b>null</b> and empty arrays.
     * 
     * @param newCookies - the arrays of cookies to save.
     */
    public static void saveCookies(final CookieHolder[] newCookies) {
        checkManager();
        waitForReadyState();

        if (newCookies != null && newCookies.length > 0) {
            // Arrays.asList gives a fixed-size view backed by the caller's array. The memory
            // storage is updated on this thread first; the database write is only queued.
            final List<CookieHolder> workCookies = 
                Arrays.asList(newCookies);
            try {
                sMemoryCookieStorage.processCookies(workCookies);
                final DbSaveWorker worker = new DbSaveWorker(
                    workCookies, sSQLiteCookieStorage);
                SAVE_QUEUE.execute(worker);
            } catch (Exception e) {
                LOG.logError(TAG, "Exception during saving new cookies: {0}",
                    e.getMessage());
            }
        }
    }

    /**
     * Getter for SQLite cookie storage inner link. 
     * 
     * @return the SQLite storage.
     */
    public static synchronized ICookieStorage getSQLiteCookieStorage() {
        checkManager();
        waitForReadyState();
        return sSQLiteCookieStorage;
    }
    
    /**
     * Getter for Memory cookie storage inner link. 
     * 
     * @return the memory storage.
     */
    public static synchronized ICookieStorage getMemoryCookieStorage() {
        checkManager();
        waitForReadyState();
        return sMemoryCookieStorage;
    }
    
    /**
     * Setter for SQLite cookie storage inner link. 
     * @param storage - the storage
     */
    static synchronized void setSQLiteCookieStorage(
            final ICookieStorage storage) {
        checkManager();
        waitForReadyState();
        sSQLiteCookieStorage = storage;
    }
    
    /**
     * Setter for Memory cookie storage inner link. 
     * @param storage - the storage
     */
    static synchronized void setMemoryCookieStorage(
            final ICookieStorage storage) {
        checkManager();
        waitForReadyState();
        sMemoryCookieStorage = storage;
    }

    /**
     * Makes sure that cookie manager was initialized.
     * Unlike <code>checkManager()</code> it does not throw
     * and exits quietly.
     * 
     * @return <code>true</code> if cookie manager is initialized.
     */
    static synchronized boolean isInitialized() {
        // false only if init never started. Otherwise this blocks until loading has finished.
        boolean result = false;
        try {
            checkManager();
        } catch (RuntimeException dontcare) {
            return result;
        }
        waitForReadyState();
        result = true;
        return result;
    }

    /**
     * Method that cleans up CookieManager's state.
     */
    static synchronized void destroy() {
        checkManager();
        waitForReadyState();
        // Resets the flags so initCookieManager can run again. The storages become null until the
        // next init completes.
        sIsInitStarted = false;
        sIsReady = false;
        sSQLiteCookieStorage = null;
        sMemoryCookieStorage = null;
    }

    /**
     * Stores new cookies to the given storage in background.
     */
    static class DbSaveWorker implements Runnable {

        /**
         * Don't need to clone this list, we use it only in read mode.
         */
        private final List mNewCookies;

        /**
         * Link to cookie storage.
         */
        private final ICookieStorage mStorage;

        /**
         * Constructor. Assigns the received cookies.
         * 
         * @param cookies - the cookies.
         * @param storage - the cookies storage.
         */
        DbSaveWorker(final List cookies, final ICookieStorage storage) {
            super();
            mNewCookies = cookies;
            mStorage = storage;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Exceptions are logged and swallowed, so one failed save does not stop the queue from
            // running later saves.
            try {
                mStorage.processCookies(mNewCookies);
            } catch (Exception e) {
                LOG.logError(TAG,
                    "Exception during saving new cookies: {0}", e.getMessage());
            }
        }
    }
 }
