/*
 * A state variable of a service's SCPD. Its value is plain text (the SOAP and GENA layers escape
 * it); setting the value of an evented variable sends a NOTIFY to the service's subscribers.
 */
package com.samsung.upnp;

import com.samsung.xml.Node;

public class StateVariable {
	private final Service service;

	private final Node stateVariableNode;

	private volatile String value;

	public StateVariable(Service service, Node stateVariableNode) {
		this.service = service;
		this.stateVariableNode = stateVariableNode;
		value = Device.childValue(stateVariableNode, "defaultValue");
	}

	public String getName() {
		return Device.childValue(stateVariableNode, "name");
	}

	/** sendEvents defaults to yes when the SCPD leaves it out. */
	public boolean isSendEvents() {
		return !"no".equalsIgnoreCase(stateVariableNode.getAttributeValue("sendEvents"));
	}

	public String getValue() {
		return value;
	}

	/** Stores the value (null as "") and, for an evented variable, notifies the subscribers. */
	public void setValue(String value) {
		this.value = value == null ? "" : value;
		if (isSendEvents())
			service.notify(this);
	}

	/** @return false when the value lies outside the allowedValueList or allowedValueRange. */
	public boolean isAllowedValue(String v) {
		Node list = stateVariableNode.getNode("allowedValueList");
		if (list != null) {
			for (int n = 0; n < list.getNNodes(); n++) {
				if (list.getNode(n).getValue().equals(v))
					return true;
			}
			return false;
		}
		Node range = stateVariableNode.getNode("allowedValueRange");
		if (range != null) {
			try {
				double d = Double.parseDouble(v.trim());
				String min = Device.childValue(range, "minimum"), max = Device.childValue(range, "maximum");
				return (min.length() == 0 || Double.parseDouble(min) <= d) && (max.length() == 0 || d <= Double.parseDouble(max));
			} catch (RuntimeException e) {
				return false;
			}
		}
		return true;
	}
}
