/*
 * A content format plug-in of the content directory; kept in its FormatList.
 */
package com.samsung.upnp.media.server.object;

public interface Format {
}
