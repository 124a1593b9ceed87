/*
 * Matches criteria on upnp:class against a node's class. Equality is exact and case-sensitive,
 * derivedfrom is a substring containment test, and exists is answered from the criterion's true or
 * false value. Any other operator, or a null input, yields false.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class UPnPClassSearchCap implements SearchCap {
    public String getPropertyName() {
        return "upnp:class";
    }

    public boolean compare(SearchCriteria searchCri, ContentNode conNode) {
        boolean result = false;
        // A null node or criterion returns false before either value is read.
        if (!(conNode == null || searchCri == null)) {
            String searchCriUPnPClass = searchCri.getValue();
            String conUPnPClass = conNode.getUPnPClass();
            if (!(searchCriUPnPClass == null || conUPnPClass == null)) {
                if (searchCri.isEQ()) {
                    if (searchCriUPnPClass.compareTo(conUPnPClass) == 0) {
                        result = true;
                    }
                } else if (searchCri.isDerivedFrom()) {
                    // Containment means "object.item" matches a node whose class is
                    // "object.item.audioItem.musicTrack".
                    if (conUPnPClass.contains(searchCriUPnPClass)) {
                        result = true;
                    }
                } else if (searchCri.isExists()) {
                    // An exists criterion with a true value matches. A false value leaves the
                    // result false.
                    if (searchCri.isTrueValue()) {
                        result = true;
                    } else if (searchCri.isFalseValue()) {
                    }
                }
            }
        }
        return result;
    }
}
