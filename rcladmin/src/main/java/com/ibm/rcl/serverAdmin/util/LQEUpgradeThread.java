/*
 * Runs once on a background thread. It reads LQE_Endpoint and the OAuth consumer key and secret
 * from the admin properties, then fetches the LQE admin upgrade page on localhost. If that page
 * says an upgrade is required, it POSTs to start the upgrade, polls its status with GET once a
 * second, and sends a PUT once the status reports completion. Results are reported only through
 * the static flags AppInitializer.isUpgradeInProgress and isUpgradeFailed. The calls follow a
 * fixed order: page GET, then POST (expecting 202), then status GETs (200 with a text body), then
 * PUT (200 or 202).
 */
package com.ibm.rcl.serverAdmin.util;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

class LQEUpgradeThread implements Runnable {
	private static Logger logger = Logger.getLogger(LQEUpgradeThread.class.getName());
	@Override
	public void run() {
		logger.debug("Inside upgradeLQE method.");
		// The Properties object is created before the file is opened, so a failed load leaves it
		// empty rather than null, and the run continues with a missing endpoint, key and secret.
		Properties propertiesFileRead = null;
		try {
			File  propertiesFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties");
			propertiesFileRead = new Properties();
			FileInputStream propertiesStream = new FileInputStream(propertiesFile);
			try {
				propertiesFileRead.load(propertiesStream);
			} finally {
				propertiesStream.close();
			}

		} catch (IOException e) {
			logger.error("Could not load the Admin Conf file", e);
		}
		try{
			if(null != propertiesFileRead) {
				//Calculate host and port from the LQE Endpoint property
				String lqeEP  = (String) propertiesFileRead.get("LQE_Endpoint"); //Get the full LQE endpoint
				String port = "4380";
				logger.debug(lqeEP);

				if(lqeEP!=null){
					String[] tempStrArr = lqeEP.split(":");
					if(tempStrArr !=null && tempStrArr.length>=3 && tempStrArr[2] != null) {
						logger.debug("Port " + port);
						int slashIndex = tempStrArr[2].indexOf("/");
						port = slashIndex == -1 ? tempStrArr[2] : tempStrArr[2].substring(0, slashIndex);
					} else {
						logger.error("LQE_Endpoint property not in proper format");
					}
				}

				// Only the port comes from the endpoint; the scheme is always http and the host
				// always localhost.
				String lqeurl = "http://localhost:"+port+"/lqe";
				String key = propertiesFileRead.getProperty("consumer.key");
				String secret = propertiesFileRead.getProperty("consumer.secret");

				HttpGet request1 = new HttpGet(lqeurl + "/web/admin/upgrade");

				JazzHttpClient httpClient = HttpClientBuilder.buildOAuthProviderClient();


				OAuthConsumerProperties oauthConsumer = null;

				OAuthAccessToken oauthAccessToken = null;
				HttpContext st_httpcontextJAZZFunctionalUser = null;
				// Every request below is executed with this single context, which carries the
				// consumer properties and the access token.
				st_httpcontextJAZZFunctionalUser = httpClient.createDefaultHttpContext();
				oauthConsumer = new OAuthConsumerProperties(key, secret);
				oauthAccessToken = new OAuthAccessToken("", "");
				OAuthContextUtil.setOAuthAccessToken(st_httpcontextJAZZFunctionalUser, oauthAccessToken);
				OAuthContextUtil.setOAuthConsumerProperties(st_httpcontextJAZZFunctionalUser, oauthConsumer);

				URI.create(lqeurl);
				request1.addHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				request1.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				request1.addHeader("Referer",
						"\thttps://localhost:4743/lqe/web/admin/upgrade");

				HttpResponse localHTTPResponse = null;
				//Execute the request to obtain the upgrade page
				localHTTPResponse = httpClient.execute(request1,
						st_httpcontextJAZZFunctionalUser);

				logger.debug("HttpCall Response line : " + localHTTPResponse.getStatusLine());

				//On a redirect, log the new location
				if (302 == localHTTPResponse.getStatusLine().getStatusCode()) {
					String locationURL = (localHTTPResponse.getHeaders("Location"))[0]
							.getValue();
					logger.debug("Redirect URL " + locationURL);
				}
				HttpEntity pageEntity = localHTTPResponse.getEntity();
				InputStream pageStream = pageEntity.getContent();
				StringWriter pageWriter = new StringWriter();
				IOUtils.copy(pageStream, pageWriter);
				String theString = pageWriter.toString();

				// Detection is a plain substring match on the HTML. Without that phrase the thread
				// ends with both flags untouched.
				if (theString.indexOf("Lifecycle Query Engine has detected that an upgrade is required") != -1) {
					logger.info("LQE detected in the upgrade mode. ");
					// Set before the POST, so that a later exception reaching the outer catch
					// turns it into a failure.
					AppInitializer.isUpgradeInProgress = true;
					//LQE needs to be upgraded, invoke the Upgrade call.
					HttpPost upgradePostRequest = new HttpPost(lqeurl + "/upgrade");

					upgradePostRequest.addHeader("Accept",
							"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
					upgradePostRequest.addHeader("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					upgradePostRequest.addHeader("Referer",
							"\thttps://localhost:4743/lqe/web/admin/upgrade");

					HttpResponse upgradePostResponse = null;

					//Execute the request to start the upgrade
					upgradePostResponse = httpClient.execute(upgradePostRequest,
							st_httpcontextJAZZFunctionalUser);

					Logger.getLogger("AdminContextListener").debug("Upgrade status line: " + upgradePostResponse.getStatusLine());
					EntityUtils.consume(upgradePostResponse.getEntity());

					// Only 202 counts as a started upgrade; any other status marks it failed
					// without polling.
					if(202 != upgradePostResponse.getStatusLine().getStatusCode()) {
						logger.debug("LQE could not upgrade successfully.");
						AppInitializer.isUpgradeInProgress = false;
						AppInitializer.isUpgradeFailed = true;
						return;
					} else {
						//Check the status of the update using the GET call.
						while(true) {
							// The loop ends only by returning: on an error in the status body, on
							// a successful PUT, or on an interrupt.
							logger.debug("Checking the upgrade status.");
							try {
								// Polling has no attempt limit. An exception in one round, other
								// than an interrupt, is logged and the next round still runs.
								Thread.sleep(1000);
								HttpGet upgradeGetRequest = new HttpGet(lqeurl + "/upgrade");

								upgradeGetRequest.addHeader("Accept",
										"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
								upgradeGetRequest.addHeader("Content-Type",
										"application/x-www-form-urlencoded; charset=UTF-8");
								upgradeGetRequest.addHeader("Referer",
										"\thttps://localhost:4743/lqe/web/admin/upgrade");

								HttpResponse upgradeGetResponse = null;

								//Execute the request to obtain the upgrade status
								upgradeGetResponse = httpClient.execute(upgradeGetRequest,
										st_httpcontextJAZZFunctionalUser);

								logger.debug("Upgrade GET status line: " + upgradeGetResponse.getStatusLine());
								// The status body is treated as text and tested by substring
								// rather than parsed.
								if (200 == upgradeGetResponse.getStatusLine().getStatusCode()) {

									HttpEntity upgradeStatusEntity = upgradeGetResponse.getEntity();
									InputStream upgradeStatusStream = upgradeStatusEntity.getContent();
									StringWriter upgradeStatusWriter = new StringWriter();
									IOUtils.copy(upgradeStatusStream, upgradeStatusWriter);
									EntityUtils.consume(upgradeStatusEntity);
									String upgradeStatusResponseStr = upgradeStatusWriter.toString();
									// The body counts as error-free only if it contains
									// "error":null exactly as written; different spacing or any
									// other error value ends the thread as failed.
									logger.debug("Upgrade GET Response " + upgradeStatusResponseStr);

									//Exit in case of upgrade error
									if(upgradeStatusResponseStr.indexOf("\"error\":null") == -1) {

										logger.info("Error while data upgrade, redirecting to the error page.");
										AppInitializer.isUpgradeInProgress = false;
										AppInitializer.isUpgradeFailed = true;
										return;
									}

									// Completion is recognised by the substring "worked":3; until
									// it appears, polling continues.
									logger.debug("No Error while data upgrade.");

									if (upgradeStatusResponseStr.indexOf("\"worked\":3") != -1) {

										//Upgrade completed
										HttpPut upgradePutRequest = new HttpPut(lqeurl + "/upgrade");

										upgradePutRequest.addHeader("Accept",
												"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
										upgradePutRequest.addHeader("Content-Type",
												"application/x-www-form-urlencoded; charset=UTF-8");
										upgradePutRequest.addHeader("Referer",
												"\thttps://localhost:4743/lqe/web/admin/upgrade");

										HttpResponse upgradePutResponse = null;

										//Execute the request to finish the upgrade
										upgradePutResponse = httpClient.execute(upgradePutRequest,
												st_httpcontextJAZZFunctionalUser);

										Logger.getLogger("AdminContextListener").debug("Upgrade Put status line :::: " + upgradePutResponse.getStatusLine());
										EntityUtils.consume(upgradePutResponse.getEntity());

										//Upgrade completed, redirect to the normal page.

										if(200 == upgradePutResponse.getStatusLine().getStatusCode() || 202 == upgradePutResponse.getStatusLine().getStatusCode()) {
											// A PUT returning neither 200 nor 202 falls through,
											// so the next round polls again and sends another PUT
											// while the status still reports completion.
											AppInitializer.isUpgradeInProgress = false;
											logger.debug("Upgrade completed sucessfully!!!");
											return;
										}

									}
								} else {
									// Non-200 bodies are consumed so the connection can be reused,
									// and polling continues.
									EntityUtils.consume(upgradeGetResponse.getEntity());
								}
								// Checked after the 200 branch and only logged; the loop then
								// starts its next round.
								if (302 == upgradeGetResponse.getStatusLine().getStatusCode()) {
									String locationURL = (upgradeGetResponse.getHeaders("Location"))[0].getValue();
									logger.debug("Redirect URL " + locationURL);
								}
							}catch (InterruptedException ie) {
								// The interrupt flag is restored and the thread exits, leaving
								// both upgrade flags as they are.
								Thread.currentThread().interrupt();
								return;
							}catch (Exception ex) {
								logger.debug("Error while fetching the LQE upgrade status : ",ex);
							}

						}
					}

				}

			}
		}catch(Exception ex) {
			logger.error("Exception while upgrading the LQE.", ex);
			// Failure is recorded only if an upgrade had begun; earlier errors, such as an
			// unreachable LQE, are just logged and the flags keep their values.
			if (AppInitializer.isUpgradeInProgress) {
				AppInitializer.isUpgradeInProgress = false;
				AppInitializer.isUpgradeFailed = true;
			}
		}	
	}
}
