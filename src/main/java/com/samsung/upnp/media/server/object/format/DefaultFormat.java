/*
 * The format plug-in the media server registers by default: content keeps the protocol, class and
 * resources its directory gives it.
 */
package com.samsung.upnp.media.server.object.format;

import com.samsung.upnp.media.server.object.Format;

public class DefaultFormat implements Format {
}
