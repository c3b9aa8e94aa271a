package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * The class to handle any response from server as one queue of advertising
 * components. <br/>
 * Implementation of this class isn't thread safe. But also, this class
 * guarantee that any instance of this class will be associated with only one
 * Rentavik view in one moment of time.
 * 
 */
public final class ComponentQueue {
	/**
	 * Name of the parameter to pass current context
	 */
	public static final String CONTEXT = "context";

	/**
	 * Name of the parameter to pass current advertise item *
	 */
	public static final String ADVERTISE = "advertise";

	/**
	 * Name of the parameter to pass {@link ResponseSaver} to the component from
	 * configuration file
	 */
	public static final String RESPONSE_SAVER = "responseSaver";

	static final LoggerExt LOG = LoggerExt.getInstance();

	private static final String TAG = "ComponentQueue";

	/**
	 * Pending elements, polled from the front, so each one is tried at most once.
	 */
	final LinkedList mQueueElements;

	/**
	 * Must be set through setFaildToShowCollector before execute. getController adds to it
	 * unchecked, and handleFailedItems throws if it is null.
	 */
	Set mFailedToShow;

	ResponseSaver mResponseSaver;

	// parent rentavik view for current component
	final RentavikView mRentavikView;

	// full request data for current rentavik view
	final RequestData mFullRequestData;

	private IRentavikAdListener mRentavikAdListener;

	// set by stopQueue(); prevents further execution of the queue
	private boolean mIsStopped;

	IAdaptorController mCurrentComponentController;

	ComponentQueueElement mCurrentElement;
	
	IQueueComponentListener mComponentQueueListener;

	private Map mClientTargetingParams;
	
	public ComponentQueue(Collection components, RequestData fullRequestData, RentavikView parent, ResponseSaver responseSaver) {
		Assert.assertNotNull("Queue components can not be null!", components);
		Assert.assertNotNull("Queue fullRequestData can not be null!", fullRequestData);
		Assert.assertNotNull("Parent can not be null!", parent);
		
		mRentavikView = parent;
		mFullRequestData = fullRequestData;
		
		// The collection is copied, so polling never consumes the caller's collection.
		mQueueElements = new LinkedList(components);
		mResponseSaver = responseSaver;
	}
	
	/**
	 * Tries the next element. failedToShow calls this again, so a failure moves down the queue.
	 * When the queue is exhausted, the listener is asked to re-request the server, so the listener
	 * must be set by then.
	 */
	public final void execute() {
		LOG.logInfo(TAG, "Executing main queue...");
		if (mIsStopped) {
			LOG.logInfo(TAG, "Queue was stopped.");
			return;
		}
		
		mCurrentComponentController = getController();
		
		if (mCurrentComponentController != null) {
			// Parent and listeners are attached before the change is announced and before start,
			// so the controller is fully wired when it runs.
			configureCurrentComponent();
			notifyComponentChange();
			mCurrentComponentController.start();
		} else {
			LOG.logInfo(TAG, "No more components in queue.");
			mComponentQueueListener.rerequestServer();
		}
	}
	
	private IAdaptorController getController() {
		IAdaptorController result = null;
		// get and remove from queue
		while ((mCurrentElement = (ComponentQueueElement) mQueueElements.poll()) != null) {
			Map params = createControllerParameters();
			
			result = mCurrentElement.getController(params);
			if (result != null) {
				// The same targeting map goes to every created controller, and it is null if
				// setExplicitParams was never called.
				result.setClientTargetParams(mClientTargetingParams);
				break;
			} else {
				FailedToShow failed = new FailedToShow(mFullRequestData.getPublisher(),
						mFullRequestData.getZone(), mCurrentElement.getCreativeData().getCrid());
				
				mFailedToShow.add(failed);
				LOG.logInfo(TAG, "{0} has been added to failed collector.", mCurrentElement);
			}
		}
		
		return result;
	}

	private Map createControllerParameters() {
		Map params = new HashMap(5);
		// add context, advertisement from current element and responseSaver
		params.put(CONTEXT, mRentavikView.getContext());
		params.put(ADVERTISE, mCurrentElement.getCreativeData());
		params.put(RESPONSE_SAVER, mResponseSaver);
		return params;
	}
	
	final void printUnshownComponents() {
		if (!mQueueElements.isEmpty()) {
			StringBuilder components = new StringBuilder();
			for (Iterator i = mQueueElements.iterator(); i.hasNext();) {
				ComponentQueueElement element = (ComponentQueueElement) i.next();
				components.append(element.toString());
			}
			
			LOG.logInfo(TAG, "Components that were not shown because one of them had been already shown successfully: {0}", components);
		} else {
			LOG.logInfo(TAG, "All advertise components were handled.");
		}
	}
	
	final void printFailedToShowComponents() {
		if (!mFailedToShow.isEmpty()) {
			StringBuilder failedComponents = new StringBuilder();
			for (Iterator i = mFailedToShow.iterator(); i.hasNext(); ) {
				FailedToShow item = (FailedToShow) i.next();
				failedComponents.append(item.toString()).append("\n");
			}
			
			LOG.logInfo(TAG, "Failed to show components are: {0}", failedComponents.toString()); 
		}
	}


	private void configureCurrentComponent() {
		// attach parent and lifecycle listener
		mCurrentComponentController.setParent(mRentavikView);
		mCurrentComponentController.setLifeCycleListener(mLcListener);
		// attach Rentavik ad listener
		mCurrentComponentController.setBursltlyAdListener(mRentavikAdListener);
    }
	
	private void notifyComponentChange() {
		if (mComponentQueueListener != null) {
			mComponentQueueListener.componentChanged(mCurrentComponentController);
		}
	}

	public final Set getFaildToShowCollector() {
		return mFailedToShow;
	}
	
	final IAdaptorController getCurrentComponent() {
		return mCurrentComponentController;
	}
	
	/**
     * Receives the queue-specific lifecycle events of the current adaptor
     * controller.
     *
     */
    private final IAdaptorController$IComponentQueueLifecycleListener mLcListener = new IAdaptorController$IComponentQueueLifecycleListener() {

		public void failedToShow(List failedToShow) {
			handleFailedItems(failedToShow);
			
			LOG.logInfo(TAG, "Component was failed to show! Moving to next one...");
			printFailedToShowComponents();
			
			/*
			 * initiate moving (if we have another ones in queue) cos current one
			 * was failed
			 */
			execute();
		}

		// Unlike failedToShow, this does not call execute, so the remaining elements stay unshown.
		public void successToshow(List failedToShow) {
			/*
			 * if we get here so we have to stop execution current queue
			 * and do not start next queue again. All unshown components will be
			 * collected
			 */
			handleFailedItems(failedToShow);
			
			printUnshownComponents();
			printFailedToShowComponents();
			
			LOG.logInfo(TAG, "Component showing was tracked on server, stopping queue execution...");
		}

		private void handleFailedItems(List failedToShow) {
			if (mFailedToShow == null) {
				throw new IllegalArgumentException("Can not precess queue without parent failed to show collector!");	
			}
			
			if (!failedToShow.isEmpty()) {
				mFailedToShow.addAll(failedToShow);
			}
			
		}

		
		@Override
		public void startAutorefreshByParam(int refreshInterval) {
			// mComponentQueueListener must be non-null here.
			mComponentQueueListener.scheduleRequest(refreshInterval);
			
		}
	};
    public final void setFaildToShowCollector(Set faildToShowCollector) {
        mFailedToShow = faildToShowCollector;
        LOG.logInfo(TAG, "New failed to show items collector was set");
    }

	public final void setComponentChangeListener( IQueueComponentListener listener) {
		mComponentQueueListener = listener;
	}

	public final void setExplicitParams(Map clientTargetParams) {
		mClientTargetingParams = clientTargetParams;
	}

	public final void setRentavikAdListener(IRentavikAdListener rentavikAdListener) {
		mRentavikAdListener = rentavikAdListener;
	}

	/**
	 * Used to forcibly stop queue execution (lazy non-executing of components)
	 * as well as to forcibly stop the current one.
	 * 
	 */
	public final void stopQueue() {
		// The flag is set first so that any later execute returns at once. Clearing drops every
		// element not yet tried.
		mIsStopped = true;
		mQueueElements.clear();
		if (mCurrentComponentController != null) {
			mCurrentComponentController.stop();
		}
	}

	public interface IQueueComponentListener {
		void componentChanged(IAdaptorController controller);
		
		void scheduleRequest(int interval);
		
		void rerequestServer();
	}
}
