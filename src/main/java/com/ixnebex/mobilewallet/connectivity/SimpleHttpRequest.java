/*
 * HTTP request with a URL, optional body bytes and an optional multipart boundary, on top of the
 * header list and type kept by SimpleRequest. The constructor starts the headers from
 * SimpleHttpConnector.getBaseHeaders, and setToken replaces the wallet-token header in that list.
 */
package com.ixnebex.mobilewallet.connectivity;

public class SimpleHttpRequest extends SimpleRequest {

	private byte[] mPostData;
	private String mUrl;
	private String mMultipartBoundary;

	public static final int REQUEST_TYPE_POST = 1;
	public static final int REQUEST_TYPE_GET = 0;



	public SimpleHttpRequest(int requestType, String url, byte[] postData, String multipartBoundary) {
		super(requestType);
		mUrl = url;
		mPostData = postData;
		mMultipartBoundary = multipartBoundary;
		setHeaders(SimpleHttpConnector.getBaseHeaders());

	}

	public SimpleHttpRequest(int requestType, String url, byte[] postData) {
		this(requestType, url, postData, null);
	}

	public Object getToken() {
		return mToken;
	}

	/**
	 * Removes only the first wallet-token header, then appends one with the new value. The token
	 * must be a String; otherwise the cast throws ClassCastException after the old header has
	 * already been removed.
	 */
	public void setToken(Object token) {
		mToken = token;
		for(int i = 0; i != getHeaders().size(); i++){
			if(getHeaders().get(i).getName().equals("wallet-token")){
				getHeaders().remove(i);
				break;
			}
		}
		//убираем прошлый токен
		Header httpToken = new Header("wallet-token", (String) mToken);
		addHeader(httpToken);

	}

	private Object mToken;

	public String getUrl() {
		return mUrl;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public String getMultipartBoundary() {
		return mMultipartBoundary;
	}

	/**
	 * Ищет заголовок по ключу. Если заголовок не найден, возвращает заголовок с пустым значением.
	 */
	public Header getHeaderByKey(String key) {
		// The loop does not stop at a match, so with duplicate names the last one wins; the empty
		// fallback header is not added to the list.
		Header foundedHeader = null;
		for (Header h : getHeaders()) {
			if (h.getName().equals(key)) {
				foundedHeader = h;
			}
		}
		if (foundedHeader == null) {
			foundedHeader = new Header(key, "");
		}
		return foundedHeader;
	}

}
