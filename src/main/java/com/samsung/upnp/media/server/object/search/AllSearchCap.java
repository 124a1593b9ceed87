/*
 * Search capability for the wildcard property "*". It accepts every node under any criterion, so
 * it never filters anything out.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class AllSearchCap implements SearchCap {
    public String getPropertyName() {
        return "*";
    }

    public boolean compare(SearchCriteria searchCri, ContentNode conNode) {
        return true;
    }
}
