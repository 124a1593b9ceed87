/*
 * Subclasses supply parsing of strings and input streams; the URL and File overloads only open a
 * stream, hand it to parse(InputStream), and close it afterwards. Any exception while opening or
 * parsing is wrapped in a ParserException. That includes one thrown by parse itself, which then
 * becomes the cause of a new one. Close failures are printed and do not prevent the node from
 * being returned.
 */
package com.samsung.xml;

import com.samsung.http.HTTP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Use a Parser object to parse XML files, URLs and streams into Node trees.
 */
public abstract class Parser {

    /**
     * Parse an XML String to a Node.
     *
     * @param s  String to XML stream
     * @return A Node representation of the XML String.
     * @throws ParserException In case the XML stream or URL cannot be accessed or parsed.
     */
    public abstract Node parse(String s) throws ParserException;

    /**
     * Parse an XML stream to a Node.
     *
     * @param url  XML URL to be parsed.
     * @return A Node representation the URL's XML stream.
     * @throws ParserException In case the XML stream or URL cannot be accessed or parsed.
     */
    public Node parse(URL url) throws ParserException {
        Node node = null;
        InputStream descriptionStream = null;
        try {
            // The cast needs an HTTP or HTTPS URL; any other scheme throws ClassCastException,
            // which is wrapped like other failures.
            HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set, at three seconds; reading the response has no
            // timeout here.
            urlCon.setConnectTimeout(HTTP.CONNECT_TIMEOUT);
            urlCon.setRequestMethod("GET");
            urlCon.setRequestProperty("USER-AGENT",HTTP.DEVICE_NAME);
            descriptionStream = urlCon.getInputStream();
            node = parse(descriptionStream);
            // Disconnect runs only after a successful parse; on failure, only the stream is closed
            // in finally.
            urlCon.disconnect();
        }
        catch (Exception e) {
            throw new ParserException(e);
        }
        finally {
            if (descriptionStream != null) {
                try {
                    descriptionStream.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return node;
    }


    /**
     * Parse a File to a Node.
     *
     * @param descriptionFile  XML File to be parsed.
     * @return A Node representation the File contents.
     * @throws ParserException In case the XML stream or URL cannot be accessed or parsed.
     */
    public Node parse(File descriptionFile) throws ParserException {
        InputStream descriptionStream = null;
        FileInputStream dis = null;
        Node node = null;
        try {
            dis = new FileInputStream(descriptionFile);
            descriptionStream = dis;
            node = parse(descriptionStream);
        }
        catch (Exception e) {
            throw new ParserException(e);
        }
        finally {
            // descriptionStream stays null when the FileInputStream constructor fails, for example
            // on a missing file, so there is nothing to close.
            if (descriptionStream != null) {
                try {
                    dis.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return node;
    }

    /**
     * Parse an XML stream to a Node.
     *
     * @param descriptionStream XML stream to be parsed.
     * @return A Node representation the XML stream.
     * @throws ParserException In case the XML stream or URL cannot be accessed or parsed.
     */
    public abstract Node parse(InputStream descriptionStream) throws ParserException;
}
