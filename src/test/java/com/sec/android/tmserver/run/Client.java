/*
 * A UPnP client on the phone's link for runs and tests: plain HTTP GET, SOAP action POSTs and a
 * GENA subscriber that collects NOTIFY bodies. Only ever talks to the given device address.
 */
package com.sec.android.tmserver.run;

import com.samsung.xml.XML;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each instance holds one device's base URL; get and action both go through request, while
 * Subscriber is a listener that works without an instance.
 */
public final class Client {
    public static final String APP_SERVER = "urn:schemas-upnp-org:service:TmApplicationServer:1";
    public static final String CLIENT_PROFILE = "urn:schemas-upnp-org:service:TmClientProfile:1";

    private final String base;

    public Client(String ip) {
        base = "http://" + ip + ":4004";
    }

    public String descriptionUrl() {
        return base + "/description.xml";
    }

    /** @return "status content-type\n" + body, or null when nothing answers. */
    public String get(String path) {
        return request("GET", path, null, null);
    }

    /** Posts a SOAP action; args are name, value pairs (values are XML-escaped here). */
    public String action(String service, String name, String... args) {
        // The action element takes the prefix u in the service's namespace, and each argument
        // becomes a child element of it.
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + name + " xmlns:u=\"" + service + "\">");
        // Arguments are read in pairs, so args must have an even length; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < args.length; i += 2)
            b.append('<').append(args[i]).append('>').append(XML.escapeXMLChars(args[i + 1]))
                    .append("</").append(args[i]).append('>');
        b.append("</u:").append(name).append("></s:Body></s:Envelope>");
        // Any service other than APP_SERVER is posted to the client profile's control path.
        String ctl = service.equals(APP_SERVER) ? "/TmApplicationServer/control" : "/TmClientProfile/control";
        // SOAPACTION is the quoted "service#name", e.g.
        // "urn:...:TmApplicationServer:1#GetApplicationList".
        return request("POST", ctl, "\"" + service + "#" + name + "\"", b.toString());
    }

    private String request(String method, String path, String soapAction, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            // Bounded waits: a device that is down or silent makes request return null within
            // seconds instead of hanging, which the polling in waitFor relies on.
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                c.setRequestProperty("SOAPACTION", soapAction);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status line.
            int code = c.getResponseCode();
            // For a status of 400 or above getInputStream throws, so the body is read from
            // getErrorStream, which can be null.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            // ISO-8859-1 maps each byte to one char, so any body decodes without error.
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            // A 200 answer becomes "200 <content type>\n<body>", which callers test with
            // startsWith("200").
            return code + " " + c.getContentType() + "\n" + text;
        } catch (Exception e) {
            // Any failure, such as a refused connection or a timeout, gives null.
            return null;
        }
    }

    /** A GENA subscriber listening on ip; notifies holds the NOTIFY bodies received. */
    public static final class Subscriber implements AutoCloseable {
        /**
         * Written by the serve thread and read by the caller's thread, so it is a copy-on-write
         * list.
         */
        public final List<String> notifies = new CopyOnWriteArrayList<>();
        private final ServerSocket server;
        private final String ip;

        public Subscriber(String ip) throws Exception {
            this.ip = ip;
            // Port 0 takes a free port, with a backlog of 10; the socket is bound to ip alone, the
            // address that subscribe puts in CALLBACK.
            server = new ServerSocket(0, 10, InetAddress.getByName(ip));
            Thread t = new Thread(this::serve, "GENA-subscriber");
            // A daemon thread does not keep the JVM alive when close is never called.
            t.setDaemon(true);
            t.start();
        }

        private void serve() {
            // After close, accept throws and the loop sees the closed socket and ends; errors on
            // one connection are dropped and the loop waits for the next.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(5000);
                    String req = readRequest(s.getInputStream());
                    // The whole message is stored, request line and headers included, not only the
                    // body.
                    notifies.add(req);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                }
            }
        }

        /** Sends SUBSCRIBE for the service's event URL; returns the reply's status line and headers. */
        public String subscribe(String deviceIp, String eventPath) throws Exception {
            // A raw socket, because HttpURLConnection rejects SUBSCRIBE as a request method.
            try (Socket s = new Socket(deviceIp, 4004)) {
                s.setSoTimeout(5000);
                OutputStream out = s.getOutputStream();
                // CALLBACK points at this subscriber's own port and /event path; TIMEOUT asks for
                // a 300 s subscription.
                out.write(("SUBSCRIBE " + eventPath + " HTTP/1.1\r\nHOST: " + deviceIp + ":4004\r\n"
                        + "CALLBACK: <http://" + ip + ":" + server.getLocalPort() + "/event>\r\n"
                        + "NT: upnp:event\r\nTIMEOUT: Second-300\r\nContent-Length: 0\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                return readRequest(s.getInputStream());
            }
        }

        @Override
        public void close() throws Exception {
            server.close();
        }
    }

    /** Reads an HTTP message: the header, then Content-Length bytes of body. */
    static String readRequest(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time, so nothing past the blank line is taken before the body length
        // is known.
        while ((c = in.read()) != -1) {
            b.write(c);
            if (b.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n"))
                break;
        }
        String head = b.toString(StandardCharsets.ISO_8859_1);
        int len = 0;
        // The header is matched case-insensitively; "Content-Length: 12" gives substring(15) "
        // 12", trimmed to 12, while no such header leaves len at 0 and the body empty.
        for (String line : head.split("\r\n"))
            if (line.toLowerCase().startsWith("content-length:"))
                len = Integer.parseInt(line.substring(15).trim());
        // readNBytes stops at end of stream, so a short body comes back as far as it goes; the
        // header is decoded as ISO-8859-1 and the body as UTF-8.
        return head + new String(in.readNBytes(len), StandardCharsets.UTF_8);
    }
}
