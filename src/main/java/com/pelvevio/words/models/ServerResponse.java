/*
 * Holds one server reply: numeric status code, reason phrase, and the unparsed response body.
 */
package com.pelvevio.words.models;

public class ServerResponse {
	public int statusCode;
	public String reasonPhrase;
	public String rawResponse;
	
	public ServerResponse(int code, String reasonPhrase, String body) {
		this.statusCode = code;
		this.reasonPhrase = reasonPhrase;
		this.rawResponse = body;
	}
}
