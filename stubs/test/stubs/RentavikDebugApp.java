// Stand-in for the RentavikDebug app's content provider (authority
// com.rentavik.debug.RentavikDebugContentProvider), which the ad library's debug bridge queries: it
// knows this app (AppID 1) and answers the zone mapping a test sets; other settings have no row.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class RentavikDebugApp extends ContentProvider {
	private String mappedPub;
	private String mappedZone;

	/** Maps every publisher and zone the bridge asks about to these. */
	public void map(String pub, String zone) {
		mappedPub = pub;
		mappedZone = zone;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String path = uri.getLastPathSegment();
		if ("containsprofile".equals(path)) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"AppID"});
			cursor.addRow(new Object[] {1});
			return cursor;
		}
		if ("getzonemapping".equals(path) && mappedPub != null) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"MappedPubID", "MappedZoneID"});
			cursor.addRow(new Object[] {mappedPub, mappedZone});
			return cursor;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
