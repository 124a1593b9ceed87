/*
 * Copy-on-write list of Attribute objects with lookup by position or by name.
 */
package com.samsung.xml;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread safe collection of Attribute objects.
 */
public class AttributeList extends CopyOnWriteArrayList<Attribute> {

    public AttributeList() {
        super();
    }

    public Attribute getAttribute(int n) {
        return get(n);
    }

    public Attribute getAttribute(String name) {
        if (name == null)
            return null;
        // The linear scan returns the first attribute whose name matches exactly, case included. A
        // null name or no match gives null.
        int nLists = size();
        for (int n = 0; n < nLists; n++) {
            Attribute attribute = getAttribute(n);
            if (name.compareTo(attribute.getName()) == 0)
                return attribute;
        }
        return null;
    }

}
