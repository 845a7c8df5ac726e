/*
 * Holds the three parts of an RNS message with getters only: its RNSMsgID, RemoteManagementInfo
 * and SessionId, as built by RNSMsgWrapper.unwrap and read by wrap.
 */
package ru.evritro.cbp.crypto.management.remote;

public class RNSMsg {
	
	// 14 byte for RNS_MSG_ID
	public static final int RNS_MSG_SIZE = 54;
	
	/**
	 * With the 14-byte ID and the 8-byte MAC, the 54-byte size leaves 32 bytes of ciphertext.
	 */
	private RNSMsgID rnsMsgID;
	private RemoteManagementInfo remoteManagementInfo;
	private SessionId sessionId;
	
	public RNSMsg(RNSMsgID rnsMsgID, RemoteManagementInfo remoteManagementInfo,
			SessionId sessionId) {
		super();
		this.rnsMsgID = rnsMsgID;
		this.remoteManagementInfo = remoteManagementInfo;
		this.sessionId = sessionId;
	}

	public RemoteManagementInfo getRemoteManagementInfo() {
		return remoteManagementInfo;
	}

	public RNSMsgID getRnsMsgID() {
		return rnsMsgID;
	}

	public SessionId getSessionId() {
		return sessionId;
	}
	
	
	
}
