/*
 * Carries a content interface and a proof request in public fields; its DataType methods return
 * null or do nothing, so it holds data only.
 */
package com.ixnebex.mobilewallet.types;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.ServiceContentInterface;

public class ProofData implements DataType {
	public ServiceContentInterface contentInterface;
	public String proofRequest;

	@Override
	public Uri getContentUri() {
		return null;
	}

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public void update(Context ctx) {
	}

}
