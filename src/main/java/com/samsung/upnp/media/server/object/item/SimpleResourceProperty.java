/*
 * Builds a res property for an existing local media file and streams that file. The factories turn
 * media metadata into DLNA protocol info and into resolution, size and duration attributes, using
 * DLNAProfileParser for the protocol string. Duration is read as milliseconds and written as
 * hh:mm:ss of whole seconds through DOADatabase.formatTime, whatever the time zone. deleteContent
 * does nothing, so the local file is never removed through this property.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.directory.doa.DOADatabase;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.Attribute;
import com.samsung.xml.AttributeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class SimpleResourceProperty extends ResourceProperty {

    private File contentFile = null;

    /** Creates a new instance of SimpleResourceProperty */
    public SimpleResourceProperty(String url, String protocol, AttributeList attrList, File contentFile) {
        super(url, protocol, attrList);
        this.contentFile = contentFile;
    }

    /**
     * durationValue must be a number of milliseconds or empty; a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public static SimpleResourceProperty createSimpleResourceProperty(
            String serverURL,String localpath, String mime_type,
            String fileSize, int width, int height,String durationValue) {
        AttributeList list = new AttributeList();
        DLNAProfileParser parser = DLNAProfileParser.getParser();

        String time_s;
        if(durationValue == null || durationValue.length() == 0)
        	time_s = "0";
        else
        	time_s = durationValue;
		// An empty duration becomes 0, and the milliseconds are rendered as hh:mm:ss.
		String t = DOADatabase.formatTime((int) (Long.parseLong(time_s) / 1000));

		String protocol = parser.buildProtocol(mime_type, width, height, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

        // A resolution is added only when both sides are nonzero, for example 640 and 480 give
        // "640x480".
        if(width != 0 && height !=0){
	        String reso = width + "x" + height;
			Attribute rsl = new Attribute("resolution", reso);
			list.add(rsl);
        }
		Attribute size = new Attribute("size", fileSize);
		list.add(size);

		Attribute duration = new Attribute("duration", t);
		list.add(duration);

        return new SimpleResourceProperty(serverURL, protocol, list, new File(localpath));
    }

    /**
     * Reads the map keys mime_type, _size, width, height, resolution, duration and _data; _data
     * must be present, because it names the file to serve.
     */
    public static SimpleResourceProperty createSimpleResourceProperty(
            String serverURL,HashMap<String, String> Info) {
        AttributeList list = new AttributeList();
        DLNAProfileParser parser = DLNAProfileParser.getParser();
        String mime_type = Info.get("mime_type");
        String fileSize = Info.get("_size");
        String width = Info.get("width");
        String height = Info.get("height");
        String reso = Info.get("resolution");

        String protocol = "";
        String time_s = Info.get("duration");
        if(time_s == null){
        	time_s = "0";
        }
		// A missing duration counts as 0; a non-numeric one throws NumberFormatException to the
		// caller.
		String t = DOADatabase.formatTime((int) (Long.parseLong(time_s) / 1000));
        int w=0;
        int h=0;
        // A missing or non-numeric width or height counts as 0 when the protocol is built.
        try{
        	w = Integer.parseInt(width);
        }catch(NumberFormatException e){}
        try{
        	h = Integer.parseInt(height);
        	}catch(NumberFormatException e){}
        protocol = parser.buildProtocol(mime_type, w, h, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);

		// The resolution attribute is always added, even if the map had no value for it.
		Attribute rsl = new Attribute("resolution", reso);
		list.add(rsl);
		Attribute size = new Attribute("size", fileSize);
		list.add(size);
		Attribute duration = new Attribute("duration", t);
		list.add(duration);

        return new SimpleResourceProperty(serverURL, protocol, list, new File(Info.get("_data")));
    }

    /**
     * Returns null if the content file can't be opened.
     */
    public InputStream getInputStream() {
        InputStream is = null;
        try {
            is = new FileInputStream(contentFile);
        } catch (FileNotFoundException e) {
        }
        return is;
    }

    public void deleteContent() {
    }
}
