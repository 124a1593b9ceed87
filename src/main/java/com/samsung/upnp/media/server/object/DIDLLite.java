/*
 * A DIDL-Lite document holding content nodes; toString gives the text sent as a CreateObject
 * Elements argument or a Browse/Search Result.
 */
package com.samsung.upnp.media.server.object;

public class DIDLLite {

	private DIDLLiteNode rootNode = new DIDLLiteNode();

	public DIDLLite() {
	}

	/** Makes the node the document's only content. */
	public void setContentNode(ContentNode node) {
		rootNode = new DIDLLiteNode();
		rootNode.addNode(node);
	}

	@Override
	public String toString() {
		return rootNode.toString();
	}
}
