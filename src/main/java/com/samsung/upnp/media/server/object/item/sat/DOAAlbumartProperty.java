/*
 * Serves a local album-art image file as a hidden resource. The constructor stores a file path.
 * getContentLength reports the file's current size. getInputStream reads the whole file into
 * memory and returns a byte-array stream, so the file handle is already closed before the caller
 * reads anything. Both methods resolve the path again on every call, so they reflect the file as
 * it is at that moment.
 */
package com.samsung.upnp.media.server.object.item.sat;

import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.upnp.media.server.object.item.IHiddenProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DOAAlbumartProperty extends ResourceProperty implements IHiddenProperty {
    /**
     * Path of the image on disk. It comes from the constructor's third argument, which
     * DOAResourceProperty fills with the album-art path.
     */
    private String filePath = "";

    public DOAAlbumartProperty(String url, String protocol, String filePath) {
        super(url, protocol);
        this.filePath = filePath;
    }

    public long getContentLength() {
        File file = new File(this.filePath);
        // File.length returns 0 for a missing file, so an absent image reports zero length instead
        // of failing.
        return file.length();
    }

    public InputStream getInputStream() {
        InputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(this.filePath);
            // The buffer is sized from the file length just before opening, so an empty file
            // yields an empty stream.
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
            // On an IOException, such as a missing or unreadable file, the stream is closed if it
            // was opened and the method returns null, so callers must expect null.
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
            // Any other throwable is rethrown after the file handle is closed.
            throw t;
        }
        return inputStream;
    }

    public void deleteContent() {
    }
}
