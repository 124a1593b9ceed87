/*
 * A search capability: the property it answers for and the test of one criterion on a node.
 */
package com.samsung.upnp.media.server.object;

public interface SearchCap {
	public String getPropertyName();

	public boolean compare(SearchCriteria searchCri, ContentNode conNode);
}
