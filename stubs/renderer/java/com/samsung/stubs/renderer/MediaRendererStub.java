/*
 * Stand-in for a media renderer (a TV or network speaker that a controller drives; a device on
 * the network, not rebuilt here). A MediaRenderer:1 device made with the project's own UPnP core,
 * loaded from the description and SCPD files beside it (AVTransport:1, RenderingControl:1,
 * ConnectionManager:1). It plays nothing: it keeps what a renderer reports - the transport URI and
 * its metadata, the transport state, the position (running while PLAYING), the volume and mute per
 * channel - and events each change through LastChange. Instance 0 only.
 */
package com.samsung.stubs.renderer;

import com.samsung.api.Debugs;
import com.samsung.upnp.Action;
import com.samsung.upnp.Device;
import com.samsung.upnp.Service;
import com.samsung.upnp.control.ActionListener;
import com.samsung.upnp.device.InvalidDescriptionException;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaRendererStub extends Device implements ActionListener {
	private static final String TAG = "MediaRendererStub";

	public static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";

	public static final String RCS = "urn:schemas-upnp-org:service:RenderingControl:1";

	public static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";

	public static final String SINK = "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:video/mp4:*,"
			+ "http-get:*:image/jpeg:*,http-get:*:image/png:*";

	private static final Pattern DURATION = Pattern.compile("duration=\"([0-9:.]+)\"");

	private String uri = "";

	private String metaData = "";

	private String state = "NO_MEDIA_PRESENT";

	private long duration = 0;

	/** Position in ms when the state last changed, and the time PLAYING began. */
	private long position = 0;

	private long playedSince = 0;

	private final Map<String, Integer> volume = new HashMap<String, Integer>();

	private final Map<String, Boolean> mute = new HashMap<String, Boolean>();

	public MediaRendererStub(String friendlyName, String udn, int httpPort) throws InvalidDescriptionException, ParserException {
		loadDescription(getClass().getResourceAsStream("description.xml"));
		setFriendlyName(friendlyName, false);
		setUDN(udn);
		setHTTPPort(httpPort);
		for (String type : new String[] { AVT, RCS, CMS }) {
			Service service = getService(type);
			service.loadSCPD(getClass().getResourceAsStream(type.split(":")[3] + ".xml"));
			service.setActionListener(this);
		}
		setState(state, 0);
		lastChange(RCS, "RCS", "<Volume channel=\"Master\" val=\"50\"/><Mute channel=\"Master\" val=\"0\"/>");
	}

	@Override
	public synchronized boolean actionControlReceived(Action action) {
		String name = action.getName();
		Debugs.debug(TAG, name + " in " + state);
		if (action.getArgument("InstanceID") != null && !action.getArgumentValue("InstanceID").trim().equals("0"))
			return fail(action, 718, "Invalid InstanceID");
		if (name.equals("GetProtocolInfo")) {
			action.setArgumentValue("Source", "");
			action.setArgumentValue("Sink", SINK);
			return true;
		}
		if (name.endsWith("Volume") || name.endsWith("Mute"))
			return renderingControl(action, name);
		if (name.equals("SetAVTransportURI")) {
			if (action.getArgumentValue("CurrentURI").length() == 0)
				return fail(action, 716, "Resource not found");
			uri = action.getArgumentValue("CurrentURI");
			metaData = action.getArgumentValue("CurrentURIMetaData");
			Matcher m = DURATION.matcher(metaData);
			duration = m.find() ? toMillis(m.group(1)) : 0;
			setState("STOPPED", 0);
			return true;
		}
		if (name.equals("GetTransportInfo")) {
			action.setArgumentValue("CurrentTransportState", state);
			action.setArgumentValue("CurrentTransportStatus", "OK");
			action.setArgumentValue("CurrentSpeed", "1");
			return true;
		}
		if (name.equals("GetPositionInfo")) {
			String now = toTime(currentPosition());
			action.setArgumentValue("Track", uri.length() > 0 ? "1" : "0");
			action.setArgumentValue("TrackDuration", toTime(duration));
			action.setArgumentValue("TrackMetaData", metaData);
			action.setArgumentValue("TrackURI", uri);
			action.setArgumentValue("RelTime", now);
			action.setArgumentValue("AbsTime", now);
			action.setArgumentValue("RelCount", "2147483647");
			action.setArgumentValue("AbsCount", "2147483647");
			return true;
		}
		if (state.equals("NO_MEDIA_PRESENT"))
			return fail(action, 701, "Transition not available");
		if (name.equals("Play")) {
			if (!action.getArgument("Speed").isAllowedValue(action.getArgumentValue("Speed")))
				return fail(action, 717, "Play speed not supported");
			// Only a clock starts here. Nothing is fetched or played, and an allowed Speed is not
			// applied, so the position advances at 1x, unlike a real renderer, which plays the URI
			// at the requested speed.
			setState("PLAYING", currentPosition());
		}
		else if (name.equals("Stop"))
			setState("STOPPED", 0);
		else if (name.equals("Pause")) {
			if (!state.equals("PLAYING"))
				return fail(action, 701, "Transition not available");
			setState("PAUSED_PLAYBACK", currentPosition());
		}
		else if (name.equals("Seek")) {
			if (!action.getArgument("Unit").isAllowedValue(action.getArgumentValue("Unit")))
				return fail(action, 710, "Seek mode not supported");
			// Target is always read as an h:mm:ss time, whatever the allowed Unit, whereas
			// AVTransport reads a TRACK_NR target as a track number.
			long target = toMillis(action.getArgumentValue("Target"));
			if (target < 0 || (duration > 0 && target > duration))
				return fail(action, 711, "Illegal seek target");
			setState(state, target);
		}
		return true;
	}

	private boolean renderingControl(Action action, String name) {
		String channel = action.getArgumentValue("Channel");
		if (!action.getArgument("Channel").isAllowedValue(channel))
			return fail(action, 402, "Invalid Args");
		if (name.equals("GetVolume"))
			action.setArgumentValue("CurrentVolume", volume.containsKey(channel) ? volume.get(channel) : 50);
		else if (name.equals("GetMute"))
			action.setArgumentValue("CurrentMute", Boolean.TRUE.equals(mute.get(channel)) ? "1" : "0");
		else if (name.equals("SetVolume")) {
			String value = action.getArgumentValue("DesiredVolume");
			if (!value.matches("\\d+") || !action.getArgument("DesiredVolume").isAllowedValue(value))
				return fail(action, 601, "Argument Value Out of Range");
			volume.put(channel, Integer.valueOf(value));
			lastChange(RCS, "RCS", "<Volume channel=\"" + XML.escapeXMLChars(channel) + "\" val=\"" + value + "\"/>");
		}
		else {
			String value = action.getArgumentValue("DesiredMute").trim();
			boolean on = value.equals("1") || value.equalsIgnoreCase("true");
			if (!on && !value.equals("0") && !value.equalsIgnoreCase("false"))
				return fail(action, 402, "Invalid Args");
			mute.put(channel, on);
			lastChange(RCS, "RCS", "<Mute channel=\"" + XML.escapeXMLChars(channel) + "\" val=\"" + (on ? 1 : 0) + "\"/>");
		}
		return true;
	}

	private static boolean fail(Action action, int code, String description) {
		action.setStatus(code, description);
		return false;
	}

	private void setState(String newState, long newPosition) {
		position = newPosition;
		playedSince = System.currentTimeMillis();
		state = newState;
		lastChange(AVT, "AVT", "<TransportState val=\"" + state + "\"/><AVTransportURI val=\"" + XML.escapeXMLChars(uri)
				+ "\"/><CurrentTrackDuration val=\"" + toTime(duration) + "\"/>");
	}

	/** Sets the service's LastChange to an Event document for instance 0, which notifies the subscribers. */
	private void lastChange(String type, String ns, String values) {
		getService(type).getStateVariable("LastChange").setValue("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/" + ns
				+ "/\"><InstanceID val=\"0\">" + values + "</InstanceID></Event>");
	}

	/** @return the position in ms, running while PLAYING and held at the track's end. */
	private long currentPosition() {
		long now = position + (state.equals("PLAYING") ? System.currentTimeMillis() - playedSince : 0);
		return duration > 0 ? Math.min(now, duration) : now;
	}

	/** @return ms of "h:mm:ss[.fff]", -1 when it is not such a time. */
	static long toMillis(String time) {
		Matcher m = Pattern.compile("(\\d+):([0-5]?\\d):([0-5]?\\d)(\\.\\d+)?").matcher(time.trim());
		if (!m.matches())
			return -1;
		long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
		return m.group(4) == null ? ms : ms + Math.round(Double.parseDouble(m.group(4)) * 1000);
	}

	static String toTime(long ms) {
		long s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
