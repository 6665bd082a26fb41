/*
 * Keeps one shared HTTP client for sending requests to an agent. The first getInstance call
 * creates the object and runs initialize, which builds the TLS context, socket factory, pooled
 * connection manager, cookie store and client in that order and stores each in a static field.
 * executeRequest uses that one client for every call and returns the response body as a UTF-8
 * string. Because all calls share the cookie store, cookies from one response go out on later
 * requests from any caller.
 */
package com.ibm.rcl.utilities;

import java.net.URI;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.ssl.TLS;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.TimeValue;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AgentCommunication
{

	private AgentCommunication()
	{

	}

	/**
	 * Synchronized so two threads cannot both see null and each run initialize, which runs inside
	 * the same lock.
	 */
	public static synchronized AgentCommunication getInstance()
	{
		if (null == agentCommunication)
		{
			agentCommunication = new AgentCommunication();
			initialize();
		}
		return agentCommunication;
	}

	private static void initialize()
	{
		try
		{
			/* SSL setup for https connections to the agent */
			sslContext = SSLContexts.custom().loadTrustMaterial(new TrustStrategy()
			{
				@Override
				public boolean isTrusted(final X509Certificate[] chain, final String authType) throws CertificateException
				{
					return true;
				}
			}).build();

			// TLS 1.2 only; the pool below opens every https connection through this factory.
			sslSocketFactory = SSLConnectionSocketFactoryBuilder.create().setSslContext(sslContext).setTlsVersions(TLS.V_1_2).setHostnameVerifier(NoopHostnameVerifier.INSTANCE).build();

			/* Create connection manager */
			connectionManager = PoolingHttpClientConnectionManagerBuilder.create().setSSLSocketFactory(sslSocketFactory).setValidateAfterInactivity(TimeValue.ofSeconds(2)).build();
			// Both limits are 30, so one agent host can use the whole pool, and a 31st concurrent
			// request waits until a connection is freed.
			connectionManager.setDefaultMaxPerRoute(30); // default number of connection when requesting same host
			connectionManager.setMaxTotal(30); // number of connections overall

			// Connection state manager object
			cookieStore = new BasicCookieStore();
			// Built last because it needs both the configured pool and the cookie store.
			httpClient = HttpClients.custom().setConnectionManager(connectionManager).setDefaultCookieStore(cookieStore).build();

			st_logger.trace("Communication details initialized");

		}
		catch (Exception ex)
		{
			st_logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Sends the payload to the agent, as a GET request for type 1 and a POST request for type 2.
	 * 
	 * @param type
	 * @param uri
	 * @param payload
	 * @return responseContent
	 * @throws Exception
	 */
	public String executeRequest(short type, String uri, String payload) throws Exception
	{
		String responseContent = null;
		ClassicHttpRequest httprequest = null;
		if (1 == type)
		{
			// For type 1, the builder puts the three parameters in the URI query string.
			httprequest = ClassicRequestBuilder.get().setUri(new URI(uri)).addParameter("Username", "ARTAdmin").addParameter("Password", URLEncoder.encode(ARTUtilities.readPassword("Agent"), "UTF-8")).addParameter("Payload", payload).build();
		}
		else if (2 == type)
		{
			// For type 2, the same parameters go in a form-encoded request body instead.
			httprequest = ClassicRequestBuilder.post().setUri(new URI(uri)).addParameter("Username", "ARTAdmin").addParameter("Password", URLEncoder.encode(ARTUtilities.readPassword("Agent"), "UTF-8")).addParameter("Payload", payload).build();
		}

		// try-with-resources closes the response and returns its connection to the pool, even if
		// reading the body throws.
		try (CloseableHttpResponse httpResponse = httpClient.execute(httprequest))
		{
			HttpEntity entity = httpResponse.getEntity();
			responseContent = EntityUtils.toString(entity, "UTF-8");
			EntityUtils.consume(entity);
		}
		return responseContent;
	}

	/**
	 * Set once by initialize and never reset, so every caller shares these objects.
	 */
	private static AgentCommunication agentCommunication = null;
	private static SSLContext sslContext = null;
	private static SSLConnectionSocketFactory sslSocketFactory = null;
	private static PoolingHttpClientConnectionManager connectionManager = null;
	private static BasicCookieStore cookieStore = null;
	private static CloseableHttpClient httpClient = null;
	private static final Logger st_logger = LogManager.getLogger(AgentCommunication.class);
}
