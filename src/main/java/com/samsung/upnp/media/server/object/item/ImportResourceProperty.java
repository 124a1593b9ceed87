/*
 * Builds the res property of an imported item and owns the media file behind it. Both factories
 * choose a free destination file from the target directory, the item's unescaped title and a
 * suffix derived from the protocol's MIME type. One factory copies an input stream into that file,
 * the other moves an existing file there. The property then serves the file's length and a stream
 * on it, and deleteContent removes the file.
 */
package com.samsung.upnp.media.server.object.item;

import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.xml.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportResourceProperty extends ResourceProperty {

	private final static DLNAProfileParser parser = DLNAProfileParser.getParser();
	File mediaFile = null;

	/**
	 * The path is joined directly to the title, so it must end with a separator; a null or empty
	 * path falls back to a default directory.
	 */
	private static File createDestFileName(String path, String title, String mime) {
		if(path == null || path.equals(""))
			path = "/sdcard/";
		title = toFileName(title);
		String postFix = DLNAProfileParser.getParser().getPostfixByMimetype(mime);
		File destFile = new File(path + title + postFix);
        int filecnt = 0;

        // Example: if "Song.mp3" exists, "Song(1).mp3" is tried next, then "Song(2).mp3", until a
        // name is free.
        while (destFile.exists()) {
            filecnt++;
			String fileCount = "(" + Integer.toString(filecnt) + ")";
			destFile = new File(path + title + fileCount + postFix);
        }
		return destFile;
	}

	private static String toFileName(String title) {
		if (title == null)
			return null;
		// Path separators are replaced so the title can't point into another directory.
		return title.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}

	/**
	 * The stream version reads srcStream to its end and always closes it, even when copying fails;
	 * it returns null if the file can't be created or an IO error occurs.
	 */
	public static ImportResourceProperty createImportResourceProperty(String path, ImportItemNode parent,
			ContentProperty prop, InputStream srcStream) {

		ImportResourceProperty resProp = null;
		// The parent must already have a content directory and an ID, because the export URL is
		// built from both.
		String uri = parent.getContentDirectory().getContentExportURL(parent.getID());
		String protocol = "";
		if(prop != null)
			protocol = prop.getAttributeValue("protocolInfo");

		//create file
		File destFile = createDestFileName(path, XML.unEscapeXMLChars(parent.getTitle()), parser.getMimeType(protocol));

		FileOutputStream destStream = null;
		//prepare the file and open the file channels
		try {
			//Create the output stream for the destination file
			destStream = new FileOutputStream(destFile);
			//If the input stream does not exist, the source file does not exist.
			if (srcStream != null) {
				// Copies one byte per read and write call until read returns -1.
				while (true) {
					//read one byte from the source file
					int data = srcStream.read();
					//Reach the end of the file, exit the circulation
					if (data == -1) {
						break;
					} else {
						//write the one byte into the output stream.
						destStream.write(data);
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return resProp;
		} catch (IOException e) {
			e.printStackTrace();
			return resProp;
		} finally{
			// Both streams are closed whether the copy succeeded or not; close errors are only
			// printed.
			try {
				//Close input stream
				if(srcStream!=null){
					srcStream.close();
				}
				//Close output stream
				if(destStream!=null){
					destStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//copy done, create and return the property
		resProp = new ImportResourceProperty(uri, protocol, destFile);

		return resProp;
	}


	/**
	 * The file version deletes any existing destination, renames the source onto it and then
	 * deletes the source name; it returns null and keeps the source if the rename fails. Unlike
	 * the stream version, it adds the origin flags to the protocol.
	 */
	public static ImportResourceProperty createImportResourceProperty(String path, ImportItemNode parent,
			ContentProperty prop, File srcFile) {

		ImportResourceProperty resProp = null;
		String uri = parent.getContentDirectory().getContentExportURL(parent.getID());
		String protocol = "";
		if(prop != null)
			protocol = prop.getAttributeValue("protocolInfo");

		//create file
		File destFile = createDestFileName(path, XML.unEscapeXMLChars(parent.getTitle()), parser.getMimeType(protocol));
		destFile.delete();
		if (!srcFile.renameTo(destFile))
			return null;
		srcFile.delete();

		protocol = parser.attachAdditionalFlags(protocol, DLNAProfileParser.PROTOCOL_TYPE_ORIGIN);
		resProp = new ImportResourceProperty(uri, protocol, destFile);

		return resProp;
	}

	private ImportResourceProperty(String url, String protocol, File mediaFile) {
		super(url, protocol);
		this.mediaFile = mediaFile;
	}

	@Override
	public void deleteContent() {
		if(mediaFile != null)
			mediaFile.delete();
	}

	@Override
	public long getContentLength() {
		// Requires mediaFile to be set; both factories always pass one.
		return mediaFile.length();
	}

	/**
	 * Returns null if the media file can't be opened.
	 */
	@Override
	public InputStream getInputStream() {
		FileInputStream is = null;
		try {
			is = new FileInputStream(mediaFile);
		} catch (FileNotFoundException e) {
		}
		return is;
	}

}
