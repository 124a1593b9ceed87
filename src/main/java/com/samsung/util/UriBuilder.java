/*
 * Resolves appPath against baseUri, keeping the base scheme and authority. An absolute appPath
 * replaces the whole path, and a relative one is appended to the base path's directory.
 */
package com.samsung.util;

import android.net.Uri;

/**
 * Provides utility functions to construct Uri objects.  Useful when
 * constructing an Activity data Uri from two partial portions.
 *
 */
public class UriBuilder {

    final static String PATH_DELIMETER = "/";

    /**
     * Constructs a full Uri out of two portions.
     * The supplied baseUri dictates the scheme, authority, and any default query.
     * It constructs the path portion by inserting/appending appPath.
     *
     * @return The constructed Uri.
     */
    public static Uri buildUri(Uri baseUri, String appPath) {
        Uri dataUri;

        // appPath must not be null, since startsWith is called on it first.
        if (appPath.startsWith(PATH_DELIMETER)) { // If the appPath is absolute, completely override the path
            Uri.Builder builder = baseUri.buildUpon();
            // Get rid of any params in appPath, they will be stored as part of the path
            builder.query("");
            // The path is set as already encoded, so any percent escapes in appPath are kept as
            // written.
            builder.encodedPath(appPath);
            dataUri = builder.build();
        }
        else { // The appPath is relative so try and insert it into the baseUri
            String basePath = baseUri.getPath();

            // Dropping the last segment keeps the trailing slash: base path /b/c.xml with appPath
            // d.xml becomes /b/ and then /b/d.xml.
            if (basePath != null && !basePath.endsWith(PATH_DELIMETER)) { // If the basePath is not a directory, go up one level before adding appPath
                int lastPathSegmentLength = 0;
                String lastPathSegment = baseUri.getLastPathSegment();

                if (lastPathSegment != null) {
                    lastPathSegmentLength = lastPathSegment.length();
                }

                basePath = basePath.substring(0, basePath.length() - lastPathSegmentLength);
                Uri.Builder builder = baseUri.buildUpon();
                builder.path(basePath); // use the path method because the path is not encoded
                builder.appendEncodedPath(appPath);
                dataUri = builder.build();
            }
            else {
                // Here the base path is null or ends in a slash, so appPath is appended directly;
                // /b/ with d.xml gives /b/d.xml.
                Uri.Builder builder = baseUri.buildUpon();
                builder.appendEncodedPath(appPath); // use the encoded version because the path is encoded
                dataUri = builder.build();
            }
        }

        return dataUri;
    }
}
