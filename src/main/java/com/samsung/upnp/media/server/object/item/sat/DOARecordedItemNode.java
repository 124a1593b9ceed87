/*
 * Builds a directory item node from a DOARecordedInfo record. It copies artist, title and creator,
 * and derives the UPnP class from the record's MIME type through the shared DLNAProfileParser.
 */
package com.samsung.upnp.media.server.object.item.sat;

import com.samsung.upnp.media.server.directory.doa.DOARecordedInfo;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.item.ItemNode;

public class DOARecordedItemNode extends ItemNode {
    public DOARecordedItemNode(DOARecordedInfo recordedInfo) {
        setArtist(recordedInfo.getArtist());
        setTitle(recordedInfo.getTitle());
        setCreator(recordedInfo.getCreator());
        setUPnPClass(DLNAProfileParser.getParser().getUPnPClassByMimetype(recordedInfo.getMimeType()));
        // upnp:albumArtURI is set only when the record has an album-art value. DOAResourceProperty
        // sets this property again later with an export URL.
        if (recordedInfo.getAlbumArtUri() != null) {
            setProperty("upnp:albumArtURI", recordedInfo.getAlbumArtUri().toString());
        }
    }
}
