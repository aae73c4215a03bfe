/*
 * Callback that HttpRequester calls from its worker thread.
 */
package org.http;

public interface RequestListener {

	/**
	 * status 0 means the server answered 200 and responseStr holds its body.
	 */
	public void requestFinish(int status, int requestType, String responseStr);
}
