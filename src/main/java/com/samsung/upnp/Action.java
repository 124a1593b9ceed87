/*
 * An action of a service, with a fresh set of arguments. On the device side it carries a
 * received request to the ActionListener with only the in-arguments that the request carried
 * (getActionRequest holds the raw SOAP element, setStatus the fault to answer with); on the
 * control-point side postControlAction sends it to the device.
 */
package com.samsung.upnp;

import com.samsung.api.Debugs;
import com.samsung.http.HTTP;
import com.samsung.http.HTTPResponse;
import com.samsung.soap.SOAP;
import com.samsung.upnp.control.ActionRequest;
import com.samsung.xml.Node;
import com.samsung.xml.XML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Action {
	private static final String TAG = "Action";

	private final Service service;

	private final Node actionNode;

	private final List<Argument> argumentList;

	private final UPnPStatus status;

	private volatile ActionRequest actionRequest;

	public Action(Service service, Node actionNode) {
		this.service = service;
		this.actionNode = actionNode;
		argumentList = new ArrayList<Argument>();
		status = new UPnPStatus();
		actionRequest = new ActionRequest(null);
		Node args = actionNode.getNode("argumentList");
		for (int n = 0; args != null && n < args.getNNodes(); n++)
			argumentList.add(new Argument(service, args.getNode(n)));
	}

	/** Takes over the given action: the same service, arguments, status and request. */
	public Action(Action action) {
		service = action.service;
		actionNode = action.actionNode;
		argumentList = action.argumentList;
		status = action.status;
		actionRequest = action.actionRequest;
	}

	public Service getService() {
		return service;
	}

	public Node getActionNode() {
		return actionNode;
	}

	public String getName() {
		return Device.childValue(actionNode, "name");
	}

	public Argument getArgument(String name) {
		for (Argument arg : argumentList) {
			if (arg.getName().equals(name))
				return arg;
		}
		return null;
	}

	/** @return the argument's value, "" when there is no such argument. */
	public String getArgumentValue(String name) {
		Argument arg = getArgument(name);
		return arg == null ? "" : arg.getValue();
	}

	public void setArgumentValue(String name, String value) {
		Argument arg = getArgument(name);
		if (arg != null)
			arg.setValue(value);
	}

	public void setArgumentValue(String name, int value) {
		setArgumentValue(name, String.valueOf(value));
	}

	public void setStatus(int code, String description) {
		status.set(code, description);
	}

	public UPnPStatus getControlStatus() {
		return status;
	}

	public String getStatusByString() {
		String desc = status.getDescription();
		return desc.length() > 0 ? desc : UPnPStatus.code2String(status.getCode());
	}

	public ActionRequest getActionRequest() {
		return actionRequest;
	}

	void setActionRequest(ActionRequest request) {
		actionRequest = request;
	}

	/** @return the action element with the in-arguments (request) or out-arguments (reply), escaped. */
	String toXML(boolean response) {
		String name = "u:" + getName() + (response ? "Response" : "");
		StringBuilder xml = new StringBuilder();
		xml.append('<').append(name).append(" xmlns:u=\"").append(service.getServiceType()).append("\">");
		for (Argument arg : argumentList) {
			if (arg.isInDirection() != response)
				xml.append('<').append(arg.getName()).append('>').append(XML.escapeXMLChars(arg.getValue()))
						.append("</").append(arg.getName()).append('>');
		}
		return xml.append("</").append(name).append('>').toString();
	}

	/** Sets the arguments named by the children of a SOAP action or reply element. */
	void setArgumentValues(Node element) {
		for (int n = 0; element != null && n < element.getNNodes(); n++) {
			Node child = element.getNode(n);
			Argument arg = getArgument(SOAP.localName(child.getName()));
			if (arg != null)
				arg.setValue(child.getValue());
		}
	}

	/** Device side: drops the in-arguments that the request did not carry, then sets the others. */
	void setRequestArgumentValues(Node element) {
		argumentList.removeIf(arg -> arg.isInDirection() && SOAP.getChild(element, arg.getName()) == null);
		setArgumentValues(element);
	}

	/**
	 * Sends the action with its in-arguments to the service's control URL. On success the
	 * out-arguments hold the reply; on failure getControlStatus holds the UPnPError code and
	 * description, or 410 when the device could not be reached.
	 */
	public boolean postControlAction() {
		status.set(0, "");
		String url = service.getAbsoluteURL(service.getControlURL());
		try {
			byte[] body = SOAP.createEnvelope(toXML(false)).getBytes("UTF-8");
			HTTPResponse res = HTTP.send(HTTP.POST, url, new String[] { HTTP.CONTENT_TYPE, XML.CONTENT_TYPE,
					HTTP.SOAP_ACTION, "\"" + service.getServiceType() + "#" + getName() + "\"",
					"USER-AGENT", UPnP.getServerName() }, body);
			Node envelope = null;
			try {
				envelope = SOAP.getXMLParser().parse(res.getContentString());
			} catch (Exception e) {
			}
			if (res.getStatusCode() == 200 && envelope != null) {
				setArgumentValues(SOAP.getBodyElement(envelope));
				return true;
			}
			Node error = SOAP.getUPnPError(envelope);
			if (error != null) {
				int code;
				try {
					code = Integer.parseInt(Device.childValue(error, "errorCode").trim());
				} catch (NumberFormatException e) {
					code = UPnPStatus.ACTION_FAILED;
				}
				status.set(code, Device.childValue(error, "errorDescription"));
			}
			else
				status.set(res.getStatusCode(), "HTTP " + res.getStatusCode());
		} catch (IOException e) {
			Debugs.warning(TAG, getName() + " to " + url + ": " + e);
			status.set(UPnPStatus.DEVICE_UNREACHABLE, UPnPStatus.code2String(UPnPStatus.DEVICE_UNREACHABLE));
		}
		return false;
	}
}
