/*
 * Evaluates criteria on dc:title against a node's title. Relational operators compare
 * case-insensitively, while contains and doesNotContain use a case-sensitive substring test.
 * Exists is answered from the criterion's true or false value.
 */
package com.samsung.upnp.media.server.object.search;

import com.samsung.upnp.media.server.object.ContentNode;
import com.samsung.upnp.media.server.object.SearchCap;
import com.samsung.upnp.media.server.object.SearchCriteria;

public class TitleSearchCap implements SearchCap {
    public String getPropertyName() {
        return "dc:title";
    }

    public boolean compare(SearchCriteria searchCri, ContentNode conNode) {
        // Starts as true, so a satisfied relational test falls through and returns true. For
        // example, title "Beta" against GT "alpha" compares as 1, fails the guard and returns
        // true.
        boolean result = true;
        String searchCriTitle = searchCri.getValue();
        String conTitle = conNode.getTitle();
        if (!(searchCriTitle == null || conTitle == null)) {
            int cmpRet = conTitle.compareToIgnoreCase(searchCriTitle);
            // A matching relational comparison keeps the result true
            if ((cmpRet != 0 || !(searchCri.isEQ() || searchCri.isLE() || searchCri.isGE())) && (cmpRet >= 0 || !(searchCri.isLT() || searchCri.isLE()))
                    && (cmpRet <= 0 || !(searchCri.isGT() || searchCri.isGE()))) {
                // Reached only when no relational operator matched. Because indexOf is
                // case-sensitive, "Abc" is LE "abc" yet does not contain it.
                int idxRet = conTitle.indexOf(searchCriTitle);
                if ((idxRet >= 0 && searchCri.isContains()) || (idxRet < 0 && searchCri.isDoesNotContain())) {
                    return true;
                }
                if (searchCri.isExists()) {
                    if (searchCri.isTrueValue()) {
                        return true;
                    }
                    if (searchCri.isFalseValue()) {
                        return false;
                    }
                }
                // Any other operator, including a relational one that failed, gives false.
                return false;
            }
        } else {
            // A missing title on either side never matches.
            result = false;
        }
        return result;
    }
}
