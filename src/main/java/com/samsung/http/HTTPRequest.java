/*
 * A request read by HTTPServer: the request line and headers are read when it arrives, the body
 * is left on the connection until a handler asks for it (getContentInputStream or getContent).
 * post writes the whole reply before it returns.
 */
package com.samsung.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;

public class HTTPRequest {
	private final Socket socket;

	private final InputStream in;

	private final String firstLine;

	private String method = "";

	private String uri = "";

	private final ArrayList<HTTPHeader> headers = new ArrayList<HTTPHeader>();

	private final StringBuilder headerText = new StringBuilder();

	private InputStream contentInputStream = null;

	private boolean posted = false;

	/** Reads the request line; readHeaders reads the header lines. */
	HTTPRequest(Socket socket) throws IOException {
		this.socket = socket;
		in = new BufferedInputStream(socket.getInputStream());
		String line = HTTP.readLine(in);
		while (line != null && line.length() == 0)
			line = HTTP.readLine(in);
		if (line == null)
			throw new IOException("no request");
		firstLine = line;
		String[] parts = line.split(" ");
		method = parts[0];
		if (parts.length > 1)
			uri = parts[1];
	}

	void readHeaders() throws IOException {
		String line;
		while ((line = HTTP.readLine(in)) != null && line.length() > 0) {
			headerText.append(line).append(HTTP.CRLF);
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.add(new HTTPHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
		}
	}

	public String getFirstLine() {
		return firstLine;
	}

	public boolean isMethod(String name) {
		return method.equalsIgnoreCase(name);
	}

	public boolean isPostRequest() {
		return isMethod(HTTP.POST);
	}

	/** @return the request target as on the request line, e.g. "/description.xml". */
	public String getURI() {
		return uri;
	}

	/** @return the header of that name (ignoring case), null when absent. */
	public HTTPHeader getHeader(String name) {
		for (HTTPHeader header : headers) {
			if (header.getName().equalsIgnoreCase(name))
				return header;
		}
		return null;
	}

	/** @return all header lines as received, CRLF separated. */
	public String getHeader() {
		return headerText.toString();
	}

	/** @return the header's value, "" when absent. */
	public String getHeaderValue(String name) {
		HTTPHeader header = getHeader(name);
		return header == null ? "" : header.getValue();
	}

	/** @return the Content-Length, or -1 when the request gives none. */
	public long getContentLength() {
		try {
			return Long.parseLong(getHeaderValue(HTTP.CONTENT_LENGTH).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** @return the body, limited to Content-Length (empty when there is none). */
	public synchronized InputStream getContentInputStream() {
		if (contentInputStream == null) {
			final long[] left = { Math.max(getContentLength(), 0) };
			contentInputStream = new FilterInputStream(in) {
				@Override
				public int read() throws IOException {
					byte[] b = new byte[1];
					return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					if (left[0] <= 0)
						return -1;
					int n = super.read(b, off, (int) Math.min(len, left[0]));
					if (n > 0)
						left[0] -= n;
					return n;
				}

				@Override
				public void close() {
				}
			};
		}
		return contentInputStream;
	}

	/** Reads the whole body. */
	public byte[] getContent() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HTTP.copy(getContentInputStream(), out, -1);
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	public String getContentString() {
		try {
			return new String(getContent(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public boolean isPosted() {
		return posted;
	}

	/**
	 * Writes the reply: status line, headers and content (none for HEAD). The connection is
	 * closed after the reply, so it says Connection: close.
	 */
	public synchronized boolean post(HTTPResponse res) {
		posted = true;
		try {
			long len = res.getContentLength();
			StringBuilder head = new StringBuilder();
			head.append("HTTP/1.1 ").append(res.getStatusCode()).append(' ').append(HTTPResponse.reason(res.getStatusCode())).append(HTTP.CRLF);
			if (res.getContentType() != null)
				head.append("Content-Type: ").append(res.getContentType()).append(HTTP.CRLF);
			if (len >= 0)
				head.append("Content-Length: ").append(len).append(HTTP.CRLF);
			head.append("Server: ").append(HTTP.DEVICE_NAME).append(HTTP.CRLF);
			head.append("Connection: close").append(HTTP.CRLF);
			for (HTTPHeader header : res.getHeaders())
				head.append(header.getName()).append(": ").append(header.getValue()).append(HTTP.CRLF);
			head.append(HTTP.CRLF);
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			if (!isMethod(HTTP.HEAD)) {
				if (res.getContentInputStream() != null)
					HTTP.copy(res.getContentInputStream(), out, len);
				else
					out.write(res.getContent());
			}
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Posts an empty reply with that status code. */
	public boolean returnResponse(int code) {
		HTTPResponse res = new HTTPResponse();
		res.setStatusCode(code);
		res.setContentLength(0);
		return post(res);
	}
}
