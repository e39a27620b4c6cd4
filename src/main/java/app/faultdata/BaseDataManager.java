/*
 * Writes a list of ContentValues rows into a provider table that each subclass picks through
 * getUri, and deletes that table's rows on request. The update and clean callbacks of
 * DataHub.DataListener are the entry points, and update passes its argument straight to updateDb.
 */
package app.faultdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.alrivio.AlriVioLog;

import java.util.List;

public abstract class BaseDataManager implements DataHub.DataListener {
	private String logTag;

	protected Context context;

	BaseDataManager(Context context, String logTag) {
		this.context = context;
		this.logTag = logTag;
	}

	/**
	 * Subclasses return the target table; a null return turns clean into a no-op and makes
	 * updateDb only log a warning.
	 */
	protected abstract Uri getUri();

	@Override
	public void update(Object list) {
		updateDb((List) list);
	}

	@Override
	public void clean(Bundle bundle) {
		if (getUri() == null) {
			return;
		}
		context.getContentResolver().delete(getUri(), null, null);
	}

	public void updateDb(List dataValues) {
		if (dataValues == null || dataValues.size() == 0 || getUri() == null) {
			AlriVioLog.warnTagged(logTag, "updateDb,values is error!");
			return;
		}
		AlriVioLog.debugTagged(logTag, "updateDb dataValues.size = " + dataValues.size());
		ContentValues[] values = new ContentValues[dataValues.size()];
		// toArray fills the pre-sized array, so each list element must be a ContentValues.
		dataValues.toArray(values);
		ContentResolver resolver = context.getContentResolver();
		// bulkInsert returns the number of rows the provider accepted, which is only logged, not
		// returned.
		int successRow = resolver.bulkInsert(getUri(), values);
		AlriVioLog.debugTagged(logTag, "updateDb bulkInsert successRow=" + successRow);
	}
}
