/*
 * Fetches a service endpoint for a game code and data center in two steps. getEndpoint returns the
 * cached endpoint when known; otherwise it sets state 1, sends a request and returns "0". The
 * request goes to a stored redirect URL if one was seen, else to a config path built from the game
 * code and data center. parseResponse is called afterward to read the reply: a 302 body becomes
 * the redirect URL, otherwise JSON supplies etsv2 and gdid. The redirect and availability flags
 * are static, so every instance shares them.
 */
package com.solsatra.android.GloftEA91;

import org.json.JSONException;
import org.json.JSONObject;

public final class EveConfigLoader
{
	private static String redirectUrl;
	private static boolean serviceAvailable = true;
	private static boolean redirected = false;
	String dataCenter;
	private String gameCode;
	private String endpoint;
	String gameDeviceId;
	private HttpResponse request;
	/**
	 * 0 means idle and 1 means a request was sent and its reply is waiting for parseResponse.
	 */
	private int state;

	public EveConfigLoader(String gameCode, String dataCenter) {
		this.request = null;
		this.state = 0;
		this.gameCode = gameCode;
		this.dataCenter = dataCenter;
	}

	public static boolean isServiceAvailable() {
		return serviceAvailable;
	}

	private void sendRequest(String baseUrl, String path) {
		if (this.request == null) {
			this.request = new HttpResponse();
		}
		this.request.send(baseUrl, path);
	}

	public final boolean parseResponse() {
		switch (this.state) {
			case 1:
				if (!this.request.failed) {
					if (this.request.body != null) {
						// The redirect is stored and state returns to 0, so the next getEndpoint
						// call requests the redirect URL instead.
						if (this.request.statusCode == 302) {
							EveConfigLoader.redirectUrl = this.request.body;
							EveConfigLoader.redirected = true;
							CacheFileStore.w("REDIRECT TO URL: " + EveConfigLoader.redirectUrl);
							this.state = 0;
						} else {
							try {
								JSONObject response = new JSONObject(this.request.body);
								this.endpoint = response.getString("etsv2");
								this.gameDeviceId = response.getString("gdid");
								// getString throws when a key is missing, which lands in the catch
								// and leaves state at 1.
								if (this.endpoint != null || this.gameDeviceId != null) {
									this.state = 0;
								}
							} catch (JSONException e) {
								CacheFileStore.v(e.toString());
							}
						}
					} else if (this.request.body == null) {
						CacheFileStore.v("RESPONSE NULL (" + GloftEngine.configUrl + this.gameCode + ") - " + this.request.statusCode);
					}
					// Any request that did not fail counts as available unless it returned 403,
					// including replies with no body.
					EveConfigLoader.serviceAvailable = (this.request.statusCode != 403);
				}
				break;
		}
		// True only once an endpoint has been parsed; a redirect or a failed request returns
		// false.
		return this.endpoint != null;
	}
	
	public final String getEndpoint() {
		// A missing or empty data center returns "0" at once without sending any request.
		if (this.dataCenter == null || this.dataCenter.isEmpty()) {
			CacheFileStore.v("Invalid dataCenter.");
			return "0";
		} else if (this.endpoint != null) {
			return this.endpoint;
		}
		this.state = 1;
		if (EveConfigLoader.redirected && EveConfigLoader.redirectUrl != null && !EveConfigLoader.redirectUrl.isEmpty()) {
			this.sendRequest(EveConfigLoader.redirectUrl, "");
		} else {
			this.sendRequest(GloftEngine.configUrl, this.gameCode + "/datacenters/" + this.dataCenter + "/urls");
		}
		return "0";
	}
}
