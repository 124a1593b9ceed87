/*
 * Deprecated name of com.samsung.api.EventListener, kept for callers that still use it.
 */
package com.samsung.upnp.event;

public interface EventListener extends com.samsung.api.EventListener {
}
