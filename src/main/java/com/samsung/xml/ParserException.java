/*
 * Wraps any access or parse failure as its cause, so callers catch one type.
 */
package com.samsung.xml;

/**
 * An Exception intended to consolidate XML parsing and access failures into
 * a single manageable Exception object.
 */
public class ParserException extends Exception {
    public ParserException(Exception exp) {
        super(exp);
    }
}
