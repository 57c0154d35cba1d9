package com.pelvevio.words.utils;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * A DefaultHttpClient whose plain "http" scheme goes to the given port, so a URL without a port
 * reaches the server there.
 */
public class HttpClientWithPort extends DefaultHttpClient {

	private final int mPort;

	public HttpClientWithPort(int port) {
		mPort = port;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), mPort));
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
