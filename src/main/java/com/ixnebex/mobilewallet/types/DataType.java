/*
 * Contract for records that expose a content URI, refresh from a Context and export ContentValues.
 */
package com.ixnebex.mobilewallet.types;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public interface DataType {

	static final int DEFAULT_ID = -1;
	public Uri getContentUri();
	
	public void update(Context ctx);
	
	public ContentValues getContentValues();
}
