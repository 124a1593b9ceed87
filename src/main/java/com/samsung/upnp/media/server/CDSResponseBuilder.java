/*
 * Builds the HTTP response for a media request on one item. After matching the request URI to a
 * resource, it checks DLNA headers in a fixed order: caption info, contentFeatures version, time
 * seek, then transfer mode. A failed check leaves 400 or 406 and no body. Only a request that
 * passes every check gets a content type, length and input stream, taken from the shared static
 * profileParser and the resource.
 */
package com.samsung.upnp.media.server;

import com.samsung.http.HTTPHeader;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPResponse;
import com.samsung.upnp.media.server.object.ContentProperty;
import com.samsung.upnp.media.server.object.ContentPropertyList;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.upnp.media.server.object.ResourceProperty;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.item.sat.DOASubtitleProperty;

public class CDSResponseBuilder {
	public static final String TRANSFER_MODE_STREAMING = "Streaming";
	public static final String TRANSFER_MODE_INTERACTIVE = "Interactive";
	public static final String TRANSFER_MODE_BACKGROUND = "Background";

	public static final String GET_CONTENTS_FEATURES = "getcontentFeatures.dlna.org";
	public static final String TIME_SEEK = "TimeSeekRange.dlna.org";
	public static final String REAL_TIME_INFO = "realTimeInfo.dlna.org";
	public static final String TRANSFER_MODE = "transferMode.dlna.org";

	public static final String CAPTION_REQUEST = "getCaptionInfo.sec";
	public static final String CAPTION_RESPONSE = "CaptionInfo.sec";

	public static final String CONTENT_FEATURE_VERSION = "1";

	static DLNAProfileParser profileParser = DLNAProfileParser.getParser();

	public static HTTPResponse buildResponse(HTTPRequest httpReq,
			ItemNode itemNode) {

		HTTPResponse httpRes = new HTTPResponse();
		httpRes.setStatusCode(200);

		// If no resource matches the URI, the response stays 400 with no body and every header
		// check is skipped.
		ResourceProperty res = itemNode.findResPropertyByURL(httpReq.getURI());
		if (res == null) {
			// return bad request error if there is no matching resource
			httpRes.setStatusCode(400);
		} else {

			// Check captionInfo
			String protocol = res.getAttributeValue("protocolInfo");
			HTTPHeader hdr = httpReq.getHeader(CAPTION_REQUEST);
			if (hdr != null) {
				ContentPropertyList resources = itemNode.getResources();

				// Each DOASubtitleProperty among the item's resources sets CaptionInfo.sec in
				// turn; other resource kinds are ignored.
				for (ContentProperty resource : resources) {
					if (resource instanceof DOASubtitleProperty) {
						DOASubtitleProperty cp = (DOASubtitleProperty) resource;
						httpRes.setHeader(CAPTION_RESPONSE, cp.getValue());
					}
				}
			}

			// Check contentfeatures.dlna.org
			hdr = httpReq.getHeader(GET_CONTENTS_FEATURES);
			if (hdr != null) {
				// Only version "1" is accepted; any other value, e.g. "2", returns 400 before the
				// later checks run.
				if (hdr.getValue().equals(CONTENT_FEATURE_VERSION) == false) {
					httpRes.setStatusCode(400);
					return httpRes;
				}

				if (res != null) {
					httpRes.setHeader("contentFeatures.dlna.org", profileParser.get4thField(protocol));
				}
			}

			// Check timeseek
			hdr = httpReq.getHeader(TIME_SEEK);
			// A time seek header gives 406 and skips both the transfer mode check and the body.
			if (hdr != null) {
				// Time seek requests are not accepted
				httpRes.setStatusCode(406);
			} else {
				// Check transfermode.dlna.org
				hdr = httpReq.getHeader(TRANSFER_MODE);
				if (hdr != null) {
					String value = hdr.getValue();

					// Values must match exactly, so "streaming" reaches the final else and gets
					// 400. A Streaming request for an image resource, e.g. image/jpeg, gets 406.
					if (value.equals(TRANSFER_MODE_STREAMING)) {
						String mimeType = res.getMimeType();
						if (mimeType.contains("image")) {
							httpRes.setStatusCode(406);
							return httpRes;
						}
						httpRes.setHeader(TRANSFER_MODE, TRANSFER_MODE_STREAMING);
					} else if (value.equals(TRANSFER_MODE_INTERACTIVE)) {
						// Interactive is the reverse: non-image resources such as video/mp4 get
						// 406.
						if (res.getMimeType().contains("image") == false) {
							httpRes.setStatusCode(406);
							return httpRes;
						}
						// Reject requests carrying realTimeInfo.dlna.org
						String connection = httpReq.getHeader();
						if (connection.contains(REAL_TIME_INFO)) {
							httpRes.setStatusCode(400);
							return httpRes;
						}
						httpRes.setHeader(TRANSFER_MODE, TRANSFER_MODE_INTERACTIVE);
					} else if (value.equals(TRANSFER_MODE_BACKGROUND)) {
						httpRes.setHeader(TRANSFER_MODE, TRANSFER_MODE_BACKGROUND);
					} else {
						httpRes.setStatusCode(400);
						return httpRes;
					}
				}

				// The content type is derived from protocolInfo by the parser; the length and
				// stream come from the resource.
				if (httpRes.getStatusCode() == 200) {
					httpRes.setContentType(profileParser.getMimeType(protocol));
					httpRes.setContentLength(res.getContentLength());
					httpRes.setContentInputStream(res.getInputStream());
				}

			}
		}

		return httpRes;
	}

}
