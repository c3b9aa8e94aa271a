package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  User account storage based on internal storage
 */
final class UserAccountStorage {
	
	private final static String TAG = "CurrencyManager"; //$NON-NLS-1$
	private final static int INITIAL_CACHE_CAPACITY = 4;
	
	/** common logger */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * One static lock guards file access for every caller and is reentrant.
	 */
	private static final Lock LOCK = new ReentrantLock();
	
	/** cache directory at internal storage */
	private static File sCacheDir;
	/** singleton instance */
	private static final UserAccountStorage INSTANCE = new UserAccountStorage();
	
	/** in-memory account cache keyed by userId + pubId */
	private final Map mAccountCache  = new HashMap(INITIAL_CACHE_CAPACITY);

	static UserAccountStorage getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The key is userId + pubId. A miss with autoCreate false caches null, so the next call reads
	 * the file again. Auto-created accounts stay in memory until saveAccount.
	 */
	final UserAccount getAccount(AccountInfo accInfo, boolean autoCreate) {
		String key = accInfo.getUserId() + accInfo.getPubId();
		UserAccount account = (UserAccount) mAccountCache.get(key);
		
		if (account == null){
			account = loadAccount(accInfo);
			if (autoCreate && account == null) {
				account = createAccount(accInfo);
			}
			mAccountCache.put(key, account);
		}
		return account;
	}
	
	/**
	 * @return cached data file list as strings
	 */
	final String[] getCachedFileList() {
		try {
			LOCK.lock();
			// Holds one entry per saved account file.
			return sCacheDir.list();
		} finally {
			LOCK.unlock();
		}
	}
	
	/**
	 * @return lit of accounts; list could be empty if no account was added
	 */
	final List getAllAccounts() {
	    List res = new ArrayList();
	    UserAccount account;	    
	    LOCK.lock();
	    File[] files = sCacheDir.listFiles();
	    // Unreadable files are skipped, so the list may be shorter than the directory.
	    for (File file : files) {
	        // read account from file...
	        account = readFile(file);
	        if (account != null) {
	            res.add(account);
	        }
	    }
	    LOCK.unlock();
	    return res;
	}
	
	/**
	 * Creates new account when required. Sets currency amount to zero by default.
	 * @return empty account instance without cache fileName name but with set application and user Id
	 */
	private static UserAccount createAccount(AccountInfo accInfo) {
		UserAccount account = new UserAccount();
		account.setPubId(accInfo.getPubId());
		String userId = accInfo.getUserId();
		account.setUserId(userId);
	    String currentDeviceId = Utils.getDeviceId();
	    account.setDeviceId(currentDeviceId);
	    // Device id based only when the user id equals the current device id.
	    account.setUserIdDeviceIdBased(currentDeviceId.equals(userId));
		return account;
	}
	
	/**
	 * Deletes the given account data file from the cache directory
	 */
	final void clearStorage(String fileName) {
		LOCK.lock();
		File cacheTmpFile = new File(sCacheDir, fileName);
		// A missing file is logged like a failed delete; delete is not attempted.
		if (!cacheTmpFile.exists() || !cacheTmpFile.delete()) {
			LOG.logWarning(TAG, "Failed to delete user account data file {0}", cacheTmpFile.getName()); //$NON-NLS-1$
		}
		LOCK.unlock();
	}	
	
	/**
	 * Checks is there saved account
	 */
	final boolean hasCachedFiles(AccountInfo accInfo) {
		String fileName = createFileName(accInfo.getUserId(), accInfo.getPubId());
		try {
			LOCK.lock();
			return new File(sCacheDir, fileName).exists();
		} finally {
			LOCK.unlock();
		}
	}
	
	private UserAccount loadAccount(AccountInfo accInfo) {
		UserAccount res = null;
		String fileName = createFileName(accInfo.getUserId(), accInfo.getPubId());
		
		LOCK.lock();
		try {
			res = readFile(new File(sCacheDir, fileName));
		} finally {
		    LOCK.unlock();
		}
		return res;
	}

	
	/**
	 * Reads file from cache directory with predefined data fileName
	 * @return pre-saved account data or null if file does not exists
	 */
	private UserAccount readFile(File file) {
	    // Any read failure returns null, so callers treat the account as absent.
	    UserAccount res = null;
		ObjectInputStream in = null;
		try {
		    in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
	        Object obj = in.readObject();
	        LOG.logDebug(TAG, "User account: {0} has been loaded from file.", obj); //$NON-NLS-1$
	        res = (UserAccount) obj;
	        // file name is transient, so restore it after loading
	        res.setCacheFilename(file.getName());
	    } catch (FileNotFoundException e) {
			 // no saved account
		} catch (IOException e) {
		    LOG.logWarning(TAG, "Error occured while loading {0} user account!", file); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
		    LOG.logWarning(TAG, "Could not load UserAccount class!"); //$NON-NLS-1$
		} finally {
			Utils.closeStream(in);
		}
		return res;
	}
	
	/**
	 * @return hashString created from concatenated userId + pubId
	 */
	private static String createFileName(String userId, String pubId) {
		// The name depends only on userId + pubId, so loadAccount and saveAccount resolve the same
		// ids to the same file.
		String tmpStr = userId + pubId; // concatenation
		return Utils.sha1(tmpStr, String.valueOf(tmpStr.hashCode()));
	}

	/**
	 * Saves account into its cache file
	 * @param account account to save
	 */
	final void saveAccount(UserAccount account) {
		ObjectOutputStream out = null;
		LOCK.lock();
		try {
			String fileName = account.getCacheFilename();
			// The name is derived only once; later saves reuse it even if the ids have changed.
			if (fileName == null) {
				fileName = createFileName(account.getUserId(), account.getPubId());
				account.setCacheFilename(fileName);
			}
			
			// FileOutputStream overwrites any existing file. Write errors are only logged, and the
			// caller is not told.
			out = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(new File(sCacheDir, fileName))));
			out.writeObject(account);
            LOG.logDebug(TAG, "User account: {0} has been successfully written to file.", account); //$NON-NLS-1$
		} catch (IOException e) {
            LOG.logError(TAG, "Error occured while saving response!"); //$NON-NLS-1$
		} finally {
			Utils.closeStream(out);
			LOCK.unlock();
		}
	}
    
    static void setApplicationContext(Context ctx) {
    	// Must run before any other storage method; every file operation resolves against this
    	// directory.
    	sCacheDir = ctx.getDir("cm", Context.MODE_PRIVATE);  //$NON-NLS-1$
    }
    

}
