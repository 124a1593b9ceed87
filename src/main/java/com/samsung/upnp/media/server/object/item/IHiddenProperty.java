/*
 * Marks a res property that is served over HTTP but left out of filtered Browse results (subtitle
 * and album-art files).
 */
package com.samsung.upnp.media.server.object.item;

public interface IHiddenProperty {
}
