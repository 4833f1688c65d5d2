/*
 * Forwards calls to an Apache client, without the platform class's check that throws on requests
 * from the main thread.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Stand-in for the platform's AndroidHttpClient, which later platform jars dropped: it hands
 * each call on to Apache httpclient 4.5.
 */
public final class AndroidHttpClient {

	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = HttpClientBuilder.create().setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException {
		return client.execute(request, responseHandler);
	}

	@SuppressWarnings("deprecation")
	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}
}
