/*
 * Media kind of a MediaStore record: which table it came from and which resources it gets.
 */
package com.samsung.upnp.media.server.directory.doa;

public enum FileType {
	Video, Audio, Image
}
