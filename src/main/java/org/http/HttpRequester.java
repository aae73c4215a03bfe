/*
 * Runs each GET on a new thread. The connection gets 10-second connect and read timeouts, and the
 * body is read only for a 200 answer. The status is then reported to the listener from that worker
 * thread. The busy flag, the cancelled flag and the current connection are shared between callers
 * and the worker, hence volatile.
 */
package org.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one url at a time on its own thread and hands the result to the listener.
 */
public class HttpRequester {
	private volatile boolean busy;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public final boolean isBusy() {
		return busy;
	}

	public final void request(final RequestListener l, final int requestType, final String url) {
		busy = true;
		new Thread() {
			public void run() {
				int status;
				String body = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					status = connection.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						body = read(connection.getInputStream());
						// 0 marks success; any other HTTP code is passed on unchanged and body
						// stays null.
						status = 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
					status = -1;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// Not busy any more, so the listener may ask for the next url.
				busy = false;
				// After cancel has been called, the listener is not called.
				if (!cancelled) {
					l.requestFinish(status, requestType, body);
				}
			}
		}.start();
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		while ((len = is.read(buff)) > 0) {
			os.write(buff, 0, len);
		}
		is.close();
		return os.toString("UTF-8");
	}

	public final void cancel() {
		cancelled = true;
		busy = false;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
