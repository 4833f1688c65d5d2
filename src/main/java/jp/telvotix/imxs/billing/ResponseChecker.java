/*
 * Subclasses decide from an HTTP response, or the exception raised instead, whether the exchange
 * succeeded.
 */
package jp.telvotix.imxs.billing;

import org.apache.http.HttpResponse;

public abstract class ResponseChecker {
	
	/**
	 * レスポンスをチェックする
	 */
	public abstract boolean checkResponse(HttpResponse response, Exception ex);
}
