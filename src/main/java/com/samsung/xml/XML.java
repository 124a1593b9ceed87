/*
 * Escaping rule of the whole stack: a plain Node's value and attribute values hold text, the
 * parser decodes what it reads, and Node.toString escapes what it writes. Content nodes and their
 * properties (the media server's DIDL-Lite objects) are the exception: their callers store titles
 * and metadata already escaped with escapeXMLChars, so those are written verbatim.
 */
package com.samsung.xml;

public class XML {

    public static final String CONTENT_TYPE = "text/xml; charset=\"utf-8\"";

    public static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    /**
     * Escapes the five XML special characters. A null input gives null.
     */
    public static final String escapeXMLChars(String input) {
        if (input == null)
            return null;
        StringBuilder out = new StringBuilder(input.length());
        for (int n = 0; n < input.length(); n++) {
            char c = input.charAt(n);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&apos;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Turns the five predefined entities and numeric character references back into characters.
     * An unknown entity is left as it is. A null input gives null.
     */
    public static final String unEscapeXMLChars(String input) {
        if (input == null || input.indexOf('&') < 0)
            return input;
        StringBuilder out = new StringBuilder(input.length());
        int n = 0;
        while (n < input.length()) {
            char c = input.charAt(n);
            int end = c == '&' ? input.indexOf(';', n) : -1;
            if (end < 0) {
                out.append(c);
                n++;
                continue;
            }
            String entity = input.substring(n + 1, end);
            String decoded = null;
            if (entity.equals("amp")) decoded = "&";
            else if (entity.equals("lt")) decoded = "<";
            else if (entity.equals("gt")) decoded = ">";
            else if (entity.equals("quot")) decoded = "\"";
            else if (entity.equals("apos")) decoded = "'";
            else if (entity.startsWith("#")) {
                try {
                    int code = entity.startsWith("#x") || entity.startsWith("#X")
                            ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                    decoded = new String(Character.toChars(code));
                }
                catch (IllegalArgumentException e) {
                    decoded = null;
                }
            }
            if (decoded == null) {
                out.append(c);
                n++;
            }
            else {
                out.append(decoded);
                n = end + 1;
            }
        }
        return out.toString();
    }
}
