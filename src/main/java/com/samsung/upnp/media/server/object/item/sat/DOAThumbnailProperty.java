/*
 * Produces a JPEG thumbnail for a media item on first request and keeps it in memory.
 * getContentLength and getInputStream both call buildThumbnail lazily; it fetches a bitmap from
 * the DOADatabase singleton, compresses it and marks the thumbnail built. All three methods
 * synchronize on the instance, so concurrent first requests build only once and later calls reuse
 * the same bytes. If no bitmap is returned, the flag stays false and the next call tries again.
 */
package com.samsung.upnp.media.server.object.item.sat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.AttributeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DOAThumbnailProperty extends ResourceProperty {
    /**
     * Compressed JPEG bytes. This is null until a build succeeds, and set back to null if
     * compression throws.
     */
    private ByteArrayOutputStream array = null;
    private boolean isThumbnailCreated = false;
    private Uri media_store_uri = null;

    public DOAThumbnailProperty(String url, String protocol, Uri media_store_url, AttributeList attrList) {
        super(url, protocol, attrList);
        this.media_store_uri = media_store_url;
    }

    public synchronized long getContentLength() {
        if (!this.isThumbnailCreated) {
            buildThumbnail();
        }
        // Reports 0 when there are no bytes, consistent with getInputStream returning null.
        return this.array == null ? 0 : (long) this.array.size();
    }

    public synchronized InputStream getInputStream() {
        if (!this.isThumbnailCreated) {
            buildThumbnail();
        }
        // Each caller gets its own stream over a fresh copy of the bytes, so readers never share a
        // read position.
        return this.array == null ? null : new ByteArrayInputStream(this.array.toByteArray());
    }

    public void deleteContent() {
    }

    private synchronized void buildThumbnail() {
        // The flag is checked again here because this method is entered from both public methods.
        if (!this.isThumbnailCreated) {
            Bitmap bitmap = DOADatabase.getInstance().getThumbnail(this.media_store_uri, MediaStore.Images.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                try {
                    // 10000 is only an initial capacity, and the buffer grows as compress writes.
                    this.array = new ByteArrayOutputStream(10000);
                    // Compresses at JPEG quality 80. The bitmap is recycled right after, since
                    // only the compressed bytes are kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, this.array);
                    bitmap.recycle();
                    if (this.array != null) {
                        try {
                            this.array.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    this.array = null;
                    if (this.array != null) {
                        try {
                            this.array.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Throwable t) {
                    if (this.array != null) {
                        try {
                            this.array.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    throw t;
                }
                // Set even when compression threw and the bytes were dropped, so such a failure is
                // not retried. Only a null bitmap leaves the flag false.
                this.isThumbnailCreated = true;
            }
        }
    }
}
