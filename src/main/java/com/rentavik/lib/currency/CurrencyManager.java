package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;
import com.rentavik.lib.currency.request.CurrencyRequester;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the virtual currency balance of the current user account.
 * <p>For a currency account it keeps:<ul>
 *     <li>The current publisher ID.
 *     <li>The current user ID.
 *     <li>The current account balance.
 */
public final class CurrencyManager implements ICurrencyManager {
	
	/** object TAG for logging purpose */
	private static final String TAG = "CurrencyManager"; //$NON-NLS-1$
	
	/** common logger */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	/** contais current account info */
	private static AccountInfo sAccountInfo;
	/** user account storage, see {@link UserAccountStorage} */
	private static UserAccountStorage sStorage;
	/** true when initialized */
	private static volatile boolean sIninialized;
	
	/** current registered listeners */
	private static final List LISTENERS = new ArrayList();
	
	/**
	 * Initialize manager for specific publisherId
	 * @param ctx Android context for be able to access device info
	 * @param publisherId current application publisher ID
	 */
	@Override
	public final synchronized void initManager(Context ctx, String publisherId) {
		// The context is stored before the publisher id check, so it is kept even when
		// initialization is rejected.
		Utils.setApplicationContext(ctx);
		
		// A null or empty id leaves sIninialized false, so balance and backup calls keep throwing
		// IllegalStateException.
		if (publisherId != null && publisherId.length() > 0) {
			RequestManager.initRquestManager(ctx);
			// This must run before getInstance is used, since every storage file operation
			// resolves against the cache directory set here.
			UserAccountStorage.setApplicationContext(ctx.getApplicationContext());
			sStorage = UserAccountStorage.getInstance();
			sAccountInfo = new AccountInfo(publisherId);
			// Runs before the current account is loaded. Accounts of the current device are
			// skipped, so the current account is never linked to itself.
			linkAccounts();
			// autoCreate is true, so account is never null here. isNew means no cache file was
			// found.
			UserAccount account = sStorage.getAccount(sAccountInfo, true);
			
			// Only a fresh account whose user id is the device id gets a server reset before its
			// first save.
			if (account.isNew()) {
				resetBalanceIfNeed(sAccountInfo);
				sStorage.saveAccount(account);
			}
			// The volatile flag is written last, so a thread that sees it true also sees sStorage
			// and sAccountInfo.
			sIninialized = true;			
		} else {
			LOG.logError(TAG, "Pulisher id : {0} is incorrect! Publisher id should be not null and should " +
					"not be an empty string.", publisherId);
		}
	}
	
    /**
     * Links all stored device id based accounts of other devices to the current account.
     */
    private void linkAccounts() {
        // Includes every readable file in the cache directory, whatever its publisher id.
        List accounts = sStorage.getAllAccounts();
        String currentDeviceId = Utils.getDeviceId();
        List alreadyUnited = new ArrayList();
        
        for (UserAccount account : (List<UserAccount>) accounts) {
            String deviceId = account.getDeviceId();
            
            // link previous accounts to the current account, once per device
            if (account.isUserIdDeviceIdBased() && !deviceId.equals(currentDeviceId)
                    && !alreadyUnited.contains(deviceId)) {
                // Several stored accounts can share one foreign device id; only the first one
                // sends a link request.
                alreadyUnited.add(deviceId);
                linkAccount(account, sAccountInfo);
            }
        }
        alreadyUnited.clear();
    }
    
	@Override
	public final void addCurrencyListener(ICurrencyListener listener) {
		if (listener != null) {
			// Duplicates are not filtered, so a listener added twice is notified twice. remove
			// drops one occurrence.
			LISTENERS.add(listener);
		}
	}

	@Override
	public final void removeCurrencyListener(ICurrencyListener listener) {
		if (listener != null) {
			LISTENERS.remove(listener);
		}
	}
	
	@Override
	public final void removeAllCurrencyListeners() {
		LISTENERS.clear();
	}
	

	@Override
	public final String getUserId() {
		// Returns null before initialization instead of throwing.
		return sIninialized ? sAccountInfo.getUserId() : null;
	}

	
	private int getBalance(AccountInfo accInfo) {
		checkAccountInfo(accInfo);
		UserAccount account = sStorage.getAccount(accInfo, false);
		// A missing account reads as 0 and is not created.
		return account != null ? account.getActualBalance() : 0; 
	}
	

	/**
	 * Get current balance from cache
	 * @return 0 if empty account
	 */
	@Override
	public final int getBalance() {
		checkInitialized();
		return getBalance(sAccountInfo);
	}
	
	/**
	 * Increase current balance
	 * @param amount to increase on required
	 * @return actual balance
	 */
	@Override
	public final int increaseBalance(int amount) {
		checkInitialized();
		return changeBalance(sAccountInfo, amount, true);
	}
	
	/**
     * Decrease current balance
     * @param amount to decrease on required
     * @return actual balance
     */
	@Override
	public final int decreaseBalance(int amount) {
		checkInitialized();
		return changeBalance(sAccountInfo, amount, false);
	}
	
    /**
     * see {@link UserAccountStorage#getCachedFileList()}
     * @return currence file list
     */
	@Override
	public final String[] backupFileNames() {
		checkInitialized();
		return sStorage.getCachedFileList();
	}

	
	/**
	 * Send Reset request for device id if required
	 */
	private void resetBalanceIfNeed(AccountInfo accInfo) {
		// Custom user ids are never reset; only an id equal to the current device id is.
		if (accInfo.getUserId().equals(Utils.getDeviceId())) {
			resetBalance(sAccountInfo);
		}
	}	
	
	/**
     * Clears stored account data and sends balance reset request to server
     * @param accInfo account info 
     */
	private void resetBalance(AccountInfo accInfo) {
		UserAccount account = sStorage.getAccount(accInfo, true);
		
		// A new account has no cache file name, so there is nothing to delete.
		if (!account.isNew()) {
			sStorage.clearStorage(account.getCacheFilename());
		}
		// The reset request is sent whether or not a file existed.
		new CurrencyRequester(LISTENERS, account).requestBalanceReset(accInfo);
	}
	
    /**
     * Sends request to link an account to the primary account
     * @param account account that will be linked to accTo
     * @param accTo account that will be used as a primary
     */
	private void linkAccount(UserAccount account, AccountInfo accTo) {
		new CurrencyRequester(LISTENERS, account).requestLinkAccount(accTo);
	}

	
    /**
     * Change balance at internal storage; amount is added to income or outcome total
     * @param accInfo account info
     * @param amount to change balance
     * @param inc is required to increase or decrease balance
     * @return actual balance
     */
	private int changeBalance(AccountInfo accInfo, int amount, boolean inc) {
		// Example: server total 50, income 10, outcome 3 gives 57; decreaseBalance(5) makes
		// outcome 8 and the balance 52.
		checkAccountInfo(accInfo);
		UserAccount account = sStorage.getAccount(accInfo, true);
		
		if (account != null) {
			int oldBalance = account.getActualBalance();
			if (inc) {
				account.setTotalIncomeAmount(account.getTotalIncomeAmount() + amount);
			} else {
				account.setTotalOutcomeAmount(account.getTotalOutcomeAmount() + amount);
			}
			// Saved before notifying, so a listener calling getBalance sees the new value.
			sStorage.saveAccount(account);
			notifyListeners(accInfo, oldBalance, account.getActualBalance());
			return account.getActualBalance();
		}
		return 0;
	}
	
	   
    /**
     * Notifies all listeners
     * @param oldBalance old balance value
     * @param newBalance new balance value
     */
    private void notifyListeners(AccountInfo accInfo, int oldBalance, int newBalance) {
        if (!LISTENERS.isEmpty()) {
            // One event instance is shared by all listeners.
            BalanceUpdateEvent updateEvent = new BalanceUpdateEvent(newBalance, oldBalance);
            
            for (Object listener : new ArrayList(LISTENERS)) {
                ((ICurrencyListener) listener).didUpdateBalance(updateEvent);
            }
        }
    }
    
    /**
     * Client need to call that method when need to update server balance value. 
     * 
     * @throws IOException in case of no network interface available
     * @throws IllegalStateException in case of not initialized
     */
    @Override
	public final void checkForUpdate() throws IOException {
    	checkInitialized();
    	checkForUpdate(sAccountInfo); 
    }

    /**
     * Same as {@link #checkForUpdate()}.
     * @param accInfo from which account information will be retrieved   
     */
    private void checkForUpdate(AccountInfo accInfo) throws IOException {
    	// An offline call throws before any account is looked up or created.
    	if (!RequestManager.isOnline()) {
    		LOG.logDebug(TAG, "No network connection.");
    		throw new IOException("No network connection.");
    	}
    	
		checkAccountInfo(accInfo);
    	UserAccount account = sStorage.getAccount(accInfo, true);
		new CurrencyRequester(LISTENERS, account).requestBalanceUpdate(accInfo);
    }

	
	
	/*
	 * Not API methods
	 * 
	 */	
    
	/**
     * Checks that library has been initialized. Throws  {@link IllegalStateException} exception in 
     * case is has not initialized yet.
     */
    private void checkInitialized() {
    	if (!sIninialized) {
    		throw new IllegalStateException("CurrencyManager has noot been properly " //$NON-NLS-1$
    				+ "initialized yet! Call for initManager first.");   //$NON-NLS-1$
    	}
    }
    
	/**
	 * Checks input account infor object
	 */
	private void checkAccountInfo(AccountInfo accInfo) {
		// Throws IllegalArgumentException, unlike checkInitialized, which throws
		// IllegalStateException.
		checkNotNull(accInfo, "account info could not be null!"); //$NON-NLS-1$
		checkNotNull(accInfo.getPubId(), "Publisher id is null"); //$NON-NLS-1$
		checkNotNull(accInfo.getUserId(), "User id is null"); //$NON-NLS-1$
	}
	
	/**
	 * Throws {@link IllegalArgumentException} with given message when obj is null
	 */
	private void checkNotNull(Object obj, String msg) {
		if (obj == null) {
			throw new IllegalArgumentException(msg);
		}
	}

}
