/*
 * Attaches export resources to a DOARecordedItemNode. buildDOAResourceProperty adds the main media
 * resource and then, depending on file type and available data, subtitle, album-art,
 * micro-thumbnail and small-thumbnail resources. Each resource gets its own export URL from the
 * node's ContentDirectory and the node's ID. The main and small-thumbnail resources are instances
 * of this class, which keep a content Uri and open it through the DOADatabase singleton on each
 * request.
 */
package com.samsung.upnp.media.server.object.item.sat;

import android.net.Uri;

import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.directory.doa.FileType;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.InputStream;

public class DOAResourceProperty extends ResourceProperty {
    /**
     * One shared parser builds every protocol string used below.
     */
    static DLNAProfileParser parser = DLNAProfileParser.getParser();
    private AttributeList attrs = null;
    private Uri inputStreamUri = null;

    public DOAResourceProperty(String url, String protocol, AttributeList attrs, Uri inputStreamUri) {
        super(url, protocol, attrs);
        // The Uri is handed to the base class as a string, so a null Uri fails here with a
        // NullPointerException.
        setInputstreamUriString(inputStreamUri.toString());
        this.inputStreamUri = inputStreamUri;
        this.attrs = attrs;
    }

    public static void buildDOAResourceProperty(DOARecordedItemNode itemNode, DOARecordedInfo recordedInfo) {
        // A null node or record makes the whole method a no-op.
        if (itemNode != null && recordedInfo != null) {
            ResourceProperty resProp;
            AttributeList attrs = new AttributeList();
            // The main protocol comes from the record's MIME type and dimensions with the origin
            // type. It is reused unchanged for the subtitle resource.
            String protocol = parser.buildProtocol(recordedInfo.getMimeType(), recordedInfo.getWidth(), recordedInfo.getHeight(), DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);
            // Resolution is added only when non-empty, and duration only when non-null. Size is
            // always added, even when it is 0.
            if (!(recordedInfo.getResolution() == null || recordedInfo.getResolution().length() == 0)) {
                attrs.add(new Attribute("resolution", recordedInfo.getResolution()));
            }
            attrs.add(new Attribute("size", String.valueOf(recordedInfo.getSize())));
            if (recordedInfo.getDurationTime() != null) {
                attrs.add(new Attribute("duration", recordedInfo.getDurationTime()));
            }
            ContentDirectory contentDirectory = itemNode.getContentDirectory();
            // Without a ContentDirectory no URL can be built, so no resources are added at all,
            // not even the main one.
            if (contentDirectory != null) {
                String url = contentDirectory.getContentExportURL(itemNode.getID());
                resProp = new DOAResourceProperty(url, protocol, attrs, recordedInfo.getUri());
                itemNode.addResource(resProp);
                // Stores the image and audio database IDs on the node alongside the resources.
                itemNode.imageDB_id = recordedInfo.getImageDB_ID();
                itemNode.setAudioAlbum_id(recordedInfo.getAudioDB_ID());
                // Subtitles are handled only for video. A null stored path or a null result from
                // getSubTitleFile skips the subtitle resource without affecting the others.
                if (recordedInfo.getTYPE() == FileType.Video) {
                    String videoPath = recordedInfo.getSubTitle();
                    if (videoPath != null) {
                        String subtitlePath = getSubTitleFile(videoPath);
                        if (subtitlePath != null) {
                            String subtitleURL = contentDirectory.getContentSubtitleExportURL(itemNode.getID());
                            ResourceProperty subtitleProp = new DOASubtitleProperty(subtitleURL, protocol, subtitlePath);
                            itemNode.addResource(subtitleProp);
                        }
                    }
                }
                // The album-art value is treated as a file path read by DOAAlbumartProperty. Its
                // protocol is always JPEG with 0x0 dimensions. Clients are then pointed at the
                // server's export URL through upnp:albumArtURI.
                if (recordedInfo.getAlbumArtUri() != null && recordedInfo.getAlbumArtUri().length() > 0) {
                    String albumartPath = recordedInfo.getAlbumArtUri();
                    String albumartURL = contentDirectory.getContentAlbumArtExportURL(itemNode.getID());
                    String albumartProtocol = parser.buildProtocol("image/jpeg", 0, 0, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);
                    ResourceProperty albumartProp = new DOAAlbumartProperty(albumartURL, albumartProtocol, albumartPath);
                    itemNode.addResource(albumartProp);
                    itemNode.setProperty("upnp:albumArtURI", albumartURL);
                }
                // Images also get a 120x120 micro thumbnail, which DOAThumbnailProperty renders
                // lazily from the image's own Uri. From here on, url and protocol are reused, so
                // the main resource's values are no longer available.
                if (recordedInfo.getTYPE() == FileType.Image) {
                    url = contentDirectory.getContentMicroThumbnailExportURL(itemNode.getID());
                    protocol = parser.buildProtocol("image/jpeg", 120, 120, DLNAProfileParser.PROTOCOL_TYPE_MICRO);
                    AttributeList microPropAttrs = new AttributeList();
                    microPropAttrs.add(new Attribute("resolution", "120x120"));
                    resProp = new DOAThumbnailProperty(url, protocol, recordedInfo.getUri(), microPropAttrs);
                    itemNode.addResource(resProp);
                }
                // A small thumbnail is added whenever the record has a thumbnail Uri. Its size and
                // width-x-height resolution come from the record's thumbnail fields, and it is
                // streamed like the main resource.
                if (recordedInfo.getThumbnailsUri() != null) {
                    AttributeList smallPropAttrs = new AttributeList();
                    url = contentDirectory.getContentSmallThumbnailExportURL(itemNode.getID());
                    protocol = parser.buildProtocol("image/jpeg", (int) recordedInfo.getThumbnailsWidth(), (int) recordedInfo.getThumbnailsHeight(), DLNAProfileParser.PROTOCOL_TYPE_SMALL);
                    smallPropAttrs.add(new Attribute("size", String.valueOf(recordedInfo.getThumbnailsSize())));
                    smallPropAttrs.add(new Attribute("resolution", String.valueOf(recordedInfo.getThumbnailsWidth() + "x" + recordedInfo.getThumbnailsHeight())));
                    resProp = new DOAResourceProperty(url, protocol, smallPropAttrs, recordedInfo.getThumbnailsUri());
                    itemNode.addResource(resProp);
                }
            }
        }
    }

    public InputStream getInputStream() {
        // Nothing is cached. Each call asks DOADatabase for a new stream over the stored Uri.
        return DOADatabase.getInstance().getInputStream(this.inputStreamUri);
    }

    public void deleteContent() {
    }
}
