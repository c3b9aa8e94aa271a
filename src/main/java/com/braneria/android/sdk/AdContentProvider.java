/*
 * Maps content-URI paths to files on disk through one SQLite table, resource, whose rows hold a
 * file's absolute path, a unique uri path and a MIME type. attachInfo records the authority and
 * creates the table; if that fails, dbHelper is null and the database methods return 0 or null, or
 * throw FileNotFoundException. query always restricts rows to uri=? bound to the incoming path,
 * and getType, openFile, getInputStream and readFile find their row through it and read its first
 * column. writeFile stores bytes or a stream under the app's files directory, then registers the
 * metadata through insert, which notifies observers of the URI.
 */
package com.braneria.android.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content provider that stores files and their metadata.
 */
public class AdContentProvider extends ContentProvider {
	/**
	 * Global singleton reference.
	 */
	private static AdContentProvider instance;
	
	/**
	 * Logger reference.
	 */
	public static final Logger2 log = new Logger2(AdContentProvider.class, Log.ERROR);
	
	/**
	 * Pre-parsed Uri of the base content:// path.
	 */
	private Uri baseUri;
	
	/**
	 * Authority loaded from AndroidManifest.
	 */
	private String authority;
	
	/**
	 * Null when table creation failed in attachInfo; delete, insert, query and update check it
	 * before touching the database.
	 */
	private DbHelper dbHelper;
	
	/**
	 * Returns the singleton instance.
	 */
	static AdContentProvider getInstance() {
		// Set in onCreate, so this is null until the system has created the provider.
		return instance;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		log.debug("delete(%s)", uri);
		int resultCount = 0;
		
		if(dbHelper != null) {
			where = AdContentProvider.buildSelection(where);
			// The path is appended last so it binds to the trailing uri=? from buildSelection;
			// e.g. where "mime_type=?" with args {"text/html"} becomes "mime_type=? AND uri=?"
			// with {"text/html", "/a/b.html"}.
			whereArgs = AdContentProvider.appendArg(whereArgs, uri.getPath());
			
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				resultCount = db.delete("resource", where, whereArgs);
			} catch(SQLiteException error) {
				log.error("Error deleting content due to: " + error.toString());
			}
			
			// Observers are notified only when at least one row was removed.
			if(resultCount > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		
		return resultCount;
	}
	
	/**
	 * Utility that returns a new, appended string array.
	 */
	private static String[] appendArg(String[] originalArgs, String newArg) {
		String[] newArgs = null;
		
		// Null and empty arrays both yield a one-element array that holds only newArg.
		if(originalArgs == null || originalArgs.length == 0) {
			newArgs = new String[] {newArg};
		} else {
			newArgs = new String[originalArgs.length + 1];
			System.arraycopy(originalArgs, 0, newArgs, 0, originalArgs.length);
			newArgs[originalArgs.length] = newArg;
		}
		
		return newArgs;
	}
	
	/**
	 * Utility that returns the most appropriate selection string, given a null,
	 * empty or pre-existing selection clause.
	 */
	private static String buildSelection(String originalWhere) {
		// Null or whitespace-only selections collapse to the bare uri clause; otherwise the
		// caller's clause is trimmed and ANDed, e.g. " x=1 " becomes "x=1 AND uri=?".
		String newWhere = "uri=?";
		if(originalWhere != null) {
			originalWhere = originalWhere.trim();
			
			if(originalWhere.length() > 0) {
				newWhere = originalWhere + " AND " + "uri=?";
			}
		}
		
		return newWhere;
	}

	@Override
	public String getType(Uri uri) {
		log.debug("getType(%s)", uri);
		
		String mimeType = null;
		// Goes through query, so the lookup matches the uri column; the result is null when no row
		// matches or the database is unavailable.
		Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				mimeType = cursor.getString(0);
			}
			
			cursor.close();
		}
		
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		log.debug("insert(%s)", uri);
		
		Uri newUri = null;
		// The URI path becomes the row key, and it is written into the caller's ContentValues
		// object.
		values.put("uri", uri.getPath());
		
		try {
			if(dbHelper != null) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// replace acts as an upsert on the unique uri column, so writing the same path
				// twice leaves one row with the newer filename and type; on failure it returns -1,
				// which leaves newUri null.
				long rowId = db.replace("resource", "uri", values);
				if(rowId > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					newUri = uri;
				}
			}
		} catch(SQLiteException error) {
			log.error("Error inserting content due to: " + error.toString());
		}
		
		if(newUri == null) {
			log.error("insert failed: %s", uri);
		}
		
		return newUri;
	}

	@Override
	public boolean onCreate() {
		log.verbose("onCreate");
		
		instance = this;
		
		return true;
	}
	
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		log.verbose("attachInfo(auth=%s)", info.authority);
		
		// Save base authority information
		authority = info.authority;
		baseUri = Uri.parse("content://" + authority);
		
		try {
			dbHelper = new DbHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// filename holds an absolute path; uri is unique, which lets insert's replace
			// overwrite an existing entry.
			db.execSQL("create table if not exists resource(filename TEXT,uri TEXT unique,mime_type TEXT)");
		} catch(SQLiteException error) {
			log.error("Error initializing DB due to: " + error.toString());
			// After a failure the helper is closed and nulled, so later calls skip the database
			// and do not retry.
			dbHelper.close();
			dbHelper = null;
		}
		
		// Called last because the base implementation invokes onCreate, so the authority and
		// database are set before instance is published.
		super.attachInfo(context, info);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		log.debug("openFile(%s, %s)", uri, mode);
		
		Cursor cursor = null;
		
		try {
			cursor = query(uri, new String[] {"filename"}, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				String filename = cursor.getString(0);
				// The mode string, such as "r" or "rw", is turned into ParcelFileDescriptor flags;
				// the finally block still closes the cursor on this return.
				return ParcelFileDescriptor.open(
					new File(filename), ParcelFileDescriptor.parseMode(mode)
				);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		// Reached when the query failed, no row matched or the database is unavailable.
		log.error("file not found");
		throw new FileNotFoundException(uri.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		log.debug("query(%s)", uri);
		
        // Remove any query string for processing
		String path = uri.getPath().split("\\?")[0];
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables("resource");
		query.appendWhere("uri=?");
		// The path goes first because the appended uri=? comes before any caller selection in the
		// generated WHERE clause; the caller's args follow, shifted by one.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = path;
		if(selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		selectionArgs = args;
		
		try {
			if(dbHelper != null) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// The caller owns the returned cursor and must close it.
				return query.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			}
		} catch(SQLiteException error) {
			log.error("Error executing query due to: " + error.toString());
		}
		
		// Null when the database is unavailable or the query threw.
		return null;
	}
	
	/**
	 * Returns the base content:// URI (including authority only) for this
	 * provider.
	 */
	final Uri getBaseUri() {
		return baseUri;
	}
	
	/**
	 * Returns a content:// URI (including the incoming path) for this provider.
	 */
	final Uri buildUri(String path) {
		return Uri.withAppendedPath(baseUri, path);
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		log.debug("update(%s)", uri);
		int resultCount = 0;
		
		if(dbHelper != null) {
			where = AdContentProvider.buildSelection(where);
			// Same scoping as delete: only the row whose uri equals this path can change.
			whereArgs = AdContentProvider.appendArg(whereArgs, uri.getPath());
			
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				resultCount = db.update("resource", values, where, whereArgs);
			} catch(SQLiteException error) {
				log.error("Error updating content due to: " + error.toString());
			}
			
			if(resultCount > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		
		return resultCount;
	}
	
	/**
	 * Returns the input stream for the specified content URI.
	 * 
	 * @throws FileNotFoundException
	 */
	final FileInputStream getInputStream(Uri uri) throws FileNotFoundException {
		log.debug("getInputStream(%s)", uri);
		
		Cursor cursor = null;
		
		try {
			cursor = query(uri, new String[] {"filename"}, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				String filename = cursor.getString(0);
				// Unlike readFile, the open stream is handed to the caller, who must close it.
				return new FileInputStream(filename);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		log.error("file not found");
		throw new FileNotFoundException(uri.getPath());
	}
	
	/**
	 * Returns true if the specified path exists; false otherwise.
	 */
	final boolean fileExists(String path) {
		// Checks the file system under getRootDir, not the resource table, so a file without a row
		// still counts as existing.
		File file = new File(getRootDir(), path);
		
		return file.exists();
	}
	/**
	 * Accepts a byte[] or an InputStream; any other type leaves an empty file, which is still
	 * registered. Returns the registered content URI, or null if writing or inserting failed.
	 */
	final Uri writeFile(String path, Object inBytes, String mimeType) {
		log.debug("insert(%s, %s, %s)", path, inBytes, mimeType);
		
		Uri newUri = null;
		File file = new File(getRootDir(), path);
		// Creates intermediate directories for nested paths such as "ads/img/a.png".
		file.getParentFile().mkdirs();
		
		FileOutputStream outStream = null;
		
		try {
			// A slash after the first character marks a nested path, written with a plain stream;
			// a bare name goes through openFileOutput, which writes into the same files directory.
			if(path.indexOf("/") > 0) {
				outStream = new FileOutputStream(file);
			} else {
				outStream = getContext().openFileOutput(path, Context.MODE_PRIVATE);
			}
			
			if(inBytes instanceof byte[]) {
				outStream.write((byte[])inBytes);
			} else if(inBytes instanceof InputStream) {
				Util.copyStream((InputStream)inBytes, outStream);
			}
			
			// Closed before the metadata is registered, so the file is complete when observers are
			// notified; nulling it keeps the finally block from closing it again.
			Util.closeQuietly(outStream);
			outStream = null;
			
			// Save metadata
			ContentValues values = new ContentValues();
			// The absolute path is stored so the lookup methods can open the file without knowing
			// the root.
			values.put("filename", file.getAbsolutePath());
			values.put("mime_type", mimeType);
			
			newUri = insert(buildUri(path), values);
		} catch(IOException error) {
			log.logException(error, "insert failed (file=%s)", path);
		} finally {
			Util.closeQuietly(outStream);
		}
		
		return newUri;
	}
	
	final File getRootDir() {
		// Same directory as getFilesDir; it is created if missing so callers can build paths under
		// it.
		File file = new File(getContext().getFilesDir().getAbsolutePath());
		if(!file.exists()) {
			file.mkdirs();
		}
		
		return file;
	}
	
	/**
	 * Creates the specified subdir. Returns true if successful; false
	 * otherwise.
	 */
	final boolean createDir(String path) {
		log.debug("createDir(%s)", path);
		
		File folder = new File(getRootDir(), path);
		folder.mkdirs();
		
		// mkdirs returns false when the folder already exists, so success is judged by the final
		// state of the folder.
		return folder.exists() && folder.isDirectory() && folder.canWrite();
	}
	
	
	/**
	 * Remove the specified path in the local content-provider root.
	 */
	final void removeDir(String path) {
		log.debug("removeDir(%s)", path);
		
		File dir = new File(getRootDir(), path);
		if(dir.exists()) {
			if(dir.isDirectory()) {
				File[] children = dir.listFiles();
				for(File child : children) {
					if(child.isDirectory()) {
						// Recurses with the path relative to the root, because removeDir resolves
						// it against getRootDir again; that empties the child so the delete below
						// can remove it.
						removeDir(path + File.separator + child.getName());
					}
					
					child.delete();
				}
			}
			
			// Also runs when the path is a plain file, so files are removed too.
			dir.delete();
		}
	}
	
	/**
	 * Reads the file registered for the URI and returns its content.
	 * 
	 * @throws IOException
	 */
	final String readFile(Uri uri) throws IOException {
		log.debug("readFile(%s)", uri);
		
		Cursor cursor = null;
		
		try {
			cursor = this.query(uri, new String[] {"filename"}, null, null, null);
			if(cursor != null && cursor.moveToFirst()) {
				String filename = cursor.getString(0);
				// Reads in 1024-character chunks; FileReader decodes with the platform default
				// charset, and the reader is closed in its own finally before the cursor.
				StringBuffer contents = new StringBuffer(1024);
				BufferedReader reader = new BufferedReader(new FileReader(filename));
				try {
					char[] buffer = new char[1024];
					int readCount;
					while((readCount = reader.read(buffer)) != -1) {
						contents.append(buffer, 0, readCount);
					}
				} finally {
					Util.closeQuietly(reader);
				}

				return contents.toString();
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}

		log.error("file not found");
		throw new FileNotFoundException(uri.getPath());
	}
}
