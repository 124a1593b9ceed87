/*
 * A shared top-level container of the content directory (for example the audio, video or image
 * category). The name given is its title; update() refreshes its children from their source.
 */
package com.samsung.upnp.media.server;

import com.samsung.upnp.media.server.object.container.ContainerNode;

public abstract class Directory extends ContainerNode {

	public Directory(String name) {
		setTitle(name);
		setUPnPClass("object.container.storageFolder");
	}

	public abstract void update();
}
