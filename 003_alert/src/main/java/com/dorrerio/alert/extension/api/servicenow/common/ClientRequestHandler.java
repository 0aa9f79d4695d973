/*
 * Sends one incident create or update to a ServiceNow instance and records the incident that the
 * reply names. Each public call runs setupClient to build a fresh JAX-RS client with Basic
 * authentication and a target URL, sends the body from RequestBodyBuilder, passes the reply to a
 * response reader and closes the client in its finally block. The config keys domain, username,
 * password and version are read on every call; versions Calgary and Dublin go to the SOAP endpoint
 * and all others to the REST table API. On a 200 or 201 reply the incident's number and sys_id are
 * stored under the alert ID, in either FileSystemDatabase or FileProperties, so the executor can
 * update the same incident for later alerts.
 */
package com.dorrerio.alert.extension.api.servicenow.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonObject;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ClientRequestHandler {
    private final static Logger logger = LogManager.getLogger(ClientRequestHandler.class);

    public static final String SOAP_URI = "incident.do?SOAP";
    public static final String REST_URL = "api/now/table/incident";
    public static final String FORWARD_SLASH = "/";
    public static final String QUESTION_MARK = "?";
    /**
     * The response readers count both 200 (OK) and 201 (Created) as success; any other status is
     * reported as an error and nothing is stored.
     */
    public static final int SUCCESS_STATYS_CODE = 200;
    public static final int CONNECTION_STABLISHED_STATUS_CODE = 201;

    private JsonObject config;
    /**
     * Every public call overwrites client and webtarget, so one instance serves one call at a
     * time; the executor builds a new handler for each alert.
     */
    private WebTarget webtarget;
    private Client client;

    public ClientRequestHandler(JsonObject config) {
        this.config = config;
    }

    /**
     * Builds the target from sys_id (null means the incident collection) and a client whose filter
     * adds the headers to every request. Any failure, such as a missing config key, is only
     * logged. In that case webtarget stays as it was (null on a new handler), and the caller's
     * request then throws into the caller's own catch.
     */
    private void setupClient(final String sys_id) {
        try {
            String targetUrl = buildUrl(sys_id);
            logger.info("target url : {}", targetUrl);
            String name = config.get("username").getAsString();
            String password = config.get("password").getAsString();
            String authString = name + ":" + password;
            // Example: username u and password p encode "u:p" to dTpw, which is sent as "Basic
            // dTpw"; the bytes use the platform default charset.
            String authEncodecString = new Base64Encoder().encode(authString.getBytes());
            // Older versions are asked for XML and newer ones for JSON. The multi-condition calls
            // send the older versions' SOAP body as text/xml.
            client = ClientBuilder.newClient();
            if (isOlderVersion()) {
                webtarget = client.register(new ClientRequestFilter() {
                    @Override
                    public void filter(ClientRequestContext requestContext) throws IOException {
                        requestContext.getHeaders().add("Authorization", "Basic " + authEncodecString);
                        requestContext.getHeaders().add("Accept", "text/xml");
                    }
                }).target(targetUrl);
            } else {
                webtarget = client.register(new ClientRequestFilter() {
                    @Override
                    public void filter(ClientRequestContext requestContext) throws IOException {
                        requestContext.getHeaders().add("Authorization", "Basic " + authEncodecString);
                        requestContext.getHeaders().add("Accept", "application/json");
                    }
                }).target(targetUrl);
            }
            logger.debug("requestBuilder : {}", webtarget);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * Examples with domain D: a REST create gives D/api/now/table/incident, a REST update with
     * sys_id S gives D/api/now/table/incident/S, and older versions always give
     * D/incident.do?SOAP. A domain ending in a slash would produce a double slash.
     */
    private String buildUrl(String sys_id) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(config.get("domain").getAsString());
        if (isOlderVersion()) {
            urlBuilder.append(FORWARD_SLASH).append(SOAP_URI);
        } else {
            urlBuilder.append(FORWARD_SLASH).append(REST_URL);
        }
        // The SOAP URL takes no record path: the SOAP body names the record by sys_id.
        if (sys_id != null && !isOlderVersion()) {
            urlBuilder.append(FORWARD_SLASH).append(sys_id);
        }
        return urlBuilder.toString();
    }

    private boolean isOlderVersion() {
        // Throws when "version" is absent. The comparison ignores case, so "dublin" also counts as
        // older.
        String newVersion = config.get("version").getAsString();
        return "Calgary".equalsIgnoreCase(newVersion) || "Dublin".equalsIgnoreCase(newVersion);
    }

    public CavExtensionResponse postAlertForMulti(MultiConditionAlert alertObj, boolean isLogToDB) {
        try {
            setupClient(null);
            Object requestBody = RequestBodyBuilder.createAddRequestBodyForMulti(alertObj, config);
            logger.debug("requestBody : {}, isLogToDB: {}", requestBody, isLogToDB);
            // A POST to the collection URL creates a new incident. The SOAP body is XML.
            Response response = webtarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, isOlderVersion() ? MediaType.TEXT_XML : MediaType.APPLICATION_JSON));
            logger.debug("Status code: {}", response.getStatus());
            CavExtensionResponse cavResObj = updateResponseDataForMulti(alertObj, response, isLogToDB);
            logger.debug("Dorrerio Response Object : {}", cavResObj);
            return cavResObj;
        } catch (Exception e) {
            logger.error("Exception: ", e);
            // Returns null only for failures before or while sending; a reply with an error status
            // still yields a response object from the reader.
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    public CavExtensionResponse updateAlertForMulti(MultiConditionAlert alertObj, String incidentNumber, String incidentSysId, boolean isLogToDB) {
        try {
            // For REST the sys_id adds the record path. For older versions the URL stays the SOAP
            // endpoint, and RequestBodyBuilder receives both number and sys_id to name the record.
            setupClient(incidentSysId);
            Object requestBody = RequestBodyBuilder.createUpdateRequestBodyForMulti(alertObj, config, incidentNumber, incidentSysId);
            logger.debug("requestBody : {}", requestBody);
            // Multi-condition updates use PUT on the incident's sys_id URL; SOAP calls are POSTs.
            Response response = webtarget.request(MediaType.APPLICATION_JSON).method(isOlderVersion() ? "POST" : "PUT", Entity.entity(requestBody, isOlderVersion() ? MediaType.TEXT_XML : MediaType.APPLICATION_JSON));
            logger.info("Status code : {}", response.getStatus());
            // A successful update stores number and sys_id again under the same alert ID,
            // replacing the earlier entry.
            CavExtensionResponse cavResObj = updateResponseDataForMulti(alertObj, response, isLogToDB);
            logger.debug("Dorrerio Response Object : {}", cavResObj);
            return cavResObj;
        } catch (Exception e) {
            logger.error("Exception:", e);
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Sets the status code first so it survives any later failure. On success it reads number and
     * sys_id from the REST "result" object or from the SOAP XML, returns the whole record as the
     * response and stores their JSON under the alert ID; for example, number INC1 and sys_id abc
     * give {"number":"INC1","sys_id":"abc"}. Exceptions, such as a REST reply without "result"
     * that leaves resObj null, are logged and the partly filled object is returned.
     */
    private CavExtensionResponse updateResponseDataForMulti(MultiConditionAlert alertObj, Response response, boolean isLogToDB) {
        CavExtensionResponse cavResObj = new CavExtensionResponse();
        try {
            cavResObj.setResponseCode(response.getStatus());
            if (response.getStatus() != SUCCESS_STATYS_CODE && response.getStatus() != CONNECTION_STABLISHED_STATUS_CODE) {
                // Nothing is stored here, so the store keeps whatever entry it already had for
                // this alert ID.
                cavResObj.setErrorMessage(new StringBuffer(response.getStatusInfo().toString()));
            } else {
                StringBuffer dbInfo = new StringBuffer();
                Map resObj = null;
                // The REST reply holds the record under "result"; the SOAP reply is XML.
                if (!isOlderVersion()) {
                    resObj = (Map) response.readEntity(Map.class).get("result");
                    logger.debug("resObj : {}", resObj);
                } else {
                    resObj = readSoapResult(response.readEntity(String.class));
                    logger.debug("resObj: {}", resObj);
                }
                String incidentNumber = (String) resObj.get("number");
                String sys_id = (String) resObj.get("sys_id");

                // A field missing from the reply is written as the text null inside the quotes,
                // giving for example {"number":"null",...}.
                dbInfo.append("{\"number\":\"" + incidentNumber + "\"");
                dbInfo.append(",\"sys_id\":\"" + sys_id + "\"}");

                cavResObj.setResponse(resObj);
                logger.info("Going t : {}, value : {}", alertObj.getAlertID(), dbInfo);
                if (isLogToDB) {
                    FileSystemDatabase.INSTANCE.addRecordInDB(alertObj.getAlertID(), dbInfo.toString());
                } else {
                    FileProperties.getInstance().appendAlertInFile(alertObj.getAlertID(), dbInfo.toString());
                }
                logger.info("Going to put in database Database key : {}, value : {}", alertObj.getAlertID(), dbInfo);
            }
        } catch (Exception e) {
            logger.error("Unable update response data in DB and create CavExtensionResponse: ", e);
        }
        return cavResObj;
    }

    /**
     * number and sys_id of the record a SOAP reply names, e.g. from
     * &lt;insertResponse&gt;&lt;sys_id&gt;..&lt;/sys_id&gt;&lt;number&gt;..&lt;/number&gt;&lt;/insertResponse&gt;.
     */
    private static Map<String, String> readSoapResult(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the wildcard lookup below match number and sys_id whatever
        // namespace prefix the SOAP envelope gives them.
        factory.setNamespaceAware(true);
        // A DOCTYPE in the reply makes parse throw, and that exception reaches the caller's catch.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document reply = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Map<String, String> result = new HashMap<>();
        for (String field : new String[] {"number", "sys_id"}) {
            // Searches the whole document and keeps the first element in document order; a field
            // with no match is left out of the map.
            NodeList nodes = reply.getElementsByTagNameNS("*", field);
            if (nodes.getLength() > 0) {
                result.put(field, nodes.item(0).getTextContent());
            }
        }
        return result;
    }

    /**
     * Creates an incident from a single-condition alert. Unlike the multi-condition call, the body
     * is always labelled application/json, even for older versions whose reply is still read as
     * SOAP XML.
     */
    public CavExtensionResponse postAlert(Alert alertObj, boolean isLogToDB) {
        try {
            setupClient(null);
            Object requestBody = RequestBodyBuilder.createAddRequestBody(alertObj, config);
            logger.debug("requestBody : {}", requestBody);
            Response response = webtarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON));
            logger.info("Status code : {}", response.getStatus());
            CavExtensionResponse cavResObj = updateResponseData(alertObj, response, isLogToDB);
            logger.info("Dorrerio Response Object : {}", cavResObj);
            return cavResObj;
        } catch (Exception e) {
            logger.error("Exception: ", e);
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    public CavExtensionResponse updateAlert(Alert alertObj, String incidentNumber, String incidentSysId, boolean isLogToDB) {
        try {
            // Sends a POST with a JSON body to the record URL built from incidentSysId; for older
            // versions that URL is the SOAP endpoint.
            setupClient(incidentSysId);
            Object requestBody = RequestBodyBuilder.createUpdateRequestBody(alertObj, config, incidentNumber, incidentSysId);
            logger.debug("requestBody : {}", requestBody);
            Response response = webtarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON));
            logger.info("Status code : {}", response.getStatus());
            CavExtensionResponse cavResObj = updateResponseData(alertObj, response, isLogToDB);
            logger.info("Dorrerio Response Object : {}", cavResObj);
            return cavResObj;
        } catch (Exception e) {
            logger.error("Exception: ", e);
            return null;
        } finally {
            if (client != null) {
                client.close();
            }
        }
    }

    /**
     * Follows the same steps as updateResponseDataForMulti for a single-condition alert. It
     * records the status code, sets error text for any status other than 200 or 201, and otherwise
     * returns the record and stores its number and sys_id under the alert ID.
     */
    private CavExtensionResponse updateResponseData(Alert alertObj, Response response, boolean isLogToDB) {
        CavExtensionResponse cavResObj = new CavExtensionResponse();
        try {
            cavResObj.setResponseCode(response.getStatus());
            if (response.getStatus() != SUCCESS_STATYS_CODE && response.getStatus() != CONNECTION_STABLISHED_STATUS_CODE) {
                cavResObj.setErrorMessage(new StringBuffer(response.getStatusInfo().toString()));
            } else {
                StringBuffer dbInfo = new StringBuffer();
                Map resObj = null;
                if (!isOlderVersion()) {
                    resObj = (Map) response.readEntity(Map.class).get("result");
                    logger.info("resObj : {}", resObj);
                } else {
                    // Older-version replies are SOAP XML.
                    resObj = readSoapResult(response.readEntity(String.class));
                }
                String incidentNumber = (String) resObj.get("number");
                String sys_id = (String) resObj.get("sys_id");

                dbInfo.append("{\"number\":\"" + incidentNumber + "\"");
                dbInfo.append(",\"sys_id\":\"" + sys_id + "\"}");

                cavResObj.setResponse(resObj);
                logger.info("Going t : {}, value : {}", alertObj.getAlertID(), dbInfo);
                if (isLogToDB) {
                    FileSystemDatabase.INSTANCE.addRecordInDB(alertObj.getAlertID(), dbInfo.toString());
                } else {
                    FileProperties.getInstance().appendAlertInFile(alertObj.getAlertID(), dbInfo.toString());
                }
                logger.info("Going to put in database Database key : {}, value : {}", alertObj.getAlertID(), dbInfo);
            }
        } catch (Exception e) {
            logger.error("Unable update response data in DB and create CavExtensionResponse: ", e);
        }

        return cavResObj;
    }
}
