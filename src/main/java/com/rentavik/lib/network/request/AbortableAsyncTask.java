/*
 * Runs one HTTP POST in the background against a list of hosts. It moves to the next host whenever
 * the response is null, falls back to a second host list, and can sleep and start over until a
 * response arrives or the task is aborted. Tasks register in a shared map under their view id in
 * onPreExecute and unregister in onPostExecute, so abortAllRequests can flag and wake every
 * running task of one view. Abort and network loss are signalled by AbortedException, which is
 * thrown inside the host loop and caught there, ending the request with a null result. Subclasses
 * supply the connection itself and the conversion of the response text.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.util.LoggerExt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;

/**
 * Base for request tasks that try a list of hosts in turn and can be aborted per banner view.
 * Running tasks are registered in a static map keyed by rentavik view id, so abortAllRequests can
 * stop every task of one view.
 */
public abstract class AbortableAsyncTask extends SafeAsyncTask implements
        IAbortableRequest {

    protected static final String TAG = "RentavikRequestTask";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Maps view id to the list of its running tasks; read and written only under LOCK. A list is
     * created in the constructor; the shown code never removes a map entry, only the tasks in its
     * list.
     */
    private static final Map RUNNING_TASKS_MAP = new HashMap();

    private static final Object LOCK = new Object();

    /**
     * 15 min is 900,000 ms; the int constant is widened to long by getSleepBetweenRequestCycles.
     */
    private static final int SLEEP_BETWEEN_REQUEST = 15 * 60 * 1000; // 15 min.

    /**
     * Volatile because abortRequest runs on another thread while the background loop polls this
     * flag.
     */
    private volatile boolean mAborted;

    /**
     * Set only while sleep runs, so abortRequest can interrupt that thread and end the wait early.
     */
    private volatile Thread mWaitingThread;

    private boolean mShouldUseSecondLevelServers = true;

    private boolean mUseRequestCycle = true;

    private boolean mCanBeAborted = false;

    private IHostProvider mHostProvider;

    private String mContentType;

    public AbortableAsyncTask(String aUri, String aRentavikViewId) {
    	setUri(aUri);
    	setRentavikViewId(aRentavikViewId);

        // Every task starts abortable; setCanBeAborted can turn this off.
        mCanBeAborted = true;

        // The list must exist before onPreExecute; otherwise the task is not registered and
        // abortAllRequests cannot reach it.
        initMap();

        // Defaults to the ad host provider; setHostProvider can replace it before the task runs.
        mHostProvider = HostsProviderManager.getAdProvider();

        mContentType = "text/json; charset=utf-8";
    }

    private void initMap() {
    	String rentavikViewID = getRentavikViewId();
        if (rentavikViewID != null) {
            synchronized (LOCK) {
                List aList = (List) RUNNING_TASKS_MAP.get(rentavikViewID);
                if (aList == null) {
                    aList = new ArrayList(10);
                    RUNNING_TASKS_MAP.put(rentavikViewID, aList);
                }
            }
        } else {
            LOG.logWarning(
                    TAG,
                    "Can not create running tasks map for rentavik view with null rentavikViewID!");
        }
    }

    public void abortRequest() {
        // For a task that cannot be aborted the flag stays false, but a sleeping thread is still
        // interrupted. That only cuts the wait short, and the loop then retries from the first
        // host.
        if (mCanBeAborted) {
            mAborted = true;
        }
        Thread waitingThread = mWaitingThread;
        if (waitingThread != null) {
            waitingThread.interrupt();
        }
    }

    private void checkAborted() {
        // Throwing leaves the host loop in chainRequest, whose catch turns the abort into a null
        // result.
        if (mAborted) {
            String currentHost = getHost();
            if (currentHost == null) {
                currentHost = UriConstants.getInstance().getPrimaryHost();
            }
            throw new AbortedException("Request to " + currentHost
                    + " host has been aborted due closing of application or "
                    + "making it run in background. ");
        }
    }

    private boolean isHostAlive(String aHost) {
    	// Returns true for every host, so connect always goes on to tryToConnect.
    	return true;
    }

    private List getRunningTasksList() {
    	List result;
        String rentavikViewId = getRentavikViewId();
        if (rentavikViewId == null) {
            result = null;
        } else {
        	result = (List) RUNNING_TASKS_MAP.get(rentavikViewId);
        	if(result == null) {
        		result = null;
        	}
        }
        return result;
    }
    
    protected void onPreExecute() {
  		// Registration and removal hold LOCK so they do not interleave with abortAllRequests
  		// iterating the same list.
  		synchronized (LOCK) {
            List runningTasksList = getRunningTasksList();
            if (runningTasksList != null) {
                runningTasksList.add(this);
            } else {
                LOG.logWarning(TAG,
                        "Current asynchronous task for {0} rentavik banner can "
                                + "not be canceled on banner destroy! It will be "
                                + "finished in background.",
                                getRentavikViewId());
            }
        }
        super.onPreExecute();
    }

    protected void onPostExecute(Object aResult) {
        // The task is unregistered only after super.onPostExecute returns.
        super.onPostExecute(aResult);
        synchronized (LOCK) {
            List runningTasksList = getRunningTasksList();
            if (runningTasksList != null) {
                runningTasksList.remove(this);
            } else {
                LOG.logWarning(TAG,
                        "Current asynchronous task for {0} rentavik banner can "
                                + "not be canceled on banner destroy! It will be "
                                + "finished in background.",
                                getRentavikViewId());
            }
        }
    }

	/**
	 * Flags each abortable task of the view, wakes it if it is sleeping, and empties the list.
	 * Tasks that cannot be aborted are also removed; they finish in the background, and their
	 * later removal in onPostExecute finds nothing to remove.
	 */
	public static void abortAllRequests(String aRentavikViewId) {
        if (aRentavikViewId != null) {
            synchronized (LOCK) {
                LOG.logInfo(TAG, "Aborting all running requests for {0} banner instance...", aRentavikViewId);
                List list = (List) RUNNING_TASKS_MAP.get(aRentavikViewId);
                if (list != null) {
                    int cnt = 0;
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        AbortableAsyncTask task = (AbortableAsyncTask) iterator.next();
                        LOG.logDebug(TAG, "Aborting {0} request...", task);
                        if (task.isCanBeAborted()) {
                            task.abortRequest();
                            cnt++;
                            LOG.logInfo(
                            		TAG,
                            		"Running request {0} banner instance has been aborted.",
                            		task);
                        } else {
                            LOG.logInfo(
                                    TAG,
                                    "Running request {0} banner instance could not be aborted.",
                                    task);
                        }
                        // Removing through the iterator keeps the iteration valid while the list
                        // is emptied.
                        iterator.remove();
                    }

                    LOG.logInfo(TAG, "{0} running requests for {1} banner instance have been aborted.", Integer.valueOf(cnt), aRentavikViewId);
                } else {
                    LOG.logWarning(TAG, "Can not cancel requests for {0} rentavik banner because no requests have been made yet.", aRentavikViewId);
                }
            }
        }
    }

    public boolean isAborted() {
        return mAborted;
    }

    /*
     * One stop shop for making a request. Makes full roundtrip and runs level
     * one server list. Iterates through each server and returns when a good
     * server is hit, or null if none are available.
     */
    protected String makeRequest() {
        // Posts to the task's uri; the host for each attempt is passed separately to tryToConnect.
        HttpPost aPost = new HttpPost(getUri());
        aPost.setHeader("Content-type", mContentType);
        return chainRequest(getLevelOneServers(), aPost, false);
    }

    protected List getLevelOneServers() {
        return mHostProvider.getLevelOneHosts();
    }

    protected List getLevelTwoServers() {
        return mHostProvider.getLevelTwoHosts();
    }

    /*
     * Executes server request, when there is failure, it then iterates through
     * the given server list. Serial cycle through the list until a good server
     * has been hit or null if none are available.
     */
    private String chainRequest(List aServerList, HttpPost aPost,
            boolean isLevelTwo) {

        // Take level-one hosts [A, B] where both give null. After B, a nested call tries the
        // level-two list and stops after its last host. If that also gives null and cycling is on,
        // the task sleeps and restarts from A; otherwise the loop breaks. Any non-null response
        // stops the loop at once.
        String result = null;
        Iterator iterator = aServerList.iterator();

        try {
            while (iterator.hasNext()) {
                String host = (String) iterator.next();
                // The current host is recorded before connecting, so the abort and offline
                // messages and toString can name it.
                setHost(host);
                HttpHost aHost = new HttpHost(host);

                // Checked before every attempt; going offline throws and ends the whole request
                // with null.
                checkNetworkAvailability();

                result = connect(aHost, aPost);

                if (result != null) {
                    break;
                }

                if (iterator.hasNext() == false) {
                    // Only the level-one call can descend. The nested level-two call has
                    // isLevelTwo true, so it just runs out of hosts and returns.
                    if (mShouldUseSecondLevelServers && !isLevelTwo) {
                        result = chainRequest(getLevelTwoServers(), aPost,
                                true);

                        if (result == null && mUseRequestCycle) {
                            // we have to determine whether to schedule next
                            // attempt to reconnect to servers
                            checkAborted();
                            sleep();
                            // Resetting the iterator repeats the level-one list, and after it the
                            // level-two list, after each sleep, with no limit on cycles while the
                            // task is not aborted.
                            iterator = aServerList.iterator();
                        } else {
                            break;
                        }
                    }
                }

                // Also runs right after a sleep, so an abort that interrupted the sleep stops the
                // loop before the next host is tried.
                checkAborted();

            }
        } catch (AbortedException e) {
            // Both abort and network loss end here. result is still null at that point, because
            // the loop only continues after a null response.
            LOG.logDebug(TAG, e.getError());
        }

        return result;
    }

    private void checkNetworkAvailability() {
        if (!RequestManager.isOnline()) { // connection can be lost at any time
            String currentHost = getHost();
            if (currentHost == null) {
                currentHost = UriConstants.getInstance().getPrimaryHost();
            }

            throw new AbortedException("Request to " + currentHost
                    + " can not be done due network is unavailable. Aborted.");
        }
    }

    /**
     * Get sleep between request cycles in millis. This method can be overridden
     * by subclasses to set different values of sleep between attempts to
     * connect to servers.
     * 
     * @return sleep between request cycles.
     */
    protected long getSleepBetweenRequestCycles() {
        // Subclasses override this to change the wait between full cycles.
        return SLEEP_BETWEEN_REQUEST;
    }

    /**
     * Sleeps between request cycles
     */
    private void sleep() {
        try {
            long sleepCycleInMillis = getSleepBetweenRequestCycles();

            LOG.logInfo(TAG, "Servers are not available. Scheduling next attempt in {0} ms.", Long.valueOf(sleepCycleInMillis));

            // The thread is published before the abort check, so an abort after this point can
            // interrupt the sleep; if the flag is already set, the sleep is skipped.
            mWaitingThread = Thread.currentThread();
            if (!mAborted) {
                Thread.sleep(sleepCycleInMillis);
            }
        } catch (InterruptedException e) {
            // Interruption only ends the wait; the caller's following checkAborted decides whether
            // to stop.
            LOG.logDebug(TAG, "Aborted scheduled request to server.");
        } finally {
            // Cleared in finally, so a later abortRequest does not interrupt this thread after it
            // has left the wait.
            mWaitingThread = null;
        }
    }

    /**
     * Try to connect to server by given host.
     * 
     * @param aHost
     *            host to connect.
     * @param aPost
     *            post request.
     * @return server response or null if failure occured.
     */
    private String connect(HttpHost aHost, HttpPost aPost) {
        String result = null;
        if (!isHostAlive(getHost())) {
            logCouldNotConnect();
        } else {
            try {
                // Any exception from tryToConnect is logged and treated as a null response, so the
                // loop moves on to the next host.
                result = tryToConnect(aHost, aPost);
            } catch (Exception e) {
                LOG.logError(TAG, "tryToConnect threw unchecked exception!");
                LOG.logThrowable(TAG, e);
            }
        }
        return result;
    }

    protected Object doInBackground(Void... aParams) {
        super.doInBackground(aParams);

        // makeRequest blocks this background thread through all retries and sleeps. A null
        // response gives a null task result without calling convertServerResponse.
        String response = makeRequest();
        if (response != null) {
            try {
                // A conversion failure is logged and also gives a null result.
                return convertServerResponse(response);
            } catch (Exception e) {
                LOG.logError(TAG, "convertServerResponse threw unchecked exception!");
                LOG.logThrowable(TAG, e);
            }
        }

        return null;
    }

    /**
     * Called if remote host is not alive.
     */
    private void logCouldNotConnect() {
        LOG.logError(TAG, "Could not connect to remote host: {0}", getUri());
        LOG.logError(TAG, "Moving to next one...");
    }

    public String toString() {
        String result = "Request to uri {0} to host {1} related to wtih rentavik banner {2}.";

        result = MessageFormat.format(result, getUri(), getHost(),
                getRentavikViewId());

        return result;
    }

	protected abstract Object convertServerResponse(final String aResponse);

    /**
     * Connects to given host by post request.
     * 
     * @param aHost
     *            host to connect.
     * @param aPost
     *            request.
     * @return server response or null if failure occured.
     */
    protected abstract String tryToConnect(HttpHost aHost, HttpPost aPost);

    protected boolean isCanBeAborted() {
        return mCanBeAborted;
    }

    protected void setCanBeAborted(boolean aCanBeAborted) {
        // Must be set before abortRequest or abortAllRequests runs to take effect. A task that
        // cannot be aborted is still removed from the list by abortAllRequests.
        mCanBeAborted = aCanBeAborted;
    }

    public void setHostProvider(IHostProvider aHostProvider) {
        mHostProvider = aHostProvider;
    }

    public boolean isShouldUseSecondLevelServers() {
        return mShouldUseSecondLevelServers;
    }

    public void setShouldUseSecondLevelServers(
            boolean aShouldUseSecondLevelServers) {
        mShouldUseSecondLevelServers = aShouldUseSecondLevelServers;
    }

    public boolean isUseRequestCycle() {
        return mUseRequestCycle;
    }

    public void setUseRequestCycle(boolean aUseRequestCycle) {
        mUseRequestCycle = aUseRequestCycle;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String aContentType) {
        mContentType = aContentType;
    }

}
