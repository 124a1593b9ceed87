/*
 * Answers the UPnP ConnectionManager service actions for the media server. actionControlReceived
 * dispatches on the action name and fills the action's output arguments. Protocol info comes from
 * the shared DLNAProfileParser, and PrepareForConnection returns fixed -1 IDs. The two connection
 * queries read conInfoList while holding the mutex. State-variable queries are never answered
 * here.
 */
package com.samsung.upnp.media.server;

import com.samsung.api.Debugs;
import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.StateVariable;
import com.samsung.upnp.control.ActionListener;
import com.samsung.upnp.control.QueryListener;
import com.samsung.upnp.media.server.object.DLNAProfileParser;
import com.samsung.util.Mutex;

public class ConnectionManager extends Object implements ActionListener,
		QueryListener {
	public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ConnectionManager:1";

	// Action
	public static final String PREPARE_FOR_CONNECTION = "PrepareForConnection";
	public static final String CONNECTION_COMPLETE = "ConnectionComplete";
	public static final String GET_PROTOCOL_INFO = "GetProtocolInfo";
	public static final String GET_CURRENT_CONNECTION_IDS = "GetCurrentConnectionIDs";
	public static final String GET_CURRENT_CONNECTION_INFO = "GetCurrentConnectionInfo";

	// Argument name
	public static final String PROTOCOL_INFO = "ProtocolInfo";
	public static final String CONNECTION_ID = "ConnectionID";
	public static final String AV_TRNSPORT_ID = "AVTransportID";
	public static final String RCS_ID = "RcsID";
	public static final String SOURCE = "Source";
	public static final String SINK = "Sink";
	public static final String CONNECTION_IDS = "ConnectionIDs";
	public static final String DIRECTION = "Direction";
	public static final String STATUS = "Status";
	public static final String REMOTE_PROTOCOL_INFO = "RemoteProtocolInfo";
	public static final String PEER_CONNECTION_MANAGER = "PeerConnectionManager";
	public static final String PEER_CONNECTION_ID = "PeerConnectionID";

	public static final String HTTP_GET = "http-get";

	/**
	 * Guards conInfoList during the connection queries; callers must pair lock and unlock, as the
	 * query methods do.
	 */
	private Mutex mutex = new Mutex();

	private MediaServer mediaServer;

	/**
	 * Holds the connections reported by GetCurrentConnectionIDs and GetCurrentConnectionInfo; this
	 * class only reads it.
	 */
	private ConnectionInfoList conInfoList = new ConnectionInfoList();

	private int maxConnectionID;

	public ConnectionManager(MediaServer mserver) {
		setMediaServer(mserver);
		maxConnectionID = 0;
	}

	private void setMediaServer(MediaServer mserver) {
		mediaServer = mserver;
	}

	public void lock() {
		mutex.lock();
	}

	public void unlock() {
		mutex.unlock();
	}

	/**
	 * Linear search by ID that returns the first match or null. It takes no lock itself, so
	 * callers that need a consistent view hold the mutex around it, as getCurrentConnectionInfo
	 * does.
	 */
	public ConnectionInfo getConnectionInfo(int id) {
		int size = conInfoList.size();
		for (int n = 0; n < size; n++) {
			ConnectionInfo conInfo = conInfoList.getConnectionInfo(n);
			if (conInfo.getID() == id)
				return conInfo;
		}
		return null;
	}

	// ////////////////////////////////////////////////
	// Action
	// ////////////////////////////////////////////////

	@Override
	public boolean actionControlReceived(Action action) {
		// Dispatches on the exact action name. A null action or an unrecognised name returns false
		// and leaves the arguments untouched; the two connection queries return their own results
		// directly.
		boolean actionResults = false;
		if (action == null)
			return false;

		String actionName = action.getName();
		Debugs.warning("DLNA", actionName);

		if (actionName.equals(GET_PROTOCOL_INFO) == true) {
			Argument arg;

			arg = action.getArgument(SOURCE);
			if (arg != null) {
				// Source is filled with the parser's current protocol info, and Sink is always set
				// to an empty string.
				arg.setValue(DLNAProfileParser.getParser().getCurrentProtocolInfo());
			}

			arg = action.getArgument(SINK);
			if (arg != null) {
				arg.setValue("");
			}

			actionResults = true;
		} else if (actionName.equals(PREPARE_FOR_CONNECTION) == true) {
			Argument arg;

			// PrepareForConnection creates no connection entry: all three returned IDs are -1 and
			// conInfoList is left unchanged.
			arg = action.getArgument(CONNECTION_ID);
			if (arg != null) {
				arg.setValue(-1);
			}

			arg = action.getArgument(AV_TRNSPORT_ID);
			if (arg != null) {
				arg.setValue(-1);
			}

			arg = action.getArgument(RCS_ID);
			if (arg != null) {
				arg.setValue(-1);
			}

			actionResults = true;
		} else if (actionName.equals(CONNECTION_COMPLETE) == true) {
			// ConnectionComplete is accepted with no change to any state.
			actionResults = true;
		} else if (actionName.equals(GET_CURRENT_CONNECTION_INFO) == true) {
			return getCurrentConnectionInfo(action);
		} else if (actionName.equals(GET_CURRENT_CONNECTION_IDS) == true) {
			return getCurrentConnectionIDs(action);
		}

		return actionResults;
	}

	/**
	 * Joins the IDs of all listed connections with commas, so IDs 3 and 7 give "3,7", and an empty
	 * list reports "0". The list is read and the argument set while holding the mutex. Returns
	 * true for any non-null action, even when the ConnectionIDs argument is absent.
	 */
	private boolean getCurrentConnectionIDs(Action action) {
		if (action == null)
			return false;

		String conIDs = "";

		lock();
		int size = conInfoList.size();
		Debugs.warning("ConnectionManager ", Integer.toString(size));
		if (size == 0) {
			conIDs = "0";
		} else {
			for (int n = 0; n < size; n++) {
				ConnectionInfo conInfo = conInfoList.getConnectionInfo(n);
				if (n > 0)
					conIDs += ",";
				conIDs += Integer.toString(conInfo.getID());
			}
		}
		Argument arg = action.getArgument(CONNECTION_IDS);
		if (arg != null) {
			arg.setValue(conIDs);
		}
		unlock();

		return true;
	}

	private boolean getCurrentConnectionInfo(Action action) {
		boolean actionResults = false;
		if (action == null)
			return false;

		// A missing ConnectionID argument leaves id at -1, which never takes the default branch
		// below.
		Argument conIDArg = action.getArgument(CONNECTION_ID);
		int id = -1;
		if (conIDArg != null) {
			id = conIDArg.getIntegerValue();
		}

		lock();
		ConnectionInfo conInfo = getConnectionInfo(id);
		unlock();

		// With no registered connections, ConnectionID 0 is answered with
		// default values
		if ((conInfoList.size() == 0) && (id == 0)) {
			Argument rcsIDArg = action.getArgument(RCS_ID);
			if (rcsIDArg != null) {
				rcsIDArg.setValue(-1);
			}

			Argument avTransArg = action.getArgument(AV_TRNSPORT_ID);
			if (avTransArg != null) {
				avTransArg.setValue(-1);
			}

			// PeerConnectionManager
			Argument peerConMgrArg = action.getArgument(PEER_CONNECTION_MANAGER);
			if (peerConMgrArg != null) {
				peerConMgrArg.setValue("");
			}

			// PeerConnectionID
			Argument peerConIDArg = action.getArgument(PEER_CONNECTION_ID);
			if (peerConIDArg != null) {
				peerConIDArg.setValue(-1);
			}

			// Direction
			Argument directArg = action.getArgument(DIRECTION);
			if (directArg != null) {
				directArg.setValue("Output");
			}

			// Status
			Argument statusArg = action.getArgument(STATUS);
			if (statusArg != null) {
				statusArg.setValue("Unknown");
			}
			actionResults = true;
		} else if (conInfo != null) {
			// RcsID
			Argument rcsIDArg = action.getArgument(RCS_ID);
			if (rcsIDArg != null) {
				rcsIDArg.setValue(conInfo.getRcsID());
			}

			// AvTransportID
			Argument avTransArg = action.getArgument(AV_TRNSPORT_ID);
			if (avTransArg != null) {
				avTransArg.setValue(conInfo.getAVTransportID());
			}

			// PeerConnectionManager
			Argument peerConMgrArg = action
					.getArgument(PEER_CONNECTION_MANAGER);
			if (peerConMgrArg != null) {
				peerConMgrArg.setValue(conInfo.getPeerConnectionManager());
			}

			// PeerConnectionID
			Argument peerConIDArg = action.getArgument(PEER_CONNECTION_ID);
			if (peerConIDArg != null) {
				peerConIDArg.setValue(conInfo.getPeerConnectionID());
			}

			// Direction
			Argument directArg = action.getArgument(DIRECTION);
			if (directArg != null) {
				directArg.setValue(conInfo.getDirection());
			}

			// Status
			Argument statusArg = action.getArgument(STATUS);
			if (statusArg != null) {
				statusArg.setValue(conInfo.getStatus());
			}

			actionResults = true;
		} else {
			// Any other id, e.g. 5 when no entry has ID 5, sets UPnP error 401 with the id in the
			// message and returns false.
			action.setStatus(401, "Invalid connection reference =" + id);
		}

		return actionResults;
	}

	// ////////////////////////////////////////////////
	// Query
	// ////////////////////////////////////////////////

	@Override
	public boolean queryControlReceived(StateVariable stateVar) {
		// Declines every state-variable query by returning false.
		return false;
	}
}
