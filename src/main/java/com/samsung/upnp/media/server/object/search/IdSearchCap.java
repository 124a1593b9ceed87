/*
 * Evaluates search criteria on the "@id" property against a node's ID. It supports exists checks
 * and exact equality.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class IdSearchCap implements SearchCap {
    public String getPropertyName() {
        return "@id";
    }

    public boolean compare(SearchCriteria searchCri, ContentNode conNode) {
        boolean result = false;
        String searchCriID = searchCri.getValue();
        String conID = conNode.getID();
        // If either the criterion value or the node ID is null, the result is false.
        if (searchCriID != null && conID != null) {
            // An exists criterion answers directly from its true or false value. Otherwise it
            // falls through to the equality check.
            if (searchCri.isExists()) {
                if (searchCri.isTrueValue()) {
                    return true;
                }
                if (searchCri.isFalseValue()) {
                    return result;
                }
            }
            // Only equality is honoured, and it is exact and case-sensitive. For example, "0" does
            // not match "00".
            if (searchCri.isEQ() && searchCriID.compareTo(conID) == 0) {
                result = true;
            }
        }
        return result;
    }
}
