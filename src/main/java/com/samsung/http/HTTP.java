/*
 * HTTP helpers of the UPnP stack: host and port of a URL, and a small client that sends one
 * request on its own connection (any method, so also NOTIFY, SUBSCRIBE and UNSUBSCRIBE) and
 * reads the whole reply. The device name used in Server and User-Agent headers is the one of
 * HTTP_API.
 */
package com.samsung.http;

import com.samsung.api.HTTP_API;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class HTTP extends HTTP_API {

	public static final int CONNECT_TIMEOUT = 3000;

	public static final int READ_TIMEOUT = 30000;

	/** @return the host of an http URL, "" when it has none. */
	public static String getHost(String url) {
		try {
			String host = new URI(url).getHost();
			return host == null ? "" : host;
		} catch (Exception e) {
			return "";
		}
	}

	/** @return the port of an http URL, 80 when it names none. */
	public static int getPort(String url) {
		try {
			int port = new URI(url).getPort();
			return port < 0 ? DEFAULT_PORT : port;
		} catch (Exception e) {
			return DEFAULT_PORT;
		}
	}

	/**
	 * Sends one request and returns the reply. headers holds name, value pairs; body may be null.
	 *
	 * @throws IOException when the host cannot be reached or the reply is not HTTP.
	 */
	public static HTTPResponse send(String method, String url, String[] headers, byte[] body) throws IOException {
		URI uri;
		try {
			uri = new URI(url);
		} catch (Exception e) {
			throw new IOException("bad url " + url);
		}
		String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
		if (uri.getRawQuery() != null)
			path += "?" + uri.getRawQuery();
		String host = getHost(url);
		int port = getPort(url);
		Socket sock = new Socket();
		try {
			sock.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			sock.setSoTimeout(READ_TIMEOUT);
			StringBuilder req = new StringBuilder();
			req.append(method).append(' ').append(path).append(" HTTP/1.1").append(CRLF);
			req.append("HOST: ").append(host).append(':').append(port).append(CRLF);
			for (int n = 0; headers != null && n + 1 < headers.length; n += 2)
				req.append(headers[n]).append(": ").append(headers[n + 1]).append(CRLF);
			req.append("Content-Length: ").append(body == null ? 0 : body.length).append(CRLF);
			req.append("Connection: close").append(CRLF).append(CRLF);
			OutputStream out = sock.getOutputStream();
			out.write(req.toString().getBytes("ISO-8859-1"));
			if (body != null)
				out.write(body);
			out.flush();

			InputStream in = new BufferedInputStream(sock.getInputStream());
			String line = readLine(in);
			if (line == null || !line.startsWith("HTTP/"))
				throw new IOException("no HTTP reply from " + url);
			HTTPResponse res = new HTTPResponse();
			String[] status = line.split(" ", 3);
			res.setStatusCode(status.length > 1 ? Integer.parseInt(status[1].trim()) : 0);
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0)
					res.setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			res.setContent(readBody(in, res.getHeaderValue(TRANSFER_ENCODING), res.getHeaderValue(CONTENT_LENGTH)));
			return res;
		} catch (NumberFormatException e) {
			throw new IOException(e);
		} finally {
			sock.close();
		}
	}

	/** Reads one CRLF or LF terminated line as ISO-8859-1; null at end of stream. */
	static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			line.append((char) c);
		if (c < 0 && line.length() == 0)
			return null;
		int len = line.length();
		if (len > 0 && line.charAt(len - 1) == '\r')
			line.setLength(len - 1);
		return line.toString();
	}

	/** Reads a message body: chunked, by Content-Length, or up to the end of the stream. */
	static byte[] readBody(InputStream in, String transferEncoding, String contentLength) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		if (CHUNKED.equalsIgnoreCase(transferEncoding)) {
			String line;
			while ((line = readLine(in)) != null) {
				int semi = line.indexOf(';');
				int size = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
				if (size == 0)
					break;
				copy(in, out, size);
				readLine(in);
			}
			return out.toByteArray();
		}
		long len = -1;
		try {
			len = Long.parseLong(contentLength.trim());
		} catch (Exception e) {
		}
		copy(in, out, len);
		return out.toByteArray();
	}

	/** Copies len bytes, or everything up to the end of the stream when len is negative. */
	static void copy(InputStream in, OutputStream out, long len) throws IOException {
		byte[] buf = new byte[8192];
		while (len != 0) {
			int n = in.read(buf, 0, len < 0 || len > buf.length ? buf.length : (int) len);
			if (n < 0)
				break;
			out.write(buf, 0, n);
			if (len > 0)
				len -= n;
		}
	}
}
