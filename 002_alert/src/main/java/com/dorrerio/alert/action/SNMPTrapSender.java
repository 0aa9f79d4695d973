/*
 * Builds and sends one SNMP trap (v1, v2c or v3) describing a list of active alert events, run as
 * an action through call(). The events, action settings and action name arrive through the
 * setters, which must all run before call(). Sending first rewrites the dashboard-link placeholder
 * in every event message and picks the rule-level or plain OID map from the manager cache. It then
 * dispatches on the configured version to a sender that opens a UDP transport, builds the PDU and
 * fills it with one of four binding builders. Rule-level builders add shared fields from the first
 * event plus one row of up to twelve column bindings per event, while plain builders describe only
 * the first event.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.common.ManagerCache;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmTimeEntry;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import pac1.Bean.Config;
import pac1.Bean.ExecutionDateTime;

/**
 * Prototype scope gives each lookup a fresh instance, so the per-run fields filled by the setters
 * belong to one action run rather than being shared between runs.
 */
@Component
@Scope("prototype")
public class SNMPTrapSender implements ActionProvider {
	private static final Logger log = LogManager.getLogger(SNMPTrapSender.class);
	/**
	 * Events to report, as stored by setEvent. Element 0 supplies every scalar binding, rule-level
	 * traps add one column row per element, and setDashboardLinkInMessage rewrites the messages of
	 * these objects in place.
	 */
	private List<ActiveEvent> events;
	/**
	 * Action settings; getSnmp() supplies the version, target, credentials and the rule-level
	 * flag, which chooses both the OID map and the binding builder.
	 */
	private ActionType action;
	/**
	 * Name passed through unchanged to both action history entries.
	 */
	private String actionName;

	/**
	 * Sends an SNMP trap for the configured events and logs the action history.
	 * @return 
	 * @throws Exception
	 */
	@Override
	public String call() throws Exception {
		log.debug("going to take Snapshot for - {}", events);
		// The start entry is written before sending and the completion entry after. sendSNMPTrap
		// logs and rethrows send errors, so the completion entry is only written when the send
		// did not fail.
		actionStarted();
		startSNMPTrap();
		actionCompleted();
		// Null is the only value returned; a failed send shows up as the IllegalStateException
		// thrown from sendSNMPTrap instead of a result.
		return null;
	}
	
	/**
	 * The dashboard link is substituted before the OID map is chosen and the trap built, so the
	 * message bindings added later already carry the final text.
	 */
	private void startSNMPTrap() {
		//send SNMP trap
		setDashboardLinkInMessage();
		LinkedHashMap<String, String> oids = null;
		// The same flag is read again inside each version sender to choose the builder, so the map
		// picked here is the one that builder's key switch expects.
		if (action.getSnmp().isRuleLevel()) {
			oids = ManagerCache.getRuleLevelOidMap();
		} else {			
			oids = ManagerCache.getOidMap();
		}
		
		sendSNMPTrap(oids);
	}
	
	/**
	 * Reads the SNMP settings from the action and dispatches on the version. The version is
	 * narrowed to a byte to compare with the SnmpConstants values 0 (v1), 1 (v2c) and 3 (v3); any
	 * other value matches no branch, so nothing is sent and no error is raised.
	 */
	private void sendSNMPTrap(LinkedHashMap<String, String> oids) {
		byte version 				= (byte) action.getSnmp().getVersion();
		String snmpServerIP 		= action.getSnmp().getServer();
		String port 				= action.getSnmp().getPort() + "";
		String community 			= action.getSnmp().getCommunity();
		String localhost 			="127.0.0.1";// This is used as agent address in PDU.
		// getEnterpriseId runs before the try below, so a NumberFormatException from a non-numeric
		// configured id leaves this method unwrapped.
		int enterpriseID 			= getEnterpriseId();
		// With the default enterprise id 48749 this gives 1.3.6.1.4.1.48749. createPDU appends
		// .1.1 to its own copy for v1 and v2c, while v1 uses the unsuffixed value as its
		// enterprise and v3 uses it unchanged as the trap OID.
		String trapOid 				= "1.3.6.1.4.1." + enterpriseID;

		log.debug("SNMP Settings: {}", action.getSnmp());
		try {
			if (version == SnmpConstants.version1) {
				// Send SNMP trap with version 1 pdu.
				sendV1Trap(oids, snmpServerIP, port, community, localhost, trapOid);
			}
			else if (version == SnmpConstants.version2c) {
				// Send SNMP trap with version 2c pdu.
				sendV2Trap(oids, snmpServerIP, port, community, localhost, trapOid);
			}	
			else if (version == SnmpConstants.version3) {
				// These settings are read only for v3. Level 1, 2 and 3 select no auth, auth only
				// and auth with privacy; auth code 1 selects SHA and any other code MD5.
				byte level 				= (byte) action.getSnmp().getLevel();
				String userName 		= action.getSnmp().getUser();
				byte authProtocol 		= (byte) action.getSnmp().getAuthProtocol();
				byte privacyProtocol 	= (byte) action.getSnmp().getPrivProtocol();
				String authPassword 	= action.getSnmp().getAuthPass();
				String privacyPassword 	= action.getSnmp().getPrivPass();
				// Send SNMP trap with version 3 pdu.
				sendV3Trap(oids, snmpServerIP, port, localhost, trapOid, level, userName, authProtocol, authPassword, privacyProtocol, privacyPassword, enterpriseID);
			}
		} catch (Exception e) {
			// Wrapping in an unchecked exception lets the checked IOException and
			// IllegalAccessException from the senders leave this method, which declares none.
			log.error("Exception snmp trap----", e);
			throw new IllegalStateException("Sending SNMP trap failed", e);
		}
	}
	
	/**
	 * Sending SNMP trap in v1 pdu format.
	 * @param host
	 * @param port
	 * @param community
	 * @param trapHost
	 * @param trapOid
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private void sendV1Trap(LinkedHashMap<String, String> oids, String host, String port, String community, String trapHost, String trapOid) throws IOException, IllegalArgumentException, IllegalAccessException  {
		// Opens a UDP transport, builds a v1 trap with enterprise-specific trap fields, adds the
		// alert bindings and sends it. The finally block closes the transport even when building
		// or sending throws; snmp.close() is reached only when nothing above threw.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
		try {
		// listen() binds the local UDP socket the Snmp session sends through, so it has to run
		// before send; a bind failure throws IOException, which sendSNMPTrap wraps.
		transport.listen();
		
		CommunityTarget comTarget 	= new CommunityTarget();
		comTarget.setCommunity(new OctetString(community));
		comTarget.setVersion(SnmpConstants.version1);
		// UdpAddress parses the host/port form built here from the configured server and port.
		comTarget.setAddress(new UdpAddress(host+"/"+port));
		comTarget.setRetries(2);
		comTarget.setTimeout(5 * 1000); // Timeout is 5 sec.
		
		//Create Trap version 1 PDU
		PDU pduV1 = createPDU((byte) SnmpConstants.version1, trapHost, trapOid);
		// DefaultPDUFactory returns a PDUv1 for version 1, which is what makes the casts below
		// hold; agent address, enterprise OID and generic/specific trap codes are header fields
		// only a PDUv1 has.
		pduV1.setType(PDU.V1TRAP);
		((PDUv1) pduV1).setAgentAddress(new IpAddress(trapHost));
		((PDUv1) pduV1).setEnterprise(new OID(trapOid));
		((PDUv1) pduV1).setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		((PDUv1) pduV1).setSpecificTrap(6);

		// Rule-level traps get the shared fields plus one column row per event; otherwise only the
		// first event is described.
		if (action.getSnmp().isRuleLevel()) {
			addAlertDetailsInV1OrV2PDUForRule(oids, pduV1);
		} else {			
			addAlertDetailsInV1OrV2PDU(oids, pduV1);
		}
		
		// send the PDU
		Snmp snmp = new Snmp(transport);
		// The response event is only logged at debug level; nothing in it changes the outcome or
		// is checked for errors.
		ResponseEvent response = snmp.send(pduV1, comTarget);
		if (response != null) {
			log.debug("response-error -- {}, respons---{}, peeraddress---{}", response.getError(), response.getResponse(), response.getPeerAddress());			
		}

		log.info("SNMP trap send with pdu for version v1 : {}", pduV1.toString());

		// Reached only on success; on failure the finally still closes the transport.
		snmp.close();
		} finally {
			transport.close();
		}
	}
	
	/**
	 * Creates an empty PDU of the class matching the version and adds the identity bindings.
	 * trapOid is suffixed locally, e.g. 1.3.6.1.4.1.48749 becomes 1.3.6.1.4.1.48749.1.1, and the
	 * optional info bindings sit under 1.3.6.1.4.1.48749.1.1.1000.1 to .3, holding the current
	 * date text, the suffixed trap OID and the agent address.
	 */
	private PDU createPDU(byte snmpVersion, String trapHost, String trapOid) {
		PDU pdu = DefaultPDUFactory.createPDU(snmpVersion);
		// Java passes the reference by value, so this reassignment changes only the local copy;
		// the caller's trapOid keeps no suffix.
		trapOid = trapOid + ".1.1";
		
		if (snmpVersion == SnmpConstants.version1) {
			pdu.setType(PDU.V1TRAP);
		} else {			
			// Non-v1 PDUs carry the trap identity as a snmpTrapOID binding, added here before any
			// alert binding; v1 carries it in header fields that sendV1Trap sets.
			pdu.setType(PDU.TRAP);
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
		}
		
		// Info bindings are added right after the identity binding, so they precede all alert
		// bindings.
		if (isTrapInfo()) {
			pdu.add(new VariableBinding(new OID(trapOid+".1000"+".1"), new OctetString(new Date().toString())));
			pdu.add(new VariableBinding(new OID(trapOid+".1000"+".2"), new OID(trapOid)));
			pdu.add(new VariableBinding(new OID(trapOid+".1000"+".3"), new IpAddress(trapHost)));
		}
		
		return pdu;
	}
	
	/**
	 * Returns true only when the configured value parses to exactly 1. The default "0", an empty
	 * string, non-numeric text and any exception from the lookup all give false.
	 */
	private boolean isTrapInfo() {
		try {
			String trapInfo 	= Config.getIntValue("netstorm.alert.trap.info", "0");
			return (trapInfo.length() > 0 && Integer.parseInt(trapInfo) == 1);
		} catch(Exception e) {
			log.trace("Exception in getting trap info information from config: {}", e);
			return false;
		}
	}
	
	/**
	 * Sending SNMP trap in v2c pdu format.
	 * @param host
	 * @param port
	 * @param community
	 * @param trapHost
	 * @param trapOid
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private void sendV2Trap(LinkedHashMap<String, String> oids, String host, String port, String community, String trapHost, String trapOid) throws IOException, IllegalArgumentException, IllegalAccessException {
		// Same steps as sendV1Trap with a v2c community target and no v1 header fields; the result
		// of send is discarded, and the finally closes the transport on every path.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
		try {
		transport.listen();
		
		CommunityTarget comTarget 	= new CommunityTarget();
		comTarget.setCommunity(new OctetString(community));
		comTarget.setVersion(SnmpConstants.version2c);
		comTarget.setAddress(new UdpAddress(host+'/'+port));
		comTarget.setRetries(2);
		comTarget.setTimeout(5 * 1000); // Timeout is 5 sec.
		
		PDU pduV2 = createPDU((byte) SnmpConstants.version2c, trapHost, trapOid);
		// createPDU already set TRAP for version 2c, so this assignment keeps the same type.
		pduV2.setType(PDU.TRAP);
		if (action.getSnmp().isRuleLevel()) {
			addAlertDetailsInV1OrV2PDUForRule(oids, pduV2);
		} else {
			addAlertDetailsInV1OrV2PDU(oids, pduV2);
		}

		Snmp snmp = new Snmp(transport);
		snmp.send(pduV2, comTarget);

		log.info("SNMP trap send with pdu for version v2c : {}", pduV2.toString());
		snmp.close();
		} finally {
			transport.close();
		}
	}
	
	/**
	 * Sending SNMP trap in v3 pdu format.
	 * @param host
	 * @param port
	 * @param trapHost
	 * @param trapOid
	 * @param securityLevel
	 * @param userName
	 * @param authProtocol
	 * @param authPassword
	 * @param privProtocol
	 * @param privPassword
	 * @param enterpriseID
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private void sendV3Trap(LinkedHashMap<String, String> oids, String host, String port, String trapHost, String trapOid, byte securityLevel, String userName, byte authProtocol, String authPassword, byte privProtocol, String privPassword, 
			int enterpriseID)	throws IOException, IllegalArgumentException, IllegalAccessException {
		// Sets up a local SNMP engine and a USM user, then sends a ScopedPDU trap to a user
		// target. Order matters: the enterprise id feeds the engine id, the engine id and time
		// feed the USM and the Snmp engine, and the user must be added before send so the message
		// can be secured for userName. The outer catch logs and rethrows any failure, and the
		// inner finally closes the transport.
		try {
			DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
			try {
			transport.listen();
			
			// MPv3.setEnterpriseID is static, so the id set here applies process-wide to later
			// engine id creation, not only to this trap.
			MPv3.setEnterpriseID(enterpriseID);
			
			// The engine id is built from the enterprise id and its decimal text, so the same
			// configured id gives the same engine id on every send.
			byte[] defaultEngineId = MPv3.createLocalEngineID(new OctetString(enterpriseID+""));
			OctetString defaultEngineIdOs = new OctetString(defaultEngineId);
			
			// The USM is registered in the process-wide SecurityModels registry before the Snmp
			// session is created, so the session can find it when securing the v3 message.
			USM usm = new USM(SecurityProtocols.getInstance(), defaultEngineIdOs, getEngineTime());
			// Boots come from getEngineBoots and time from getEngineTime; each getEngineTime call
			// recomputes the value from the current clock.
			UsmTimeEntry usmTimeEntry = new UsmTimeEntry(defaultEngineIdOs, getEngineBoots(), getEngineTime());
			usm.getTimeTable().setLocalTime(usmTimeEntry);
			SecurityModels.getInstance().addSecurityModel(usm);

			Snmp snmp = new Snmp(transport);
			
			// Sets the engine id, boots and time this session places in outgoing v3 messages.
			snmp.setLocalEngine(defaultEngineId , getEngineBoots(), getEngineTime());
			log.info("enterpriseID : {}, Local engine id :>{},SNMP Engine time :>{}, and engineProperties time:> {}", 
					enterpriseID, defaultEngineIdOs.toString(), snmp.getUSM().getEngineTime(), getEngineTime());
			
			// Levels follow the SNMP numbering 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv, and the
			// same number goes to the target below; a level outside 1 to 3 adds no user.
			if (securityLevel == 1) { // no auth, no priv
				snmp.getUSM().addUser(new OctetString(userName), 
						new UsmUser(new OctetString(userName),
										null,
										null,
										null,
										null));
			} else if (securityLevel == 2) { // auth, no priv
				// Auth code 1 selects SHA; any other code, including 0, selects MD5.
				snmp.getUSM().addUser(new OctetString(userName), 
						new UsmUser(new OctetString(userName),
								authProtocol == 1 ? AuthSHA.ID : AuthMD5.ID,
										new OctetString(authPassword),
										null,
										null));
			} else if (securityLevel == 3) { // auth and priv
				// AES-256 is the fallback: codes 0, 1, 2 and 3 pick DES, 3DES, AES-128 and
				// AES-192, and any other code keeps AES-256.
				OID privProtocolOid = PrivAES256.ID;
				
				if (privProtocol == 0) {
					privProtocolOid = PrivDES.ID;
				}else if (privProtocol == 1) {
					privProtocolOid = Priv3DES.ID;
				}else if (privProtocol == 2) {
					privProtocolOid = PrivAES128.ID;
				}else if (privProtocol == 3) {
					privProtocolOid = PrivAES192.ID;
				}
				
				snmp.getUSM().addUser(
						new OctetString(userName), 
						new UsmUser(		
								new OctetString(userName), 
								authProtocol == 1 ? AuthSHA.ID : AuthMD5.ID, 
										new OctetString(authPassword),
										privProtocolOid,
										new OctetString(privPassword)));
			} 	

			// The security name must equal the user name added to the USM above so its keys can be
			// found when the message is secured.
			UserTarget usrTarget = new UserTarget();
			usrTarget.setVersion(SnmpConstants.version3);
			usrTarget.setAddress(new UdpAddress(host+'/'+port));
			usrTarget.setRetries(2);
			usrTarget.setSecurityLevel(securityLevel);
			usrTarget.setSecurityName(new OctetString(userName)); 
			usrTarget.setTimeout(5 * 1000);
			
			ScopedPDU pdu = new ScopedPDU();
			pdu.setType(PDU.TRAP);
			// The first two bindings follow the SNMPv2 trap layout of sysUpTime then snmpTrapOID.
			// sysUpTime is JVM uptime in hundredths of a second masked to 32 bits, e.g. 123,456 ms
			// of uptime gives 12,345 ticks.
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks((ManagementFactory.getRuntimeMXBean().getUptime() / 10) & 0xFFFFFFFFL)));
			// Unlike v1 and v2c, no .1.1 suffix is added; the trap OID is the enterprise prefix as
			// built in sendSNMPTrap.
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
			// snmpTrapAddress carries the agent address passed in as trapHost.
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapAddress, new IpAddress(trapHost)));

			if (action.getSnmp().isRuleLevel()) {
				addAlertDetailsInV3PDUForRule(oids, pdu);
			} else {
				addAlertDetailsInV3PDU(oids, pdu);
			}
			
			// The responder is registered before send; it only logs any PDU the session receives.
			snmp.addCommandResponder(getCommandResponder());
			snmp.send(pdu, usrTarget);
			log.debug("SNMP trap send with pdu for version v3 : {}", pdu.toString());
			snmp.close();
			} finally {
				transport.close();
			}
		} catch(Exception e) {
			log.error("sending SNMPTrap for v3 execution failed : ", e);
			// Java's precise rethrow lets this compile, since the try block throws only the
			// declared checked types; sendSNMPTrap then wraps it.
			throw e;
		}
	}

	/**
	 * Builds an anonymous responder that logs the message processing model and, when present, the
	 * received PDU; it changes no state and sends no reply.
	 */
	private CommandResponder getCommandResponder() {
		CommandResponder commandResponder = new CommandResponder()
		{
			public void processPdu(CommandResponderEvent event)
			{
				PDU pduObj = event.getPDU();
				log.debug("V3 Message Processing {}", event.getMessageProcessingModel());
				if (pduObj != null)
				{
					log.debug("V3PDU Response : {}", pduObj.toString());
				}
			}
		};
		return commandResponder;
	}

	/**
	 * Boot count used for both the USM time entry and the local engine; it returns 0 on every
	 * call.
	 */
	private int getEngineBoots() {
		return 0;
	}
	
	/**
	 * Returns the engine time in seconds, used with the USM time entry to set the local engine properties.
	 * @return
	 */
	private int getEngineTime() {
		long currentTime = System.currentTimeMillis();
		long prevTime = 1443121086695L; // set the prev time hard coded
		
		long diffTime = currentTime - prevTime; // calculate the time diff in ms
		long timeDiffInMs = TimeUnit.MILLISECONDS.toSeconds(diffTime); // convert the time diff to seconds
		// The modulo by 2^31 keeps a non-negative difference within int range before the cast. For
		// example, a clock 90,500 ms past the reference gives 90 seconds after toSeconds
		// truncates, and 90 after the modulo.
		int engineTime = (int) (timeDiffInMs % 2147483648L);
		return engineTime;
	}
	
	/**
	 * This method is used to get the enterprise id.
	 * @return
	 */
	private int getEnterpriseId() {
		// Config returns the value as a string. Empty text falls back to 48749, and non-numeric
		// text makes parseInt throw NumberFormatException to the caller.
		String tmpEnterpriseID = Config.getIntValue("netstorm.alert.trap.enterpriseID", "48749");
		if (tmpEnterpriseID.length() > 0) {
			return Integer.parseInt(tmpEnterpriseID);
		}
		return 48749;
	}
	
	/**
	 * Add alert details into v1 or v2 pdu object.
	 * Key has category and value has oid value format.
	 * @param oids
	 * @param pdu
	 */
	private void addAlertDetailsInV1OrV2PDUForRule(LinkedHashMap<String, String> oids, PDU pdu) {
		log.trace("Method called.  oidMap :{}", oids);
		VariableBinding columnList[] = null;
		try {
			if (events == null) log.error("Active alerts not available so returning... ");
			
			// Read once and rewritten by the alert_idcName case: a name "ctl" with source IP S
			// gives "ctl_S", while null, empty or "NA" gives just S.
			String idcName = CommonUtility.getControllerName();
			ActiveEvent event = events.get(0);
			
			// First pass adds one binding per recognised key in the map's insertion order, using
			// only the first event; keys not listed in the switch add nothing.
			for(Map.Entry<String, String> entry : oids.entrySet()) {
				String key = entry.getKey();
				String oidValue = entry.getValue();
				switch (key) {
				case "alert_idcName":
					if (idcName != null && !idcName.equals("") && !idcName.equals("NA")) {
						idcName = idcName + "_"  + event.getSourceIP();
					}else {
						idcName = event.getSourceIP();
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(idcName)));
					break;

				case "alert_ruleName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getRuleName())));
					break;
				
				case "alert_ruleLevel":
					String ruleLevel = EventUtility.getRuleLevel(event.getLevel());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleLevel)));
					break;

				case "alert_tierSeverityLevel":
					// Fields with no rule-level value are sent as "-".
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;
					
				case "alert_movingWindowType":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_alertMsg":
					String message = event.getMsg();
					// Null or empty messages become "-"; this builder sends "NA" as is, unlike the
					// other three.
					if (message == null || message.equals("")) {
						message = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(message)));
					break;
					
				case "alert_description":
					String ruleDesc = event.getDescription();
					if (ruleDesc == null || ruleDesc.equals("") ||  ruleDesc.equals("NA")) {
						ruleDesc = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleDesc)));
					break;
					
				case "alert_ruleRecommendation":
					String recommendation = event.getRecomendation();
					if (recommendation == null || recommendation.equals("") || recommendation.equals("NA")) {
						recommendation = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(recommendation)));
					break;
					
				case "alert_alertTime":
					// Alert time and end time both format the event's et value with the same
					// pattern; only the alert time replaces null, empty or "NA" with "-".
					String alertTime = ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z");
					if (alertTime == null || alertTime.equals("") ||  alertTime.equals("NA")) {
						alertTime = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(alertTime)));
					break;
					
				case "alert_numSamples":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_startTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getSt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_endTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_conditionExp":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getConditions().getCondition())));
					break;
				}
			}
			
			// One table row of column bindings per event
			for(ActiveEvent e : events) {
				// Each column key has a fixed slot 0 to 11, so a row keeps the same column order
				// whatever the map order; a fresh array per event keeps rows from sharing
				// bindings.
				columnList = new VariableBinding[12];
				for(Map.Entry<String, String> entry : oids.entrySet()) {
					String key = entry.getKey();
					String oidValue = entry.getValue();
					switch (key) {
					case "alert_alertID":
						columnList[0] = new VariableBinding(new OID(oidValue), new OctetString(e.getId() + ""));
						break;

					case "alert_alertType":
						columnList[1] = new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getReason(e.getReason())));
						break;

					case "alert_severity":
						columnList[2] = new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getSeverity(e.getSeverity())));
						break;

					case "alert_alertCondition":
						// A new CommonUtility is created per call to describe which conditions the
						// event's metrics satisfied.
						String conditionInfo = new CommonUtility().getSatisfiedConditionInformation(e.getConditions(),  e.getMetrics());
						columnList[3] = new VariableBinding(new OID(oidValue), new OctetString(conditionInfo));
						break;

					case "alert_eventState":
						String state = EventUtility.getState(e.getState());
						columnList[4] = new VariableBinding(new OID(oidValue), new OctetString(state));
						break;

					case "alert_eventStatus":
						String reason = EventUtility.getReason(e.getReason());
						columnList[5] = new VariableBinding(new OID(oidValue), new OctetString(reason));
						break;
					case "alert_groupId":
						columnList[6] = new VariableBinding(new OID(oidValue), new OctetString("-"));
						break;
					case "alert_groupName":
						columnList[7] = new VariableBinding(new OID(oidValue), new OctetString("-"));
						break;
					case "alert_graphId":
						columnList[8] = new VariableBinding(new OID(oidValue), new OctetString("-"));
						break;
					case "alert_graphNames":
						columnList[9] = new VariableBinding(new OID(oidValue), new OctetString("-"));
						break;
					case "alert_indices":
						columnList[10] = new VariableBinding(new OID(oidValue), new OctetString(e.getTagInfo()));
						break;
					case "alert_alertGenValue":
						String alertValue = (e.getCurrentValue() + "");
						columnList[11] = new VariableBinding(new OID(oidValue), new OctetString(alertValue));
						break;
					}
				}

				// Appends this event's row after the shared bindings and any earlier rows, e.g.
				// two events give the shared block, then row one, then row two.
				pdu.addAll(columnList);
			}

		} catch (Exception e) {
			// Any exception here, such as from an empty event list, is logged and swallowed, so
			// the caller still sends the trap with whatever bindings were added before it.
			log.error("Exception - ", e);
		}
		log.trace("Trap PDU is ready to send snmp trap :>{}", pdu);
	}
	
	
	/**
	 * Adds one binding per recognised key for the first event only. Threshold, group, graph, tier,
	 * server, load average, baseline, sample count, tier severity and moving window keys are sent
	 * as "-".
	 */
	private void addAlertDetailsInV1OrV2PDU(LinkedHashMap<String, String> oids, PDU pdu) {
		log.trace("Method called.  oidMap :{}", oids);
		try {			
			// LinkedHashMap key order is insertion order, so bindings appear in the order the OID
			// map was filled; each value is looked up again by its key.
			Iterator<String> keySet = oids.keySet().iterator();
			
			String idcName = CommonUtility.getControllerName();
			ActiveEvent event = events.get(0);

			while (keySet.hasNext()) {
				String key = keySet.next();
				String oidValue = oids.get(key);
				switch (key) {
				case "alert_alertID":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getId() + "")));
					break;

				case "alert_alertType":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getReason(event.getReason()))));
					break;

				case "alert_severity":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getSeverity(event.getSeverity()))));
					break;

				case "alert_idcName":
					if (idcName != null && !idcName.equals("") && !idcName.equals("NA")) {
						idcName = idcName + "_"  + event.getSourceIP();
					}else {
						idcName = event.getSourceIP();
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(idcName)));
					break;

				case "alert_ruleName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getRuleName())));
					break;

				case "alert_threshold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_criticalThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_majorThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_minorThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_alertCondition":
					String conditionInfo = new CommonUtility().getSatisfiedConditionInformation(event.getConditions(), event.getMetrics());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(conditionInfo)));
					break;

				case "alert_eventState":
					String state = EventUtility.getState(event.getState());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(state)));
					break;

				case "alert_eventStatus":
					String reason = EventUtility.getReason(event.getReason());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(reason)));
					break;

				case "alert_alertMsg":
					String message = event.getMsg();
					// Null, empty or "NA" messages become "-" here.
					if (message == null || message.equals("") || message.equals("NA")) {
						message = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(message)));
					break;

				case "alert_alertTime":
					String alertTime = ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z");
					if (alertTime == null || alertTime.equals("") ||  alertTime.equals("NA")) {
						alertTime = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(alertTime)));
					break;
					
				case "alert_groupId":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_groupName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_graphId":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_graphNames":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_numSamples":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_startTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getSt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_endTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_tier":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_server":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_instance":
					// The instance value is the event's tag info text.
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getTagInfo())));
					break;

				case "alert_alertGenValue":
					// String concatenation turns the current value into its text form.
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString((event.getCurrentValue() + ""))));
					break;

				case "alert_loadAvgValue":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_baselineName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_conditionExp":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getConditions().getCondition())));
					break;
				case "alert_tierSeverityLevel":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;
				case "alert_movingWindowType":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;
				case "alert_ruleLevel":
					String ruleLevel = EventUtility.getRuleLevel(event.getLevel());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleLevel)));
					break;
					
				case "alert_description":
					String ruleDesc = event.getDescription();
					if (ruleDesc == null || ruleDesc.equals("") ||  ruleDesc.equals("NA")) {
						ruleDesc = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleDesc)));
					break;
					
				case "alert_ruleRecommendation":
					String recommendation = event.getRecomendation();
					if (recommendation == null || recommendation.equals("") || recommendation.equals("NA")) {
						recommendation = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(recommendation)));
					break;
				}
			}
		} catch(Exception e) {
			// Failures are logged and swallowed; the PDU keeps the bindings added before the
			// failing key and is still sent.
			log.error("Exception - ", e);
		}

		log.trace("Trap PDU is ready to send snmp trap :>{}", pdu);
	}

	
	/**
	 * Add alert details into v3 pdu object.
	 * Key has category and value has oid value format.
	 * @param oids
	 * @param pdu
	 */
	private void addAlertDetailsInV3PDUForRule (LinkedHashMap<String, String> oids, ScopedPDU pdu) {
		log.trace("Method called.  oidMap :{}", oids);
		VariableBinding columnList[] = null;
		try {
		    String idcName = CommonUtility.getControllerName();
			ActiveEvent event = events.get(0);

				for(Map.Entry<String, String> entry : oids.entrySet()) {
					String key = entry.getKey();
					String oidValue = entry.getValue();
					switch (key) {
					case "alert_idcName":
						if (idcName != null && !idcName.equals("") && !idcName.equals("NA")) {
							idcName = idcName + "_"  + event.getSourceIP();
						}else {
							idcName = event.getSourceIP();
						}
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(idcName)));
						break;

					case "alert_ruleName":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getRuleName())));
						break;
						
					case "alert_ruleLevel":
						String ruleLevel = EventUtility.getRuleLevel(event.getLevel());
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleLevel)));
						break;
						
					case "alert_tierSeverityLevel":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
						break;
						
					case "alert_movingWindowType":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
						break;

					case "alert_alertMsg":
						String message = event.getMsg();
						if (message == null || message.equals("") ||  message.equals("NA")) {
							message = "-";
						}
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(message)));
						break;

					case "alert_description":
						String ruleDesc = event.getDescription();
						if (ruleDesc == null || ruleDesc.equals("") ||  ruleDesc.equals("NA")) {
							ruleDesc = "-";
						}
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleDesc)));
						break;

					case "alert_ruleRecommendation":
						String recommendation = event.getRecomendation();
						if (recommendation == null || recommendation.equals("") || recommendation.equals("NA")) {
							recommendation = "-";
						}
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(recommendation)));
						break;
					
					case "alert_alertTime":
						String alertTime = ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z");
						if (alertTime == null || alertTime.equals("") ||  alertTime.equals("NA")) {
							alertTime = "-";
						}
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(alertTime)));
						break;
						
					case "alert_numSamples":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
						break;
					// alert_timeWindow appears only in this builder and is always sent as "-".
					case "alert_timeWindow":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
						break;	
					case "alert_startTime":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getSt(), "MM/dd/yy HH:mm:ss z"))));
						break;
					case "alert_endTime":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z"))));
						break;
					case "alert_conditionExp":
						pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getConditions().getCondition())));
						break;
					}//switch
				}//for

				// One table row of column bindings per event
				for(ActiveEvent e : events) {
					// Same fixed slot layout per event as the v1/v2c rule builder, one new
					// twelve-slot array per event.
					columnList = new VariableBinding[12];
					for(Map.Entry<String, String> entry : oids.entrySet()) {
						String key = entry.getKey();
						String oidValue = entry.getValue();
						switch (key) {
						case "alert_alertID":
							columnList[0] = new VariableBinding(new OID(oidValue), new OctetString(e.getId() + ""));
							break;

						case "alert_alertType":
							columnList[1] = new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getReason(e.getReason())));
							break;

						case "alert_severity":
							columnList[2] = new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getSeverity(e.getSeverity())));
							break;

						case "alert_alertCondition":
							String conditionInfo = new CommonUtility().getSatisfiedConditionInformation(e.getConditions(),  e.getMetrics());
							columnList[3] = new VariableBinding(new OID(oidValue), new OctetString(conditionInfo));
							break;

						case "alert_eventState":
							String state = EventUtility.getState(e.getState());
							columnList[4] = new VariableBinding(new OID(oidValue), new OctetString(state));
							break;

						case "alert_eventStatus":
							String reason = EventUtility.getReason(e.getReason());
							columnList[5] = new VariableBinding(new OID(oidValue), new OctetString(reason));
							break;
						case "alert_groupId":
							columnList[6] = new VariableBinding(new OID(oidValue), new OctetString("-"));
							break;
						case "alert_groupName":
							columnList[7] = new VariableBinding(new OID(oidValue), new OctetString("-"));
							break;
						case "alert_graphId":
							columnList[8] = new VariableBinding(new OID(oidValue), new OctetString("-"));
							break;
						case "alert_graphNames":
							columnList[9] = new VariableBinding(new OID(oidValue), new OctetString("-"));
							break;
						case "alert_indices":
							columnList[10] = new VariableBinding(new OID(oidValue), new OctetString(e.getTagInfo()));
							break;
						case "alert_alertGenValue":
							columnList[11] = new VariableBinding(new OID(oidValue), new OctetString((e.getCurrentValue() + "")));
							break;
						}
					}

					// Each event's row follows the shared bindings in event order.
					pdu.addAll(columnList);
				}

		} catch (Exception e) {
			// Any failure, including an empty event list at get(0), is logged and swallowed; the
			// v3 trap is still sent with the bindings added so far.
			log.error("Exception - ", e);
		}
		log.trace("Trap PDU is ready to send snmp trap :>{}", pdu);
	}
	
	/**
	 * Same keys and values as addAlertDetailsInV1OrV2PDU, added to a ScopedPDU for the first event
	 * only.
	 */
	private void addAlertDetailsInV3PDU(LinkedHashMap<String, String> oids, ScopedPDU pdu) {
		log.trace("Method called. oidMap : {}", oids);
		try {			
			Iterator<String> keySet = oids.keySet().iterator();
			
			String idcName = CommonUtility.getControllerName();
			ActiveEvent event = events.get(0);

			while (keySet.hasNext()) {
				String key = keySet.next();
				String oidValue = oids.get(key);
				switch (key) {
				case "alert_alertID":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getId() + "")));
					break;

				case "alert_alertType":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getReason(event.getReason()))));
					break;

				case "alert_severity":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(EventUtility.getSeverity(event.getSeverity()))));
					break;

				case "alert_idcName":
					if (idcName != null && !idcName.equals("") && !idcName.equals("NA")) {
						idcName = idcName + "_"  + event.getSourceIP();
					}else {
						idcName = event.getSourceIP();
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(idcName)));
					break;

				case "alert_ruleName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getRuleName())));
					break;

				case "alert_threshold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_criticalThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_majorThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_minorThreshHold":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_alertCondition":
					String conditionInfo = new CommonUtility().getSatisfiedConditionInformation(event.getConditions(), event.getMetrics());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(conditionInfo)));
					break;

				case "alert_eventState":
					String state = EventUtility.getState(event.getState());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(state)));
					break;

				case "alert_eventStatus":
					String reason = EventUtility.getReason(event.getReason());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(reason)));
					break;

				case "alert_alertMsg":
					String message = event.getMsg();
					if (message == null || message.equals("") || message.equals("NA")) {
						message = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(message)));
					break;

				case "alert_alertTime":
					String alertTime = ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z");
					if (alertTime == null || alertTime.equals("") ||  alertTime.equals("NA")) {
						alertTime = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(alertTime)));
					break;
					
				case "alert_groupId":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_groupName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_graphId":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_graphNames":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_numSamples":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_startTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getSt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_endTime":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ExecutionDateTime.convertTimeToFormattedString(event.getEt(), "MM/dd/yy HH:mm:ss z"))));
					break;

				case "alert_tier":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_server":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_instance":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getTagInfo())));
					break;

				case "alert_alertGenValue":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString((event.getCurrentValue() + ""))));
					break;

				case "alert_loadAvgValue":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_baselineName":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;

				case "alert_conditionExp":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(event.getConditions().getCondition())));
					break;
				case "alert_tierSeverityLevel":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;
				case "alert_movingWindowType":
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString("-")));
					break;
				case "alert_ruleLevel":
					String ruleLevel = EventUtility.getRuleLevel(event.getLevel());
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleLevel)));
					break;
					
				case "alert_description":
					String ruleDesc = event.getDescription();
					if (ruleDesc == null || ruleDesc.equals("") ||  ruleDesc.equals("NA")) {
						ruleDesc = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(ruleDesc)));
					break;
					
				case "alert_ruleRecommendation":
					String recommendation = event.getRecomendation();
					if (recommendation == null || recommendation.equals("") ||  recommendation.equals("NA")) {
						recommendation = "-";
					}
					pdu.add(new VariableBinding(new OID(oidValue), new OctetString(recommendation)));
					break;
				}
			}
		} catch(Exception e) {
			// Failures are logged and swallowed, leaving the PDU with the bindings added before
			// the failing key.
			log.error("Exception - ", e);
		}
		log.trace("Trap PDU is ready to send snmp trap :>{}", pdu);
	}

	/**
	 * Replaces seven placeholders with the text of the matching set, or "-" when the key is absent
	 * or maps to null. For a HashSet {$INSTANCE_NAME=[a, b]}, "on $INSTANCE_NAME" becomes "on [a,
	 * b]" and every other placeholder becomes "-". The set text is a replaceAll replacement
	 * string, so any '$' or '\' in it is read as a group reference or escape.
	 */
	public String getReplacedStringForRule(Map<String, Set<String>> indicesMap, String message) {
		
		// The placeholder is escaped as \$ in the regex because a bare $ would match the end of
		// input instead.
		if (indicesMap.get("$INSTANCE_NAME") == null) {
			message = message.replaceAll("\\$INSTANCE_NAME", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_NAME", indicesMap.get("$INSTANCE_NAME").toString());
		}
		if (indicesMap.get("$INSTANCE_L3") == null) {
			message = message.replaceAll("\\$INSTANCE_L3", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_L3", indicesMap.get("$INSTANCE_L3").toString());
		}
		if (indicesMap.get("$INSTANCE_L4") == null) {
			message = message.replaceAll("\\$INSTANCE_L4", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_L4", indicesMap.get("$INSTANCE_L4").toString());
		}
		if (indicesMap.get("$INSTANCE_L5") == null) {
			message = message.replaceAll("\\$INSTANCE_L5", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_L5", indicesMap.get("$INSTANCE_L5").toString());
		}
		if (indicesMap.get("$INSTANCE_L6") == null) {
			message = message.replaceAll("\\$INSTANCE_L6", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_L6", indicesMap.get("$INSTANCE_L6").toString());
		}
		if (indicesMap.get("$INSTANCE_L7") == null) {
			message = message.replaceAll("\\$INSTANCE_L7", "-");
		} else {			
			message = message.replaceAll("\\$INSTANCE_L7", indicesMap.get("$INSTANCE_L7").toString());
		}
		if (indicesMap.get("$INDICES_ID") == null) {
			message = message.replaceAll("\\$INDICES_ID", "-");
		} else {			
			message = message.replaceAll("\\$INDICES_ID", indicesMap.get("$INDICES_ID").toString());
		}
		return message;
	}

	/**
	 * Rewrites each event's message in place, so later readers of these event objects see the new
	 * text. replaceAll treats the link as a replacement string, and a null message throws
	 * NullPointerException before any send.
	 */
	private void setDashboardLinkInMessage() {
		for (ActiveEvent event : events) {
			// With the link enabled it is computed per event using the rule-level flag; otherwise
			// the placeholder is removed, leaving messages without it unchanged.
			if (action.isDashboardLink()) {
				//getting dashboard links
				event.setMsg(event.getMsg().replaceAll("\\$DASHBOARD_LINK", CommonUtility.getDashboardlink(event, action, action.getSnmp().isRuleLevel())));
			} else {
				event.setMsg(event.getMsg().replaceAll("\\$DASHBOARD_LINK", ""));
			}
		}

	}

	/**
	 * Logs the action history entry when the action is started.
	 */
	@Override
	public void actionStarted() {
		// Written before any send attempt, so this entry exists even when the send later fails.
		ActionHistoryLogger.logAction(events, action, "Sending SNMP trap", actionName, "Success");
	}

	/**
	 * Logs the action history entry when the action is completed.
	 */
	@Override
	public void actionCompleted() {
		// Differs from the start entry only in its description text.
		ActionHistoryLogger.logAction(events, action, "SNMP trap sent", actionName, "Success");
	}

	/**
	 * Stores the list reference itself, so the in-place message rewrites apply to the caller's
	 * event objects.
	 */
	@Override
	public void setEvent(List<ActiveEvent> e) {
		events = e;
	}

	/**
	 * Has no effect; trap settings come from the action's getSnmp(), not from this config.
	 */
	@Override
	public void setConfig(com.dorrerio.alert.config.dto.Config config) {}

	/**
	 * Must run before call(); the send path reads getSnmp() from this object for every setting.
	 */
	@Override
	public void setAction(ActionType action) {
		this.action = action;
	}

	/**
	 * Used only as the name in the two history entries.
	 */
	@Override
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	
}
