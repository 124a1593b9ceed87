/*
 * Serves a subtitle file as a hidden resource attached to a video item. The path given at
 * construction is resolved on every call. getContentLength returns the file's current size.
 * getInputStream loads the whole file into a byte array and returns a stream over that copy,
 * closing the file before returning.
 */
package com.samsung.upnp.media.server.object.item.sat;

import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.upnp.media.server.object.item.IHiddenProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DOASubtitleProperty extends ResourceProperty implements IHiddenProperty {
    /**
     * Location of the subtitle file. DOAResourceProperty passes the path resolved by
     * getSubTitleFile here.
     */
    private String filePath = "";

    public DOASubtitleProperty(String url, String protocol, String subtitle) {
        super(url, protocol);
        this.filePath = subtitle;
    }

    public long getContentLength() {
        File file = new File(this.filePath);
        // A missing file gives length 0 rather than an exception.
        return file.length();
    }

    public InputStream getInputStream() {
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(this.filePath);
            // Length is read before opening, so a zero-length file produces an empty in-memory
            // stream.
            byte[] buffer = new byte[((int) file.length())];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(buffer);
            inputStream = new ByteArrayInputStream(buffer);
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // IOExceptions are swallowed after closing the file, leaving inputStream null, which
            // is what the caller receives.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        } catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
            // Non-I/O failures still propagate, but only after the open file is closed.
            throw t;
        }
        return inputStream;
    }

    public void deleteContent() {
    }
}
