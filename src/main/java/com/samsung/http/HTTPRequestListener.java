/*
 * Receives each request an HTTPServer reads. The listener answers with HTTPRequest.post.
 */
package com.samsung.http;

public interface HTTPRequestListener {
	void httpRequestRecieved(HTTPRequest httpReq);
}
