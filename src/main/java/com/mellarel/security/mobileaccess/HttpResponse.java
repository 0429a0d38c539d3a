/*
 * Holds the request URI, status code, headers and body bytes of one completed HTTP exchange as
 * fixed values read through getters.
 */
package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.List;
import java.util.Map;

class HttpResponse
{
	private final URI mRequestUrl;
	private final int mStatusCode;
	private final Map<String, List<String>> mHeaders;
	private final byte[] mData;

	HttpResponse(URI requestUrl, int status, Map<String, List<String>> headers)
	{
		mRequestUrl = requestUrl;
		mStatusCode = status;
		// Without a body, data is an empty array rather than null.
		mData = new byte [0];
		mHeaders = headers;
	}

	public HttpResponse(URI requestUrl, int status, byte[] data, Map<String, List<String>> headers)
	{
		mRequestUrl = requestUrl;
		mStatusCode = status;
		mData = data;
		mHeaders = headers;
	}

	public byte[] getData()
	{
		// Returns the stored array itself, so callers share it.
		return mData;
	}

	public Map<String, List<String>> getHeaders()
	{
		return mHeaders;
	}

	public URI getRequestUrl()
	{
		return mRequestUrl;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
