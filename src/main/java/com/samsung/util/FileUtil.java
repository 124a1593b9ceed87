/*
 * Checks file names by suffix only; the file itself is never opened.
 */
package com.samsung.util;

/**
 * File Utilities for common tasks
 */
public final class FileUtil {

    /**
     * Return true if the fileName is a valid xml filename.
     *
     * @param fileName Name of a file
     * @return true if the fileName value is an an XML file.
     */
    public static final boolean isXMLFileName(String fileName) {
        if (!StringUtil.hasData(fileName))
            return false;

        // Lowercasing first makes the match case-insensitive, so a name ending in XML passes.
        return fileName.toLowerCase().endsWith("xml");
    }

}
