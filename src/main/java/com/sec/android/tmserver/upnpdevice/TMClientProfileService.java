/*
 * Keeps the client profiles that a remote client sets and reads through UPnP actions, and answers
 * those actions. actionControlReceived is the entry point: it rejects everything while the
 * keyguard is up, then sends GetMaxNumProfiles, SetClientProfile and GetClientProfile to their
 * handlers. setClientProfile parses the client's XML into a ClientprofileNode that starts from
 * defaults, and stores it in the static list shared with getClientProfileFromId.
 * formClientProfileXml turns a stored node back into XML for the reply. Set IDs are tracked in
 * mUsedProfile, which feeds the unused-profile event. That event needs regForClientProfileEvents
 * to have been called before any successful SetClientProfile.
 */
package com.sec.android.tmserver.upnpdevice;

import android.app.KeyguardManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.samsung.soap.SOAP;
import com.samsung.upnp.Action;
import com.samsung.upnp.Argument;
import com.samsung.upnp.StateVariable;
import com.samsung.upnp.control.ActionListener;
import com.samsung.upnp.control.QueryListener;
import com.samsung.xml.Node;
import com.samsung.xml.Parser;
import com.samsung.xml.ParserException;
import com.samsung.xml.XML;
import com.sec.android.tmserver.appmanager.BtAppholder;
import com.sec.android.tmserver.appmanager.TMSAppManager;
import com.sec.android.tmserver.portinginterface.AcsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class TMClientProfileService implements ActionListener, QueryListener {
	private static final String LOG_TAG = "TMSUPnP";
	/**
	 * Static, so every instance and the static getClientProfileFromId share one list, and each
	 * constructor call replaces it with a new one. It holds at most one node per profile ID,
	 * seeded by setDefaultClientProfiles.
	 */
	public static ArrayList<ClientprofileNode> mClientProfilesList;
	/**
	 * Upper bound (exclusive) for valid profile IDs; the constructor sets it to 1, so by default
	 * only ID 0 is accepted.
	 */
	private int mMaxNumProfiles;
	/**
	 * IDs that a SetClientProfile has stored successfully, each held once; the default nodes in
	 * mClientProfilesList are not counted here.
	 */
	private ArrayList<Integer> mUsedProfile = null;
	private Context mContext;
	private KeyguardManager mKeyMngr = null;
	private TMSAppManager mDeviceAppManager;
	private IClientProfileEventsListener mClientProfileEventsListener;
	/**
	 * Default audio IPL and MPL copied into every fresh profile and kept when the client's
	 * rtpStreaming element omits them.
	 */
	private final int TM_RTP_IPL = 4800;
	private final int TM_RTP_MPL = 9600;
	private boolean mCtsEnabled;
	
	/**
	 * UPnP error code and description pairs passed to Action.setStatus when an action fails.
	 */
	static public enum eACTION_RESULT {
		OPERATION_REJECTED(705, "Operation Rejected"), RESOURCE_BUSY(814,
				"Resource busy"), DEVICE_LOCKED(815, "Device Locked"), INVALID_PROFILEID(
				830, "Invalid Profile ID"), INVALID_PROFILE(831,
				"Invalid Profile"), UNKOWN_ERROR(899, "Unknown error");

		int actionResult;
		String errorDesc;

		eACTION_RESULT(int actionResult, String errorDesc) {

			this.actionResult = actionResult;
			this.errorDesc = errorDesc;
		}

		public int getErrorCode() {
			return actionResult;
		}

		public String getErrorDesc() {
			return errorDesc;
		}
	}

	/**
	 * Builds the shared profile list with one default node for each ID below mMaxNumProfiles. The
	 * keyguard manager is fetched here because actionControlReceived needs it on every call.
	 */
	public TMClientProfileService(TMSAppManager deviceAppMngr, Context context) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.TMClientProfileService enter");

		mDeviceAppManager = deviceAppMngr;
		mContext = context;
		mMaxNumProfiles = TM_Constants.MAX_NUM_PROFILES;
		// The default nodes must be added after the list is created and before any action arrives,
		// so that GetClientProfile can find ID 0 before anything has been set.
		mClientProfilesList = new ArrayList<ClientprofileNode>(mMaxNumProfiles);
		if (mUsedProfile == null) {
			mUsedProfile = new ArrayList<Integer>();
		}

		setDefaultClientProfiles();
		mCtsEnabled = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean("CTSTool", false);
		mKeyMngr = ((KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE));
		AcsLog.d(LOG_TAG, "TMClientProfileService.TMClientProfileService exit");
	}

	/*
	 * ActionListener abstract function
	 */
	@Override
	public boolean actionControlReceived(Action action) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.actionControlReceived enter");
		if (action == null) {
			return false;
		}
		// Checked before the action name, so every action fails with 815 while the keyguard
		// restricts input.
		if (mKeyMngr.inKeyguardRestrictedInputMode()) {
			AcsLog.e(LOG_TAG,
					"TMClientProfileService.actionControlReceived phone locked");
			action.setStatus(
					eACTION_RESULT.DEVICE_LOCKED.getErrorCode(),
					eACTION_RESULT.DEVICE_LOCKED.getErrorDesc());
			return false;
		}

		String actionName = action.getName();
		AcsLog.d(LOG_TAG,
				"TMClientProfileService.actionControlReceived action name = "
						+ actionName);
		if (actionName.equals("GetMaxNumProfiles")) {
			Argument args = action.getArgument("NumProfilesAllowed");
			// The reply carries mMaxNumProfiles; this branch then falls through to the final
			// return true.
			args.setValue(getMaxNumProfiles());
		} else if (actionName.equals("SetClientProfile")) {
			// setClientProfile has already set the error status on the action whenever it returns
			// -1, so this branch only needs to return false.
			int profileID = setClientProfile(action);
			if (-1 == profileID) {
				// profile has not been set successfully
				AcsLog.e(
						LOG_TAG,
						"TMClientProfileService.actionControlReceived setClientProfile failed");
				return false;
			}
			// The stored profile is serialized again rather than echoing the request, so the reply
			// also includes defaults the client left out and payloads that came out of
			// negotiation.
			String ClientProfile = formClientProfileXml(profileID);
			action.setArgumentValue("ResultProfile", ClientProfile);
			
			// Null when every ID below mMaxNumProfiles is in use. The listener is called without a
			// null check, so it must be registered first.
			String UnUsedProfileID = findUnUsedProfiles();					
			mClientProfileEventsListener.OnUnUsedProfileEvent(UnUsedProfileID );

			return true;
		} else if (actionName.equals("GetClientProfile")) {
			boolean profileIDFound = false;
			Argument clientProfileArg = action.getArgument("ProfileID");
			// The argument is fetched a second time for its integer value; the null test here only
			// decides whether ProfileID was sent.
			if (clientProfileArg != null) {
				int profileID = action.getArgument("ProfileID")
						.getIntegerValue();
				// The ID is looked up in the list, not in mUsedProfile, so an ID that still has
				// only its default node is found and its defaults are returned.
				for (int i = 0; i < mClientProfilesList.size(); i++) {
					if (mClientProfilesList.get(i).mProfileID == profileID) {
						profileIDFound = true;
						break;
					}
				}
				if (false == profileIDFound) {
					AcsLog.e(
							LOG_TAG,
							"TMClientProfileService.actionControlReceived Error in getting prfoile with id="
									+ profileID
									+ ".Invalid profile id");
					action.setStatus(
							eACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
							eACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
					return false;
				}

				String ClientProfile = formClientProfileXml(profileID);
				if (ClientProfile != null) {
					action.setArgumentValue("ClientProfile", ClientProfile);
					return true;
				} else {
					AcsLog.e(
							LOG_TAG,
							"TMClientProfileService.actionControlReceived rror in getting prfoile with id="
									+ profileID
									+ ".Invalid profile id");
					return false;
				}
			} else {
				AcsLog.e(LOG_TAG,
						"TMClientProfileService.actionControlReceived failed No ProfileID");
				return false;
			}
		} else {
			AcsLog.d(LOG_TAG,
					"TMClientProfileService.actionControlReceived exit:no action found");
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a comma-separated list of the IDs in 0..mMaxNumProfiles-1 that are missing from
	 * mUsedProfile, in ascending order. Example: max 3 and used [1] gives "0,2"; with every ID
	 * used it returns null.
	 */
	private String findUnUsedProfiles(){
		AcsLog.d(LOG_TAG, "TMClientProfileService.findUnUsedProfiles enter mUsedProfile = " + mUsedProfile);
		String UnUSed = null;
		
		for(int i = 0; i < mMaxNumProfiles; i++) {
			if(!mUsedProfile.contains(i)){
				if( UnUSed == null ){
					AcsLog.d(LOG_TAG, "TMClientProfileService.findUnUsedProfiles found " + i + " is not used till now.Create new list");
					UnUSed = Integer.toString(i);
				}else{
					AcsLog.d(LOG_TAG, "TMClientProfileService.findUnUsedProfiles found " + i + " is not used till now");
					AcsLog.d(LOG_TAG, "TMClientProfileService.findUnUsedProfiles exit");
					UnUSed = UnUSed.concat( "," + i);
				}
			}
		}
		AcsLog.d(LOG_TAG, "TMClientProfileService.findUnUsedProfiles exit");
		return UnUSed;
		
	}

	@Override
	public boolean queryControlReceived(StateVariable stateVar) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.queryControlReceived enter");

		AcsLog.i("stateVar" + stateVar.getName(), null);

		AcsLog.d(LOG_TAG, "TMClientProfileService.queryControlReceived exit");
		return true;
	}

	/**
	 * Changes only the range check in setClientProfile and the scan in findUnUsedProfiles; no
	 * default nodes are added for the new IDs.
	 */
	public void setMaxNumProfiles(int MaxNoOfProfiles) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.setMaxNumProfiles enter");
		mMaxNumProfiles = MaxNoOfProfiles;
		AcsLog.d(LOG_TAG, "TMClientProfileService.setMaxNumProfiles enter");
	}

	private int getMaxNumProfiles() {
		AcsLog.d(LOG_TAG, "TMClientProfileService.getMaxNumProfiles");

		return mMaxNumProfiles;
	}

	/**
	 * Returns the stored profile ID, or -1 after setting the error status on the action. It checks
	 * the ID, picks the node to fill, parses the ClientProfile XML, copies each known child
	 * element into the node, and finally stores the node.
	 */
	private int setClientProfile(Action action) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile enter");
		ClientprofileNode clientProfile_temp = null;
		int profileID = -1;
		Argument arg = null;

		arg = action.getArgument("ProfileID");
		if (arg == null) {
			AcsLog.e(LOG_TAG,
					"TMClientProfileService.setClientProfile failed No ProfileID");
			action.setStatus(eACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
							 eACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
			return -1;
		}
		profileID = action.getArgument("ProfileID").getIntegerValue();

		// check the validity of profile id to be rejected.
		if (profileID < 0 || profileID >= mMaxNumProfiles) {
			action.setStatus(eACTION_RESULT.INVALID_PROFILEID.getErrorCode(),
							 eACTION_RESULT.INVALID_PROFILEID.getErrorDesc());
			return -1;
		}
		// Only a previously set ID reuses its stored node. Otherwise a fresh default node is
		// built, even though a default entry with the same ID already sits in the list; that entry
		// is replaced at the end.
		if (mUsedProfile.contains(profileID)) {
			for (int i = 0; i < mClientProfilesList.size(); i++) {
				if (mClientProfilesList.get(i).mProfileID == profileID) {
					clientProfile_temp = mClientProfilesList.get(i);
					break;
				}
			}
		}
		if (clientProfile_temp == null) {
			AcsLog.d(
					LOG_TAG,
					"TMClientProfileService.setClientProfile adding new client profile with id ="
							+ profileID);
			clientProfile_temp = fillupDefaultCPValues();
			clientProfile_temp.mProfileID = profileID;
		}

		Node ClientProfileXmlNode = null;
		// When the request has no ClientProfile argument, ClientProfileXmlNode stays null, no
		// children are read, and the profile is stored with default values.
		if (action.getArgument("ClientProfile") != null) {
			Node actionNode = action.getActionRequest().getActionNode();
			if (actionNode != null) {
				ClientProfileXmlNode = actionNode.getNode("ClientProfile");

				if (ClientProfileXmlNode != null) {
					String cPValue = ClientProfileXmlNode.getValue();
					// An empty or missing element value is rejected as 831 and is not treated as
					// "no changes".
					if (cPValue != null && !(cPValue.length() == 0)) {
						// The profile arrives as escaped text inside the SOAP body, so it is
						// unescaped before it can be parsed as its own document.
						cPValue = XML.unEscapeXMLChars(cPValue);

						AcsLog.d(
								LOG_TAG,
								"TMClientProfileService.setClientProfile cPValue = "
										+ cPValue);
						Parser parser = SOAP.getXMLParser();
						try {
							// Adds an XML declaration when the text has none, then parses. Both
							// branches then step down to a clientProfile child if the root is a
							// wrapper element.
							if (!cPValue.contains("?xml")) {
								cPValue = "<?xml version=\"1.0\"?>" + cPValue;
								ClientProfileXmlNode = parser.parse(cPValue);
								if (!ClientProfileXmlNode.getName().equals(
										"clientProfile")) {
									ClientProfileXmlNode = ClientProfileXmlNode
											.getNode("clientProfile");
								}
							} else {
								ClientProfileXmlNode = parser.parse(cPValue);
								if (!ClientProfileXmlNode.getName().equals(
										"clientProfile")) {
									ClientProfileXmlNode = ClientProfileXmlNode
											.getNode("clientProfile");
								}
							}

							// The result must be a node named clientProfile; a null from getNode
							// or a root with another name fails with 831.
							if (ClientProfileXmlNode != null
									&& ClientProfileXmlNode.getName().equals(
											"clientProfile")) {
								AcsLog.d(
										LOG_TAG,
										"TMClientProfileService.setClientProfile  found proper xml");
							} else {
								if (ClientProfileXmlNode != null) {
									AcsLog.d(
											LOG_TAG,
											"TMClientProfileService.setClientProfile  cpValudeNode  is null");
								}
								AcsLog.d(
										LOG_TAG,
										"TMClientProfileService.setClientProfile  falied found proper xml not found");
								action.setStatus(
										eACTION_RESULT.INVALID_PROFILE
												.getErrorCode(),
										eACTION_RESULT.INVALID_PROFILE
												.getErrorDesc());
								return -1;
							}
						} catch (ParserException e) {
							AcsLog.d(
									LOG_TAG,
									"TMClientProfileService.setClientProfile  parse fail = "
											+ e);
							e.printStackTrace();
							AcsLog.d(
									LOG_TAG,
									"TMClientProfileService.setClientProfile  falied found proper xml not found");
							action.setStatus(
									eACTION_RESULT.INVALID_PROFILE
											.getErrorCode(),
									eACTION_RESULT.INVALID_PROFILE
											.getErrorDesc());
							return -1;
						}
					} else {
						action.setStatus(
								eACTION_RESULT.INVALID_PROFILE.getErrorCode(),
								eACTION_RESULT.INVALID_PROFILE.getErrorDesc());
						return -1;
					}
				} else {
					action.setStatus(
							eACTION_RESULT.INVALID_PROFILE.getErrorCode(),
							eACTION_RESULT.INVALID_PROFILE.getErrorDesc());
					return -1;
				}
			}
		}

		// The loop below walks only the direct children of clientProfile. Unknown element names
		// are ignored, and a later duplicate element overwrites an earlier one.
		int noofnodes = 0;
		if (ClientProfileXmlNode != null)
			noofnodes = ClientProfileXmlNode.getNNodes();
		AcsLog.d(LOG_TAG,
				"TMClientProfileService.setClientProfile  noofnodes = "
						+ noofnodes);

		// This try catches NumberFormatException from every Integer.parseInt below (payload types,
		// audio IPL and MPL, rule IDs, icon sizes) and turns it into 831.
		try {
		for (int i = 0; noofnodes != i; i++) {
			Node CPnode = ClientProfileXmlNode.getNode(i);
			if (CPnode.getName().equals("clientID")) {
				// The busy check runs only when a clientID element is present and the ID was set
				// before; it fails with 814 if the stored client ID differs from the one just
				// read.
				if (mUsedProfile.contains(profileID)) {
					AcsLog.d(
							LOG_TAG,
							"TMClientProfileService.setClientProfile profile with id "
									+ profileID + " already present");
					for (int j = 0; j < mClientProfilesList.size(); j++) {
						AcsLog.d(
								LOG_TAG,
								"TMClientProfileService.setClientProfile_______");
						if (mClientProfilesList.get(j).mProfileID == profileID) {
							AcsLog.d(
									LOG_TAG,
									"TMClientProfileService.setClientProfile mClientProfilesList.get(i).mClientID = "
											+ mClientProfilesList.get(j).mClientID);
							AcsLog.d(
									LOG_TAG,
									"TMClientProfileService.setClientProfile clientProfile.mClientID = "
											+ CPnode.getValue());
							if (mClientProfilesList.get(j).mClientID
									.equals(CPnode.getValue()) == false) {
								AcsLog.d(
										LOG_TAG,
										"TMClientProfileService.setClientProfile profile with id "
												+ profileID
												+ " "
												+ "already present.But used by another client with id "
												+ mClientProfilesList.get(j).mClientID);
								action.setStatus(
										eACTION_RESULT.RESOURCE_BUSY
												.getErrorCode(),
										eACTION_RESULT.RESOURCE_BUSY
												.getErrorDesc());
								return -1;
							}
						}
					}
				}
				clientProfile_temp.mClientID = CPnode.getValue();
			} else if (CPnode.getName().equals("friendlyName")) {
				clientProfile_temp.mFriendlyName = CPnode.getValue();
			} else if (CPnode.getName().equals("manufacturer")) {
				clientProfile_temp.mManufacturer = CPnode.getValue();
			} else if (CPnode.getName().equals("modelName")) {
				clientProfile_temp.mModelName = CPnode.getValue();
			} else if (CPnode.getName().equals("modelNumber")) {
				clientProfile_temp.mModelNumber = CPnode.getValue();
			} else if (CPnode.getName().equals("connectivity")) {
				int noofNode = CPnode.getNNodes();
				for (int j = 0; j < noofNode; j++) {
					Node n = CPnode.getNode(j);
					if (n != null && n.getName().equals("bluetooth")) {
						Node btNode = n.getNode("bdAddr");
						if (btNode != null) {
							String btAddr = btNode.getValue();
							// contains matches "0x" anywhere, but substring(2) always removes the
							// first two characters; a value without "0x" is stored unchanged.
							if (btAddr.contains("0x")) {
								btAddr = btAddr.substring(2);
								clientProfile_temp.mBdAddr = btAddr;
								AcsLog.d(LOG_TAG,
										"TMClientProfileService.setClientProfile client BT addr = "
												+ clientProfile_temp.mBdAddr);

							} else {
								clientProfile_temp.mBdAddr = btAddr;
							}
						}

						Node connectionNode = n.getNode("startConnection");
						// Only the exact text "false" turns start-connection off; a missing
						// element or any other value turns it on.
						if (connectionNode != null
								&& connectionNode.getValue().equals("false")) {
							clientProfile_temp.mBtStartConnection = false;
						} else {
							clientProfile_temp.mBtStartConnection = true;
						}
						// The Bluetooth flag and address are pushed to BtAppholder straight away,
						// for each bluetooth element, before the profile is stored.
						BtAppholder
								.setFlagClientStartConnection(clientProfile_temp.mBtStartConnection);
						BtAppholder
								.SetTMClientMac(clientProfile_temp.mBdAddr);
					}

				}
			} else if (CPnode.getName().equals("rtpStreaming")) {
				int noofNodes = CPnode.getNNodes();
				AcsLog.d(
						LOG_TAG,
						"TMClientProfileService.setClientProfile connectivity rtpStreaming noofNodes = "
								+ noofNodes);

				for (int j = 0; j < noofNodes; j++) {
					String payldType;
					Node n = CPnode.getNode(j);
					if (n.getName().equals("payloadType")) {
						// Splits a comma list and removes spaces from each item. For example, "99,
						// 98" gives tokens "99" and " 98", which become [99, 98] before they are
						// passed to getNegotiatedServerRtpPayloads.
						StringTokenizer tokens = new StringTokenizer(
								n.getValue(), ",");
                        AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile tokens count is "
                                + tokens.countTokens() + "for string" + n.getValue());
						ArrayList<Integer> rtpPayloads = new ArrayList<Integer>();
						while (tokens.hasMoreTokens()) {
							payldType = tokens.nextToken();
							payldType = payldType.replace(" ", "");
							rtpPayloads.add(Integer.parseInt(payldType));
						}

						// An empty payloadType value leaves the node's payload list (the server
						// defaults or an earlier set) untouched; otherwise the list is replaced by
						// the negotiated result.
						if (rtpPayloads.size() != 0) {
							rtpPayloads = mDeviceAppManager
									.getNegotiatedServerRtpPayloads(rtpPayloads);
							clientProfile_temp.mRtpPayloads.clear();
							clientProfile_temp.mRtpPayloads.addAll(rtpPayloads);
							AcsLog.d(
									LOG_TAG,
									"TMClientProfileService.setClientProfile mRtpPayloads.size() = "
											+ clientProfile_temp.mRtpPayloads
													.size());
						}

					}
					if (n.getName().equals("audioIPL")) {
						clientProfile_temp.mAudioIpl = Integer.parseInt(n
								.getValue());
						AcsLog.d(
								LOG_TAG,
								"TMClientProfileService.setClientProfile mAudioIpl is set to "
										+ clientProfile_temp.mAudioIpl);
					}
					if (n.getName().equals("audioMPL")) {
						clientProfile_temp.mAudioMpl = Integer.parseInt(n
								.getValue());
						AcsLog.d(
								LOG_TAG,
								"TMClientProfileService.setClientProfile mAudioMpl is set to "
										+ clientProfile_temp.mAudioMpl);
					}
					// Runs once for every child of rtpStreaming, whatever its name, each time
					// sending the IPL and MPL values the node holds at that moment.
					mDeviceAppManager.setAudioIplAndMpl(
							clientProfile_temp.mAudioIpl,
							clientProfile_temp.mAudioMpl);
				}

			} else if (CPnode.getName().equals("contentRules")) {

				int noofCRNodes = CPnode.getNNodes();
				for (int j = 0; j < noofCRNodes; j++) {
					Node n = CPnode.getNode(j);
					if (n.getName().equals("rule")) {
						Node ruleIdNode = n.getNode("ruleId");
						if (ruleIdNode != null) {
							// A rule is first stored with the placeholder "empty" and is
							// overwritten only if a ruleValue exists. formClientProfileXml leaves
							// out ruleValue for that placeholder, so a rule sent with no value
							// comes back with only its ruleId.
							clientProfile_temp.mRules.put(
									Integer.parseInt(ruleIdNode.getValue()),
									"empty");
							Node ruleValueNode = n.getNode("ruleValue");
							if (ruleValueNode != null) {
								clientProfile_temp.mRules.put(
										Integer.parseInt(ruleIdNode.getValue()),
										ruleValueNode.getValue());
							}
						}
					}
				}
			} else if (CPnode.getName().equals("iconPreference")) {
				// the mimetype is always set to image/png
				int noofNodes = CPnode.getNNodes();

				for (int j = 0; j < noofNodes; j++) {
					Node n = CPnode.getNode(j);

					if (n.getName().equals("mimetype")) {
						clientProfile_temp.mIcon_mimetype = "image/png";
					} else if (n.getName().equals("width")) {
						clientProfile_temp.mIcon_width = Integer.parseInt(n
								.getValue());
					} else if (n.getName().equals("height")) {
						clientProfile_temp.mIcon_height = Integer.parseInt(n
								.getValue());
					} else if (n.getName().equals("depth")) {
						clientProfile_temp.mIcon_depth = Integer.parseInt(n
								.getValue());
					}

				}
			}
		}
		} catch (NumberFormatException e) {
			AcsLog.e(LOG_TAG,
					"TMClientProfileService.setClientProfile invalid numeric value = "
							+ e);
			action.setStatus(eACTION_RESULT.INVALID_PROFILE.getErrorCode(),
					eACTION_RESULT.INVALID_PROFILE.getErrorDesc());
			return -1;
		}

		// A node with the same ID (a default or an earlier set) is removed and the new one is
		// appended, so the replaced profile moves to the end of the list. Either way the ID is
		// recorded once in mUsedProfile.
		for (int j = 0; j < mClientProfilesList.size(); j++) {
			if (mClientProfilesList.get(j).mProfileID == profileID) {
				mClientProfilesList.remove(j);
				mClientProfilesList.add(clientProfile_temp);
				if (!mUsedProfile.contains(profileID)) {
					AcsLog.d(LOG_TAG,
							"TMClientProfileService.add profile id" + profileID);
					mUsedProfile.add(profileID);
				}
				AcsLog.d(LOG_TAG,
						"Replacing the existing node with prfoile id "
								+ profileID);
				AcsLog.d(LOG_TAG,
						"TMClientProfileService.setClientProfile exit");
				return profileID;
			}
		}
		mClientProfilesList.add(clientProfile_temp);
		if (!mUsedProfile.contains(profileID)) {
			AcsLog.d(LOG_TAG,
					"TMClientProfileService.add profile id" + profileID);
			mUsedProfile.add(profileID);
		}
		AcsLog.d(LOG_TAG,
				"TMClientProfileService.setClientProfile new list of cp id is ="
						+ mUsedProfile);
		AcsLog.d(LOG_TAG, "TMClientProfileService.setClientProfile exit");
		return profileID;
	}

	private void setDefaultClientProfiles() {
		AcsLog.d(LOG_TAG,
				"TMClientProfileService.setDefaultClientProfile enter");

		// One default node per ID 0..mMaxNumProfiles-1. It runs only in the constructor, so later
		// changes to the maximum do not reach this list.
		for (int i = 0; i < mMaxNumProfiles; i++) {
			ClientprofileNode clientprofileNode_temp = fillupDefaultCPValues();

			clientprofileNode_temp.mProfileID = i;
			// adding to client default profiles list
			mClientProfilesList.add(clientprofileNode_temp);

		}

		AcsLog.d(LOG_TAG,
				"TMClientProfileService.setDefaultClientProfile exit");
	}

	/**
	 * Builds a new node with the server's defaults: client ID and friendly name "unknown", a
	 * 120x120x32 PNG icon preference, no Bluetooth address, the server-supported RTP payloads, and
	 * the default IPL and MPL.
	 */
	private ClientprofileNode fillupDefaultCPValues() {
		ClientprofileNode clientprofileNodeDeflt = new ClientprofileNode();

		clientprofileNodeDeflt.mBdAddr = null;
		clientprofileNodeDeflt.mBtStartConnection = false;
		clientprofileNodeDeflt.mClientID = "unknown";
		clientprofileNodeDeflt.mFriendlyName = "unknown";
		clientprofileNodeDeflt.mIcon_depth = 32;
		clientprofileNodeDeflt.mIcon_height = 120;
		clientprofileNodeDeflt.mIcon_mimetype = "image/png";
		clientprofileNodeDeflt.mIcon_width = 120;
		clientprofileNodeDeflt.mManufacturer = null;
		clientprofileNodeDeflt.mModelName = null;
		clientprofileNodeDeflt.mModelNumber = null;
		clientprofileNodeDeflt.mRtpPayloads.addAll(mDeviceAppManager
				.getServerSupportedRtpPayloads());
		clientprofileNodeDeflt.mAudioIpl = TM_RTP_IPL;
		clientprofileNodeDeflt.mAudioMpl = TM_RTP_MPL;

		clientprofileNodeDeflt.createAppIDList();

		return clientprofileNodeDeflt;
	}

	/**
	 * Returns null if no node has the ID. The loop does not break early, so if the list ever held
	 * duplicates, the last match would win.
	 */
	private String formClientProfileXml(int profileID) {
		AcsLog.d(LOG_TAG, "TMClientProfileService.formClientProfileXml enter");
		ClientprofileNode profileNode = null;
		for (int i = 0; i < mClientProfilesList.size(); i++) {
			if (mClientProfilesList.get(i).mProfileID == profileID) {
				profileNode = mClientProfilesList.get(i);
				AcsLog.d(
						LOG_TAG,
						"TMClientProfileService.formClientProfileXml found profile with id "
								+ profileID + " and client id "
								+ profileNode.mClientID);
			}
		}
		if (profileNode == null) {
			return null;
		}

		// clientID is always written. Optional text fields are written only when non-null, and
		// numeric fields only when they are not -1.
		Node clientProfile = new Node("clientProfile");
		Node tempNode = new Node("clientID");
		tempNode.setValue(profileNode.mClientID);
		clientProfile.addNode(tempNode);

		if (profileNode.mFriendlyName != null) {
			tempNode = new Node("friendlyName");
			tempNode.setValue(profileNode.mFriendlyName);
			clientProfile.addNode(tempNode);
		}

		if (profileNode.mManufacturer != null) {
			tempNode = new Node("manufacturer");
			tempNode.setValue(profileNode.mManufacturer);
			clientProfile.addNode(tempNode);
		}

		if (profileNode.mModelName != null) {
			tempNode = new Node("modelName");
			tempNode.setValue(profileNode.mModelName);
			clientProfile.addNode(tempNode);
		}

		if (profileNode.mModelNumber != null) {
			tempNode = new Node("modelNumber");
			tempNode.setValue(profileNode.mModelNumber);
			clientProfile.addNode(tempNode);
		}

		if (profileNode.mIcon_mimetype != null) {
			// The iconPreference node is attached to clientProfile only together with the depth
			// element below, so it is left out of the reply whenever depth is -1.
			tempNode = new Node("iconPreference");

			Node iconPrefNode = new Node("mimetype");
			iconPrefNode.setValue(profileNode.mIcon_mimetype);
			tempNode.addNode(iconPrefNode);
		}

		if (-1 != profileNode.mIcon_width) {
			Node iconPrefNode = new Node("width");
			iconPrefNode.setValue(profileNode.mIcon_width);
			tempNode.addNode(iconPrefNode);
		}

		if (-1 != profileNode.mIcon_height) {
			Node iconPrefNode = new Node("height");
			iconPrefNode.setValue(profileNode.mIcon_height);
			tempNode.addNode(iconPrefNode);
		}

		if (-1 != profileNode.mIcon_depth) {
			Node iconPrefNode = new Node("depth");
			iconPrefNode.setValue(profileNode.mIcon_depth);
			tempNode.addNode(iconPrefNode);
			clientProfile.addNode(tempNode);
		}

		// connectivity is always added, even when it has no children because no Bluetooth address
		// is known.
		tempNode = new Node("connectivity");
		if (profileNode.mBdAddr != null) {
			Node bluetoothNode = new Node("bluetooth");

			Node bdAddrNode = new Node("bdAddr");
			bdAddrNode.setValue(profileNode.mBdAddr);
			bluetoothNode.addNode(bdAddrNode);

			Node startConNode = new Node("startConnection");
			if (profileNode.mBtStartConnection) {
				startConNode.setValue("true");
			} else {
				startConNode.setValue("false");
			}
			bluetoothNode.addNode(startConNode);
			tempNode.addNode(bluetoothNode);
		}
		clientProfile.addNode(tempNode);

		Node rtpStreamingNode = new Node("rtpStreaming");
		if (profileNode.mRtpPayloads.size() != 0) {
			Node payloadType = new Node("payloadType");

			String pyldStr = null;
			// Joins the payload numbers with commas and no spaces. For example, [99, 98] becomes
			// "99,98", which setClientProfile can parse back.
			for (int i = 0; i < profileNode.mRtpPayloads.size(); i++) {
				AcsLog.d(
						LOG_TAG,
						"TMClientProfileService.formClientProfileXml profileNode.profileNode.mRtpPayloads.size() = "
								+ profileNode.mRtpPayloads.size());
				AcsLog.d(
						LOG_TAG,
						"TMClientProfileService.formClientProfileXml profileNode.mRtpPayloads = "
								+ profileNode.mRtpPayloads.get(i).toString());
				if (null == pyldStr) {
					pyldStr = profileNode.mRtpPayloads.get(i).toString();
				} else {
					pyldStr = pyldStr
							.concat("," + profileNode.mRtpPayloads.get(i)
									.toString());
				}
				AcsLog.d(
						LOG_TAG,
						"TMClientProfileService.formClientProfile pyldStr = "
								+ pyldStr);
			}
			payloadType.setValue(pyldStr);
			rtpStreamingNode.addNode(payloadType);
		}
		if (profileNode.mAudioIpl != -1) {
			Node audioIPLNode = new Node("audioIPL");
			String audioIPLValue = Integer.toString(profileNode.mAudioIpl);
			audioIPLNode.setValue(audioIPLValue);
			rtpStreamingNode.addNode(audioIPLNode);
			AcsLog.d(LOG_TAG,
					"TMClientProfileService.formClientProfileXml mAudioIplvalue is "
							+ audioIPLValue);
		}
		if (profileNode.mAudioMpl != -1) {
			Node audioMPLNode = new Node("audioMPL");
			String audioMPLValue = Integer.toString(profileNode.mAudioMpl);
			audioMPLNode.setValue(audioMPLValue);
			rtpStreamingNode.addNode(audioMPLNode);

			AcsLog.d(LOG_TAG,
					"TMClientProfileService.formClientProfileXml mAudioMpl is "
							+ audioMPLValue);
		}

		// rtpStreaming is added only when it has at least one child, so a node with no payloads
		// and both audio values at -1 writes no rtpStreaming element.
		if (rtpStreamingNode.getNNodes() != 0) {
			AcsLog.d(LOG_TAG,
					"TMClientProfileService.formClientProfileXml adding rtpstreaming node");
			clientProfile.addNode(rtpStreamingNode);
		}

		Node contentRuleNode = null;
		Set<Map.Entry<Integer, String>> set = profileNode.mRules.entrySet();
		// Each stored rule becomes a rule element with a ruleId, plus a ruleValue unless the value
		// is the "empty" placeholder. contentRules is created lazily on the first rule.
		Iterator<Map.Entry<Integer, String>> i = set.iterator();
		while (i.hasNext()) {
			Node rule = new Node("rule");
			Map.Entry me = i.next();
			Node ruleId = new Node("ruleId");
			ruleId.setValue(me.getKey().toString());
			rule.addNode(ruleId);
			if (!me.getValue().equals("empty")) {
				Node ruleValue = new Node("ruleValue");
				String ruleValStr = me.getValue().toString();
				ruleValue.setValue(ruleValStr);
				rule.addNode(ruleValue);
			}

			if (null == contentRuleNode && null != rule) {
				contentRuleNode = new Node("contentRules");
			}
			contentRuleNode.addNode(rule);

		}
		// Only add if the exact content rules value is present so that
		// serialise does not add a <contentRule /> tag without any value in it
		if (null != contentRuleNode) {
			clientProfile.addNode(contentRuleNode);
		}

		String finalCP = clientProfile.toString();
		AcsLog.d(
				LOG_TAG,
				"TMClientProfileService.formClientProfileXml exit clinetProfile = "
						+ finalCP);
		return finalCP;
	}

	/**
	 * Must be called before the first successful SetClientProfile, because actionControlReceived
	 * calls the listener without a null check.
	 */
	public void regForClientProfileEvents(ClientProfileEventing clientProfileEventing) {
		mClientProfileEventsListener = clientProfileEventing;
	}

	/**
	 * Static lookup in the shared list; returns the first node with the ID, which may still hold
	 * defaults, or null if there is none.
	 */
	public static ClientprofileNode getClientProfileFromId(int profileId) {
		Iterator<ClientprofileNode> it = mClientProfilesList.iterator();
		while (it.hasNext()) {
			ClientprofileNode node = it.next();
			if (node.mProfileID == profileId) {
				return node;
			}
		}

		return null;
	}
}
