/*
 * Builds a reduced copy of a container or item node that holds only the fields named in a
 * comma-separated filter string. The id, parentID and restricted attributes and the dc:title and
 * upnp:class properties are always copied first. Tokens starting with "@" select node attributes,
 * and other tokens select properties by name. Tokens "res" or "res@name" are collected instead,
 * and buildResList turns them into new res properties that keep only the listed attributes plus
 * protocolInfo and protocol. Neither getContentNode nor its helpers use instance state between
 * calls.
 */
package com.samsung.upnp.media.server.object;

import com.samsung.upnp.media.server.object.container.ContainerNode;
import com.samsung.upnp.media.server.object.item.IHiddenProperty;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.xml.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

public class Filter {

    private String filterProperty;
    private boolean duplicateFlag = false;
    
    // default constructor
    public Filter() {
        
    }
    
    /**
     * Returns null when the node is neither a container nor an item. filterString must not be
     * null, because StringTokenizer would throw.
     */
    public ContentNode getContentNode(ContentNode originalNode, String filterString) {
        ContentNode newNode = null;
        if (originalNode.isContaierNode())
            newNode = new ContainerNode();
        else if (originalNode.isItemNode())
            newNode = new ItemNode();
        if (newNode == null)
            return null;

        // add required properties
        Attribute attrID = originalNode.getAttribute("id");
        Attribute attrParentID = originalNode.getAttribute("parentID");
        Attribute attrRestricted = originalNode.getAttribute("restricted");
        ContentProperty cpTitle = originalNode.getProperty("dc:title");
        ContentProperty cpClass = originalNode.getProperty("upnp:class");
        // Clears whatever the new node's constructor may have set, so the result holds only what
        // is copied below.
        newNode.removeAllAttribute();
        newNode.removeAllProperty();
        newNode.addAttribute(attrID);
        newNode.addAttribute(attrParentID);
        newNode.addAttribute(attrRestricted);
        newNode.addProperty(cpTitle);
        newNode.addProperty(cpClass);
      
        // filtering properties and attributes
        StringTokenizer st = new StringTokenizer(filterString, ",");
        CopyOnWriteArrayList<String> filterList = new CopyOnWriteArrayList<String>();
        while (st.hasMoreTokens()) {
            filterList.add(st.nextToken());
        }
        List<String> resAttrFilterList = new ArrayList<String>();
        for (int i=0;  i < filterList.size() ;i++) {
            String selectedFilter = filterList.get(i);
            // StringTokenizer never returns empty tokens, so substring(0, 1) always finds a
            // character.
            String firstStringOfSF = selectedFilter.substring(0, 1);
            // for attributes
            if (firstStringOfSF.equals("@")) {
                selectedFilter = selectedFilter.substring(1);
                // These were already copied above, and skipping them avoids adding them twice.
                if (selectedFilter.equals("id") || selectedFilter.equals("parentID") || selectedFilter.equals("restricted")) {
                    continue;
                }
                Attribute attribute = originalNode.getAttribute(selectedFilter);
                if (attribute != null)
                    newNode.addAttribute(attribute);
            // for properties
            } else {
                if (selectedFilter.equals("upnp:class") || selectedFilter.equals("dc:title"))
                    continue;
                else if (isResFilter(selectedFilter)) {
                    String resAttrFilter = getResFilterToken(selectedFilter);    // remove res@ from selectedFilter
                    resAttrFilterList.add(resAttrFilter);                       
                    continue;
                }               
                ContentProperty cp = originalNode.getProperty(selectedFilter);
                if (cp != null)
                    newNode.addProperty(cp);
            }
        }
        
        // Need addtional work for "res" filter and "protocolInfo" filter
        ContentPropertyList resPropList = buildResList(originalNode, resAttrFilterList);
        for (ContentProperty property_:  resPropList) {
            if (property_.getName().equals("res") && property_ instanceof ResourceProperty) {
                // ResourceProperty is not a simple CP node. We need to treat it properly.
                newNode.addProperty((ResourceProperty)property_);
            } else
                newNode.addProperty(property_);         
        }
        return newNode;
    }

    // check "res" filter
    private boolean isResFilter(String filter) {
        // contains matches "res@" anywhere in the token, not only at its start.
        if (filter.equals("res") || filter.contains("res@"))
            return true;
        else
            return false;
    }
    
    /**
     * Exact, case-sensitive comparison against every entry.
     */
    private boolean containsFilterName (String filterName, List<String> filterList) {
        for (String string: filterList) {
            if (string.equals(filterName))
                return true;
        }
        return false;
    }
    
    /**
     * Modifies the caller's list. Example: ["duration"] becomes ["protocolInfo", "duration",
     * "protocol"], and each res attribute whose name is in that list is kept.
     */
    private ContentPropertyList buildResList(ContentNode originalNode ,List<String> filterList) {   
        ContentPropertyList cpList = new ContentPropertyList();
        if (filterList == null || filterList.size() == 0)
            return cpList;
        // always keep "protocol", and add "protocolInfo" if it is missing
        filterList.add("protocol");
        if (!filterList.contains("protocolInfo"))
            filterList.add(0, "protocolInfo");
        
        // Containers never get res properties in the filtered copy.
        if (originalNode.isItemNode()) {
            ContentPropertyList originCpList = originalNode.getProperties("res");
            Iterator<ContentProperty> ir =  originCpList.iterator();
            while (ir.hasNext()) {
                ContentProperty cp_ = ir.next();
                // Res properties that implement IHiddenProperty are left out of the result.
                if (cp_ instanceof IHiddenProperty)
                    continue;  
                // A new plain ContentProperty is built, so the original res property and its
                // attributes list are not changed.
                ContentProperty newCp = new ContentProperty(cp_.getName(), cp_.getValue());
                int nAttr = cp_.getNAttributes();
                // Walks backwards, so the kept attributes appear in the reverse of their original
                // order.
                for (int i = nAttr-1; i >= 0; i--) {
                    String attrName = cp_.getAttribute(i).getName();
                    if (containsFilterName(attrName, filterList)) {
                        newCp.addAttribute(cp_.getAttribute(i));
                    }
                }
                cpList.add(newCp);
            }
        }
        return cpList;
    }

    /**
     * For "res@duration" the first nextToken consumes "res" and the second returns "duration". A
     * token that ends right after "res@" has no second token, and nextToken throws
     * NoSuchElementException.
     */
    private String getResFilterToken(String value) {
        if (value.contains("res@")) {
            StringTokenizer st = new StringTokenizer(value);
            // skip the "res" part
            st.nextToken("@");
            // get next token after "res@"
            return st.nextToken("@");
        } else
            return value;
    }
    
}
