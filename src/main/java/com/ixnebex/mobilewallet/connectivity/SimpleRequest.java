/*
 * Base request holding a type code (1 for POST, 0 for GET) and a list of headers.
 */
package com.ixnebex.mobilewallet.connectivity;

import java.util.ArrayList;
import java.util.List;

public class SimpleRequest {

	private List<Header> mHeaders;
	private int mRequestType;
	
	public static final int REQUEST_TYPE_POST = 1;
	public static final int REQUEST_TYPE_GET = 0;
	
	public SimpleRequest(int requestType) {
		mRequestType = requestType;
	}
	
	/**
	 * The list is created on first use; until addHeader or setHeaders is called, getHeaders
	 * returns null.
	 */
	public void addHeader(Header header) {
		if (mHeaders == null) {
			mHeaders = new ArrayList<Header>();
		}
		mHeaders.add(header);
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later addHeader calls change that same
	 * list.
	 */
	public void setHeaders(List<Header> headers) {
		mHeaders = headers;
	}
	
	public List<Header> getHeaders() {
		return mHeaders;
	}
	
	public int getRequestType() {
		return mRequestType;
	}
	
}
