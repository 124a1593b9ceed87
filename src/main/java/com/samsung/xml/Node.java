/*
 * An XML element: a name, a text value, attributes and child elements. Values and attribute values
 * hold text, and toString writes the element and its children as XML, escaping them (see XML).
 * Children and attributes are copy-on-write lists, so a tree may be read while another thread
 * edits it.
 */
package com.samsung.xml;

import java.util.concurrent.CopyOnWriteArrayList;

public class Node {
    private String name = "";

    private String value = "";

    private final AttributeList attributeList = new AttributeList();

    private final CopyOnWriteArrayList<Node> nodeList = new CopyOnWriteArrayList<Node>();

    private Object userData = null;

    public Node() {
    }

    /** Lets a model object (e.g. a UPnP Service) be found from its description element. */
    public void setUserData(Object data) {
        userData = data;
    }

    public Object getUserData() {
        return userData;
    }

    public Node(String name) {
        setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** @return the element's text, "" when it has none. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public int getNNodes() {
        return nodeList.size();
    }

    public Node getNode(int n) {
        return nodeList.get(n);
    }

    /** @return the first direct child with that name, or null. */
    public Node getNode(String name) {
        if (name == null)
            return null;
        for (Node node : nodeList) {
            if (name.equals(node.getName()))
                return node;
        }
        return null;
    }

    public void addNode(Node node) {
        nodeList.add(node);
    }

    public boolean removeNode(Node node) {
        return nodeList.remove(node);
    }

    /** Sets the text of the named child, adding the child when there is none. */
    public void setNode(String name, String value) {
        Node node = getNode(name);
        if (node == null) {
            node = new Node(name);
            addNode(node);
        }
        node.setValue(value);
    }

    public int getNAttributes() {
        return attributeList.size();
    }

    public Attribute getAttribute(int n) {
        return attributeList.getAttribute(n);
    }

    public Attribute getAttribute(String name) {
        return attributeList.getAttribute(name);
    }

    /** @return the attribute's value, "" when the attribute is absent. */
    public String getAttributeValue(String name) {
        Attribute attribute = getAttribute(name);
        return attribute == null ? "" : attribute.getValue();
    }

    public void setAttribute(String name, String value) {
        Attribute attribute = getAttribute(name);
        if (attribute == null)
            addAttribute(new Attribute(name, value));
        else
            attribute.setValue(value);
    }

    public void setAttribute(String name, int value) {
        setAttribute(name, String.valueOf(value));
    }

    public void addAttribute(Attribute attribute) {
        attributeList.add(attribute);
    }

    public boolean removeAttribute(Attribute attribute) {
        return attributeList.remove(attribute);
    }

    /** @return the text as it is written into XML: escaped. */
    protected String toXMLText(String text) {
        return XML.escapeXMLChars(text);
    }

    /** Writes the attributes as ` name="value"` pairs. */
    protected void outputAttributes(StringBuilder out) {
        for (Attribute attribute : attributeList)
            out.append(' ').append(attribute.getName()).append("=\"").append(toXMLText(attribute.getValue())).append('"');
    }

    /** Writes what stands between the start and end tags: the value, then the children. */
    protected void outputContent(StringBuilder out) {
        out.append(toXMLText(value));
        for (Node node : nodeList)
            node.output(out);
    }

    public void output(StringBuilder out) {
        out.append('<').append(name);
        outputAttributes(out);
        int start = out.length();
        out.append('>');
        outputContent(out);
        if (out.length() == start + 1)
            out.replace(start, start + 1, "/>");
        else
            out.append("</").append(name).append('>');
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        output(out);
        return out.toString();
    }
}
