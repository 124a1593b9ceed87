/*
 * One XML attribute: a name and a value. The value is kept as it is written in XML text, already
 * escaped, and a null value is kept as an empty string.
 */
package com.samsung.xml;

public class Attribute {
    private String name;

    private String value;

    public Attribute(String name, String value) {
        this.name = name == null ? "" : name;
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }
}
