package com.ibm.rcl.serverAdmin.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.ssl.SSLContexts;

/**
 * Encrypts the calls to a license server's agent: a connection to an http URL
 * is replaced by one to the same host, port and path over TLS, with the same
 * timeouts, method and request properties. The agent's certificate is
 * self-signed, so it is trusted as it is, as AgentCommunication does.
 */
public final class EncryptionUtils {

	private EncryptionUtils() {
	}

	/**
	 * @param connection a connection that is not yet connected
	 * @return the connection to use from here on
	 */
	public static URLConnection encryptCall(URLConnection connection) throws IOException {
		URL url = connection.getURL();
		if (!"http".equalsIgnoreCase(url.getProtocol())) {
			return connection;
		}
		HttpsURLConnection secured = (HttpsURLConnection) new URL("https", url.getHost(), url.getPort(), url.getFile()).openConnection();
		secured.setSSLSocketFactory(sslContext().getSocketFactory());
		secured.setHostnameVerifier((host, session) -> true);
		secured.setConnectTimeout(connection.getConnectTimeout());
		secured.setReadTimeout(connection.getReadTimeout());
		secured.setDoInput(connection.getDoInput());
		secured.setDoOutput(connection.getDoOutput());
		secured.setUseCaches(connection.getUseCaches());
		if (connection instanceof HttpURLConnection) {
			secured.setRequestMethod(((HttpURLConnection) connection).getRequestMethod());
		}
		for (Map.Entry<String, List<String>> property : connection.getRequestProperties().entrySet()) {
			for (String value : property.getValue()) {
				secured.addRequestProperty(property.getKey(), value);
			}
		}
		return secured;
	}

	private static synchronized SSLContext sslContext() throws IOException {
		if (null == st_sslContext) {
			try {
				st_sslContext = SSLContexts.custom().setProtocol("TLSv1.2").loadTrustMaterial(TrustAllStrategy.INSTANCE).build();
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return st_sslContext;
	}

	private static SSLContext st_sslContext = null;
}
