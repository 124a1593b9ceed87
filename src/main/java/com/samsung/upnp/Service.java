/*
 * A service of a device: its description element, its SCPD (actions and state variables), the
 * listeners that answer SOAP control, and on the device side its GENA subscribers.
 */
package com.samsung.upnp;

import com.samsung.api.Debugs;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPRequest;
import com.samsung.http.HTTPResponse;
import com.samsung.soap.SOAP;
import com.samsung.upnp.control.ActionListener;
import com.samsung.upnp.control.ActionRequest;
import com.samsung.upnp.control.QueryListener;
import com.samsung.xml.Node;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Two thread-safe lists carry the runtime state: stateVariables is rebuilt by loadSCPD, and
 * subscribers is changed by request threads while NOTIFY tasks iterate it, which is why both are
 * CopyOnWriteArrayLists and the listeners and SCPD node are volatile.
 */
public class Service {
	private static final String TAG = "Service";

	private final Device device;

	private final Node serviceNode;

	private volatile Node scpdNode = null;

	private final CopyOnWriteArrayList<StateVariable> stateVariables = new CopyOnWriteArrayList<StateVariable>();

	private volatile ActionListener actionListener = null;

	private volatile QueryListener queryListener = null;

	private final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

	public Service(Device device, Node serviceNode) {
		this.device = device;
		this.serviceNode = serviceNode;
		// Storing this Service on its description node lets getService map a parsed service
		// element back to the object built for it.
		serviceNode.setUserData(this);
	}

	/** @return the Service built from this description element, or null. */
	public static Service getService(Node serviceNode) {
		Object data = serviceNode == null ? null : serviceNode.getUserData();
		return data instanceof Service ? (Service) data : null;
	}

	public Device getDevice() {
		return device;
	}

	public Node getServiceNode() {
		return serviceNode;
	}

	public Node getSCPDNode() {
		return scpdNode;
	}

	public String getServiceType() {
		return Device.childValue(serviceNode, "serviceType");
	}

	public String getSCPDURL() {
		return Device.childValue(serviceNode, "SCPDURL");
	}

	public String getControlURL() {
		return Device.childValue(serviceNode, "controlURL");
	}

	public String getEventSubURL() {
		return Device.childValue(serviceNode, "eventSubURL");
	}

	/** @return the URL resolved against the device's URLBase or location. */
	public String getAbsoluteURL(String url) {
		return device.getAbsoluteURL(url);
	}

	public boolean loadSCPD(InputStream in) throws ParserException {
		return loadSCPD(UPnP.getXMLParser().parse(in));
	}

	/** Takes the parsed SCPD (scpd element) and builds the state variables from it. */
	public boolean loadSCPD(Node scpd) {
		if (scpd == null)
			return false;
		// Clearing first means a second loadSCPD replaces the variables instead of appending
		// duplicates.
		stateVariables.clear();
		Node table = scpd.getNode("serviceStateTable");
		for (int n = 0; table != null && n < table.getNNodes(); n++)
			stateVariables.add(new StateVariable(this, table.getNode(n)));
		// The SCPD node is published only after the variables are built; getAction reads it, so
		// actions resolve only once loading has succeeded.
		scpdNode = scpd;
		return true;
	}

	/** @return a new Action with its own arguments, or null when the SCPD has no such action. */
	public Action getAction(String name) {
		Node list = scpdNode == null ? null : scpdNode.getNode("actionList");
		for (int n = 0; list != null && n < list.getNNodes(); n++) {
			if (Device.childValue(list.getNode(n), "name").equals(name))
				return new Action(this, list.getNode(n));
		}
		return null;
	}

	public StateVariable getStateVariable(String name) {
		for (StateVariable var : stateVariables) {
			if (var.getName().equals(name))
				return var;
		}
		return null;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public void setQueryListener(QueryListener listener) {
		queryListener = listener;
	}

	// ---------------------------------------------------------------- SOAP control

	/** Answers a SOAP POST to the control URL: an action or QueryStateVariable. */
	void controlRequest(HTTPRequest req) {
		Node element = null;
		try {
			element = SOAP.getBodyElement(UPnP.getXMLParser().parse(new ByteArrayInputStream(req.getContent())));
		} catch (ParserException e) {
			Debugs.warning(TAG, "bad SOAP request: " + e.getMessage());
		}
		// An unparsable body leaves element null and the name empty, so the request falls through
		// to the action lookup below and is answered with a fault rather than left unanswered.
		String name = element == null ? "" : SOAP.localName(element.getName());
		if (name.equals("QueryStateVariable")) {
			StateVariable var = getStateVariable(SOAP.getChild(element, "varName") == null ? ""
					: SOAP.getChild(element, "varName").getValue());
			// Each volatile listener is read once into a local, so a concurrent setQueryListener
			// or setActionListener cannot swap it between the null check and the call.
			QueryListener listener = queryListener;
			// An unknown variable gives fault 404. With no listener the current value is returned
			// unchecked, and a listener returning false gives fault 501.
			if (var == null)
				postFault(req, UPnPStatus.INVALID_VAR, "");
			else if (listener != null && !listener.queryControlReceived(var))
				postFault(req, UPnPStatus.ACTION_FAILED, "");
			else
				postSOAP(req, 200, "<u:QueryStateVariableResponse xmlns:u=\"" + SOAP.CONTROL_NS + "\"><return>"
						+ XML.escapeXMLChars(var.getValue()) + "</return></u:QueryStateVariableResponse>");
			return;
		}
		// getAction builds a fresh Action for each request, so argument values from one call never
		// show up in another.
		Action action = getAction(name);
		ActionListener listener = actionListener;
		if (action == null || listener == null) {
			postFault(req, UPnPStatus.INVALID_ACTION, "");
			return;
		}
		// In-arguments are copied into the action and the request is attached before the listener
		// runs, since the listener reads them from there.
		action.setRequestArgumentValues(element);
		action.setActionRequest(new ActionRequest(element));
		boolean ok;
		try {
			ok = listener.actionControlReceived(action);
		} catch (RuntimeException e) {
			Debugs.warning(TAG, name + " failed: " + e);
			ok = false;
		}
		if (ok)
			postSOAP(req, 200, action.toXML(true));
		else {
			// If the listener set no status, code 0 becomes 501 and postFault falls back to
			// "Action Failed". If ContentDirectory set 701 "No such object", the fault carries 701
			// with that text.
			UPnPStatus status = action.getControlStatus();
			postFault(req, status.getCode() == 0 ? UPnPStatus.ACTION_FAILED : status.getCode(), status.getDescription());
		}
	}

	private static void postSOAP(HTTPRequest req, int code, String body) {
		HTTPResponse res = new HTTPResponse();
		res.setStatusCode(code);
		res.setContentType(XML.CONTENT_TYPE);
		// An empty EXT header is added to every control response, fault or not.
		res.setHeader("EXT", "");
		res.setContent(SOAP.createEnvelope(body));
		req.post(res);
	}

	private static void postFault(HTTPRequest req, int code, String description) {
		HTTPResponse res = new HTTPResponse();
		// The HTTP status is always 500; the UPnP error code travels inside the SOAP fault body.
		res.setStatusCode(500);
		res.setContentType(XML.CONTENT_TYPE);
		res.setHeader("EXT", "");
		res.setContent(SOAP.createFault(code, description.length() > 0 ? description : UPnPStatus.code2String(code)));
		req.post(res);
	}

	// ---------------------------------------------------------------- GENA, device side

	private static class Subscriber {
		final String sid;

		final String callback;

		/**
		 * Written by the request thread on each renewal and read by the event task in sendEvent.
		 */
		volatile long expires;

		/**
		 * The first NOTIFY, the initial event, goes out with SEQ 0.
		 */
		long seq = 0;

		Subscriber(String sid, String callback) {
			this.sid = sid;
			this.callback = callback;
		}
	}

	private Subscriber findSubscriber(String sid) {
		for (Subscriber sub : subscribers) {
			if (sub.sid.equals(sid))
				return sub;
		}
		return null;
	}

	/** @return the seconds of a GENA TIMEOUT value, "Second-N" or "Second-infinite", or otherwise. */
	static long getTimeout(String value, long otherwise) {
		// Matching is case-insensitive. For example, "Second-300" gives 300 and "second-infinite"
		// gives Integer.MAX_VALUE, while "Second-abc" or a value without the prefix gives
		// otherwise.
		value = value.toLowerCase();
		try {
			if (value.startsWith("second-"))
				return value.endsWith("infinite") ? Integer.MAX_VALUE : Long.parseLong(value.substring(7).trim());
		} catch (NumberFormatException e) {
		}
		return otherwise;
	}

	/** Answers SUBSCRIBE (new or renewal) and UNSUBSCRIBE on the event URL. */
	void eventSubRequest(HTTPRequest req) {
		String sid = req.getHeaderValue("SID");
		String callback = req.getHeaderValue("CALLBACK");
		Subscriber sub = findSubscriber(sid);
		// UNSUBSCRIBE answers 200 only when the SID names a current subscriber and it was removed.
		// An unknown or empty SID gets 412.
		if (req.isMethod(HTTP.UNSUBSCRIBE)) {
			req.returnResponse(sub != null && subscribers.remove(sub) ? 200 : 412);
			return;
		}
		// A request without a SID is a new subscription; one with a SID is a renewal and must
		// match an existing subscriber.
		boolean isNew = sid.length() == 0;
		if (isNew) {
			int start = callback.indexOf('<'), end = callback.indexOf('>');
			if (!"upnp:event".equals(req.getHeaderValue("NT")) || start < 0 || end < start) {
				req.returnResponse(412);
				return;
			}
			sub = new Subscriber(UPnP.createUUID(), callback.substring(start + 1, end));
		}
		else if (sub == null) {
			req.returnResponse(412);
			return;
		}
		long timeout = getTimeout(req.getHeaderValue("TIMEOUT"), UPnP.DEFAULT_EXPIRED_TIME);
		// For "Second-300", expiry is now plus 300000 ms. The infinite case, Integer.MAX_VALUE
		// seconds times 1000, still fits in a long.
		sub.expires = System.currentTimeMillis() + timeout * 1000;
		HTTPResponse res = new HTTPResponse();
		res.setContentLength(0);
		res.setHeader("SID", sub.sid);
		res.setHeader("TIMEOUT", "Second-" + timeout);
		// The response carrying the SID is posted before the subscriber is added and its initial
		// event is handed to device.postEvent.
		req.post(res);
		if (isNew) {
			subscribers.add(sub);
			final Subscriber initial = sub;
			device.postEvent(new Runnable() {
				@Override
				public void run() {
					// The initial event lists every evented variable. Later events from notify
					// carry a single variable.
					sendEvent(initial, stateVariables);
				}
			});
		}
	}

	/** Queues a NOTIFY of the variable's value to every subscriber whose subscription is live. */
	void notify(final StateVariable var) {
		// Iteration runs over a snapshot, and each subscriber gets its own task; expiry and
		// membership are checked only when the task runs.
		for (final Subscriber sub : subscribers) {
			device.postEvent(new Runnable() {
				@Override
				public void run() {
					sendEvent(sub, java.util.Collections.singletonList(var));
				}
			});
		}
	}

	void clearSubscribers() {
		subscribers.clear();
	}

	private void sendEvent(Subscriber sub, List<StateVariable> vars) {
		// An expired subscription is dropped when an event reaches it, and nothing is sent.
		if (sub.expires < System.currentTimeMillis()) {
			subscribers.remove(sub);
			return;
		}
		// Events queued before an UNSUBSCRIBE or clearSubscribers are discarded here.
		if (!subscribers.contains(sub))
			return;
		StringBuilder body = new StringBuilder(XML.DECLARATION);
		body.append("<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
		// Non-evented variables are skipped, so the propertyset can be empty. Values are escaped
		// but names are written as they are.
		for (StateVariable var : vars) {
			if (var.isSendEvents())
				body.append("<e:property><").append(var.getName()).append('>').append(XML.escapeXMLChars(var.getValue()))
						.append("</").append(var.getName()).append("></e:property>");
		}
		body.append("</e:propertyset>");
		long seq = sub.seq;
		// The current SEQ is sent and the next one stored: 0, 1, 2, and so on. After 4294967295 it
		// wraps to 1, not 0, since 0 belongs to the initial event.
		sub.seq = seq == 0xFFFFFFFFL ? 1 : seq + 1;
		try {
			// The header array alternates names and values.
			HTTP.send(HTTP.NOTIFY, sub.callback, new String[] { HTTP.CONTENT_TYPE, XML.CONTENT_TYPE, "NT", "upnp:event",
					"NTS", "upnp:propchange", "SID", sub.sid, "SEQ", String.valueOf(seq) }, body.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Debugs.warning(TAG, "NOTIFY to " + sub.callback + " failed: " + e.getMessage());
		}
	}
}
