package com.solsatra.online.http;

/**
 * Receives the replies of the online service's asynchronous requests (AccessTokens). requestId
 * tells which request answered; error is non-null when the request failed before a status arrived.
 */
public interface Engine {
    void onResponse(int requestId, String response, int statusCode, Exception error);
}
