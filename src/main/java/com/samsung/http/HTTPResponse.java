/*
 * An HTTP reply: status code, content type and length, headers, and the content as bytes or as
 * an input stream that HTTPRequest.post copies to the client. Also the result of HTTP.send.
 */
package com.samsung.http;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPResponse {
	private int statusCode = 200;

	private String contentType = null;

	private long contentLength = -1;

	private byte[] content = null;

	private InputStream contentInputStream = null;

	private final CopyOnWriteArrayList<HTTPHeader> headers = new CopyOnWriteArrayList<HTTPHeader>();

	public HTTPResponse() {
	}

	public void setStatusCode(int code) {
		statusCode = code;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setContentType(String type) {
		contentType = type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentLength(long len) {
		contentLength = len;
	}

	/** @return the content's length: the byte content's, else the length set, -1 when unknown. */
	public long getContentLength() {
		return content != null ? content.length : contentLength;
	}

	public void setContentInputStream(InputStream in) {
		contentInputStream = in;
	}

	public InputStream getContentInputStream() {
		return contentInputStream;
	}

	public void setContent(byte[] data) {
		content = data;
	}

	public void setContent(String text) {
		try {
			content = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			content = text.getBytes();
		}
	}

	public byte[] getContent() {
		return content == null ? new byte[0] : content;
	}

	public String getContentString() {
		try {
			return new String(getContent(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(getContent());
		}
	}

	/** Sets a header, replacing one of the same name (names compare ignoring case). */
	public void setHeader(String name, String value) {
		for (HTTPHeader header : headers) {
			if (header.getName().equalsIgnoreCase(name))
				headers.remove(header);
		}
		headers.add(new HTTPHeader(name, value));
	}

	/** @return the header's value, "" when absent. */
	public String getHeaderValue(String name) {
		for (HTTPHeader header : headers) {
			if (header.getName().equalsIgnoreCase(name))
				return header.getValue();
		}
		return "";
	}

	CopyOnWriteArrayList<HTTPHeader> getHeaders() {
		return headers;
	}

	static String reason(int code) {
		switch (code) {
		case 200: return "OK";
		case 206: return "Partial Content";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		case 406: return "Not Acceptable";
		case 412: return "Precondition Failed";
		case 416: return "Requested Range Not Satisfiable";
		case 500: return "Internal Server Error";
		default: return code < 400 ? "OK" : "Error";
		}
	}
}
