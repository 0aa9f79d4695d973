/*
 * Sends an alert to external HTTP services described by a JSON extension configuration, issuing
 * one OkHttp request per entry of its "appConfig" array and returning one CavExtensionResponse per
 * request actually sent. mapExtensionConfiguration reads the top-level config keys in their JSON
 * order into a RequestConfigDTO, so connection settings, token config and message format only
 * affect app requests when they appear before "appConfig". generateAccessToken refreshes tokens.
 * Each app request fills its URL path, query, headers and body from templates, resolving
 * placeholders from the alert through CavExtensionsUtility or from values FileProperties stored
 * for earlier responses. toMap/toList and mapOfToken/listOfToken turn nested JSON templates into
 * maps and lists that Gson serialises, and successful responses are written back through
 * FileProperties.
 */
package com.dorrerio.alert.extension.api;

import com.dorrerio.alert.extension.api.dto.RequestConfigDTO;
import com.dorrerio.alert.extension.api.dto.RequestConfigParamDTO;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.dorrerio.alert.extension.dto.MultiConditionAlertDTO;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no fields besides the logger; state that outlives a call lives in the FileProperties
 * singleton and, for JSON token bodies, in the passed config object.
 */
public class ExtensionBodyBuilder {

  private static final Logger logger = LogManager.getLogger(ExtensionBodyBuilder.class);

  /**
   * Delegates all the work; the returned list may be shorter than appConfig because skipped apps
   * add nothing and the first exception ends processing.
   */
  public ArrayList<CavExtensionResponse> sendMessageForMulti(MultiConditionAlert alertObj, JsonObject config) {
    ArrayList<CavExtensionResponse> responseList = mapExtensionConfiguration(alertObj, config);

    logger.debug("Complete Response for sent requests are {}", responseList);
    return responseList;
  }

  /**
   * Walks the top-level config entries once, in JSON order. Each setting key updates extReqConfig,
   * which later keys read. For example, default_msg_format is formatted with whatever
   * msgContentType has been read so far, and each app request is built from the protocol, host,
   * port and version seen before "appConfig". Returns the responses gathered, which is an empty
   * list when there is no appConfig key.
   */
  private ArrayList<CavExtensionResponse> mapExtensionConfiguration(MultiConditionAlert alertObj, JsonObject config) {

    ArrayList<CavExtensionResponse> arrCavExtensionResponse = new ArrayList<CavExtensionResponse>();

    RequestConfigDTO extReqConfig = new RequestConfigDTO();
    for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
      String key = entry.getKey();
      JsonElement value = entry.getValue();

      if (key.equals("protocol")) {
        extReqConfig.setProtocol(value.getAsString());
      }

      else if (key.equals("hostName")) {
        extReqConfig.setHostName(value.getAsString());
      }

      else if (key.equals("hostPort")) {
        extReqConfig.setHostPort(value.getAsString());
      }

      else if (key.equals("apiVersion")) {
        extReqConfig.setApiVersion(value.getAsString());
      }

      else if (key.equals("tokenConfig")) {
        // Sends token requests when stored tokens have expired and saves the responses through
        // FileProperties. It only reads extReqConfig to build its URLs, so the connection keys
        // must already have been read. Its failures are logged inside and do not stop this loop.
        generateAccessToken(value, extReqConfig);
      }

      else if (key.equals("msgContentType")) {
        // The content type is a byte code: 0 selects a JSON map, 2 a text message and 3 the
        // serialised alert DTO below; any other value leaves the default format unset.
        extReqConfig.setMsgContentType(value.getAsByte());
      }

      else if (key.equals("default_msg_format_newline_tag")) {
        // Separator placed between the "key : value" pairs of a text message; it must appear
        // before default_msg_format to be used there.
        extReqConfig.setNewLineTag(value.getAsString());
      }

      // Map default_msg_format
      else if (key.equals("default_msg_format")) {
        // Each value of the format object is a template resolved against the alert; LinkedHashMap
        // keeps the configured key order in the serialised output.
        if (extReqConfig.getMsgContentType() == 0) {
          // Json Message format
          Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();

          JsonObject msgFormat = value.getAsJsonObject();
          for (Entry<String, JsonElement> appConfigObj : msgFormat.entrySet()) {
            defaultJsonMsgFormat.put(appConfigObj.getKey(),
                CavExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), alertObj));
          }

          extReqConfig.setDefaultJsonMsgFormat(defaultJsonMsgFormat);
        }

        else if (extReqConfig.getMsgContentType() == 2) {
          // Text Message format
          StringBuilder msgBuilder = null;

          JsonObject msgFormat = value.getAsJsonObject();
          for (Entry<String, JsonElement> appConfigObj : msgFormat.entrySet()) {
            if (msgBuilder == null) {
              msgBuilder = new StringBuilder();
              // The first pair is written without a separator and each later pair is preceded by
              // the newline tag, e.g. {"A":"x","B":"y"} gives "A : x'<tag>B : y'", where x' and y'
              // are the resolved values.
              msgBuilder.append(appConfigObj.getKey()).append(" : ").append(
                  CavExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), alertObj));
            } else {
              msgBuilder.append(extReqConfig.getNewLineTag()).append(appConfigObj.getKey()).append(" : ")
                  .append(CavExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), alertObj));
            }
          }

          extReqConfig.setDefaultTextMsgFormat(msgBuilder.toString());
        }

        else if (extReqConfig.getMsgContentType() == 3) {
          // Content type 3 ignores the format object and stores the whole alert as Gson JSON; the
          // body step later sends this text unchanged.
          MultiConditionAlertDTO alertDTOObj = getAlertDataTransferObjectForMulti(alertObj);
          extReqConfig.setDefaultTextMsgFormat(new GsonBuilder().create().toJson(alertDTOObj));
        }
      }

      else if (key.equals("appConfig")) {
        // Each element describes one target request; elements are processed in order, and each
        // gets its own client, builder and URL.
        JsonArray app_config = value.getAsJsonArray();
        for (int i = 0; i < app_config.size(); i++) {

          CavExtensionResponse cavExtensionResponse = new CavExtensionResponse();
          try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder request = new Request.Builder();

            // Starts from the base URL built from the connection settings; path variables and
            // query parameters are appended to it in the order their keys appear.
            StringBuilder requestUrl = createRequestURL(extReqConfig);

            JsonObject serverRes = null;
            JsonObject serverHeaderRes = null;

            RequestConfigParamDTO reqParamDTO = new RequestConfigParamDTO();

            JsonObject appConfigJsonObj = app_config.get(i).getAsJsonObject();

            // Set when a stored value from an earlier response went into the URL; together with
            // req_type_for_update in the body it switches the method to PUT. Body keys placed
            // before the URL keys still see it false.
            boolean isRequiredForUpdate = false;
            // Both stay -1 unless they are read from the config with no stored property, and they
            // are passed on when the response is saved.
            byte appUsedFor = -1;
            byte varUsedFor = -1;

            // Stays empty unless a body key is present; without a body the builder keeps OkHttp's
            // default GET.
            String reqBody = "";

            // set when this app config must not send any request
            boolean skipRequest = false;

            for (Entry<String, JsonElement> appConfigEntry : appConfigJsonObj.entrySet()) {
              String appConfigEntryKey = appConfigEntry.getKey();

              JsonObject appConfigEntryValue = null;
              // Only object values are kept here; keys that need an object, such as header or a
              // non-array path_variable, are read through this reference.
              if (appConfigEntry.getValue() instanceof JsonObject)
                appConfigEntryValue = appConfigEntry.getValue().getAsJsonObject();

              if (appConfigEntryKey.equals("id")) {
                reqParamDTO.setId(appConfigEntry.getValue().getAsInt());
              }

              else if (appConfigEntryKey.equals("name")) {
                // The name selects the FileProperties store for every lookup below, and the id is
                // part of the used-for keys, so both take effect only for keys that follow them.
                reqParamDTO.setName(appConfigEntry.getValue().getAsString());
              }

              else if (appConfigEntryKey.equals("app_used_for")) {
                // Looks up a stored flag under "<alertID>&&<id>&&AppUsedFor", e.g. alert 42 and
                // app id 3 give "42&&3&&AppUsedFor".
                String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                    alertObj.getAlertID() + "&&" + reqParamDTO.getId() + "&&AppUsedFor");
                byte varUsed = 0;

                if (usedFor != null) {
                  // When a stored flag exists it wins over the configured value, and a stored
                  // value of zero or less skips this app. The break leaves the entry loop, so keys
                  // after this one are never read.
                  varUsed = appConfigEntry.getValue().getAsByte();
                  varUsed = Byte.parseByte(usedFor);
                  if (varUsed <= 0) {
                    skipRequest = true;
                    break;
                  }
                } else {
                  // With no stored flag the configured value is used; a value of 1 records it
                  // through FileProperties and skips the request.
                  appUsedFor = appConfigEntry.getValue().getAsByte();
                  if (appUsedFor == 1) {
                    FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, appUsedFor, (byte) -1, alertObj,
                        reqParamDTO.getName());
                    skipRequest = true;
                    break;
                  }
                }
              }

              else if (appConfigEntryKey.equals("res")) {
                // Response mapping kept for saving fields of a successful response; header_res, if
                // also present, replaces it.
                serverRes = appConfigEntryValue;
              }

              else if (appConfigEntryKey.equals("header_res")) {
                serverHeaderRes = appConfigEntryValue;
              }

              else if (appConfigEntryKey.equals("policy")) {
                // Apps bound to another policy are skipped; the comparison is exact and
                // case-sensitive.
                String policyName = appConfigEntry.getValue().getAsString();

                if (policyName != null && !policyName.equals(alertObj.getPolicyName())) {
                  logger.info("Extension configuration policy '{}' is not matching with alert policy '{}'", policyName,
                      alertObj.getPolicyName());
                  skipRequest = true;
                  break;
                }
              }

              else if (appConfigEntryKey.equals("path_variable")) {
                // Array form: each element is an object whose entries are appended as path
                // segments, with var_used_for treated as a control entry. Segments land after any
                // query string already appended, so path_variable should come before query_param.
                if (appConfigEntry.getValue() instanceof JsonArray) {
                  JsonArray pathVariableList = appConfigEntry.getValue().getAsJsonArray();

                  for (int idx = 0; idx < pathVariableList.size(); idx++) {
                    JsonObject pathVariableObj = pathVariableList.get(idx).getAsJsonObject();

                    for (Entry<String, JsonElement> pathVariableEntry : pathVariableObj.entrySet()) {
                      String tmpKey = pathVariableEntry.getKey();

                      if (tmpKey.equals("var_used_for")) {
                        // Same stored-flag rule as app_used_for but keyed with "&&VarUsedFor"; the
                        // break only stops the current path-variable object, and the app request
                        // is still sent.
                        String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                            alertObj.getAlertID() + "&&" + reqParamDTO.getId() + "&&VarUsedFor");
                        byte varUsed = 0;

                        if (usedFor != null) {
                          varUsed = pathVariableEntry.getValue().getAsByte();
                          varUsed = Byte.parseByte(usedFor);
                          if (varUsed <= 0) {
                            break;
                          }
                        } else {
                          varUsedFor = pathVariableEntry.getValue().getAsByte();
                          if (varUsedFor == 1) {
                            FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, (byte) -1, varUsedFor,
                                alertObj, reqParamDTO.getName());
                            break;
                          }
                        }
                      }

                      // var_used_for is never itself used as a path segment.
                      if (tmpKey.equals("var_used_for")) {
                        continue;
                      }

                      String tmpValue = pathVariableEntry.getValue().getAsString();
                      // A leading '#' names a value stored from an earlier response, looked up
                      // under "<alertID>&&" plus the encoded name; if nothing is stored, the
                      // segment is left out entirely.
                      if (tmpValue.startsWith("#")) {
                        String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                            alertObj.getAlertID() + "&&"
                                + CavExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));
                        if (incedent_key != null) {
                          updateRequestURL(requestUrl, incedent_key);
                          isRequiredForUpdate = true;
                        }
                      } else {
                        updateRequestURL(requestUrl, tmpValue);
                      }
                    }
                  }
                } else {
                  // Object form: every value becomes a segment under the same '#' rule, with no
                  // var_used_for handling.
                  for (Entry<String, JsonElement> tokenPathVariableEntry : appConfigEntryValue.entrySet()) {
                    String tmpValue = tokenPathVariableEntry.getValue().getAsString();
                    if (tmpValue.startsWith("#")) {
                      String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                          alertObj.getAlertID() + "&&"
                              + CavExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));
                      if (incedent_key != null) {
                        updateRequestURL(requestUrl, incedent_key);
                        isRequiredForUpdate = true;
                      }
                    } else {
                      updateRequestURL(requestUrl, tmpValue);
                    }
                  }
                }
              }

              else if (appConfigEntryKey.equals("query_param")) {
                // Array form: one '?' starts the query for the whole array and every later
                // parameter uses '&'. Names and values are appended without URL encoding.
                if (appConfigEntry.getValue() instanceof JsonArray) {
                  JsonArray queryParamList = appConfigEntry.getValue().getAsJsonArray();

                  boolean addQuery = true;
                  for (int idx = 0; idx < queryParamList.size(); idx++) {

                    JsonObject queryParameObj = queryParamList.get(idx).getAsJsonObject();

                    for (Entry<String, JsonElement> queryEntry : queryParameObj.entrySet()) {

                      String tmpKey = queryEntry.getKey();

                      if (tmpKey.equals("var_used_for")) {
                        String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                            alertObj.getAlertID() + "&&" + reqParamDTO.getId() + "&&VarUsedFor");
                        byte varUsed = 0;

                        if (usedFor != null) {
                          varUsed = queryEntry.getValue().getAsByte();
                          varUsed = Byte.parseByte(usedFor);
                          if (varUsed <= 0) {
                            break;
                          }
                        } else {
                          varUsedFor = queryEntry.getValue().getAsByte();
                          if (varUsedFor == 1) {
                            FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, (byte) -1, varUsedFor,
                                alertObj, reqParamDTO.getName());
                            break;
                          }
                        }
                      }

                      if (tmpKey.equals("var_used_for")) {
                        continue;
                      }

                      String tmpValue = queryEntry.getValue().getAsString();

                      // A '#' anywhere splits the value into a literal prefix and a stored-value
                      // name. E.g. "%22#number" with stored "INC7" gives "%22INC7", which starts
                      // with "%22", so "%22" is appended to give "%22INC7%22" before
                      // getCharsFromIncoded converts it. With nothing stored, the raw value
                      // including '#' is sent, and text after a second '#' is ignored.
                      if (tmpValue.contains("#")) {
                        String[] tmpValueList = tmpValue.split("\\#");
                        String storedValue = FileProperties.getInstance().getAccessProperty(
                            reqParamDTO.getName(), alertObj.getAlertID() + "&&"
                                + CavExtensionsUtility.getInCodedFormOfChars(tmpValueList[1]));
                        String incedent_key = storedValue == null ? null : tmpValueList[0] + storedValue;

                        if (incedent_key != null) {
                          if (incedent_key.startsWith("%22")) {
                            incedent_key = incedent_key + "%22";
                          }
                          tmpValue = CavExtensionsUtility.getCharsFromIncoded(incedent_key);
                          isRequiredForUpdate = true;
                        }
                      } else {
                        // Plain values are resolved against the alert.
                        tmpValue = CavExtensionsUtility.getReplacement(tmpValue, alertObj);
                      }
                      if (addQuery) {
                        requestUrl.append("?").append(queryEntry.getKey()).append("=").append(tmpValue);
                        addQuery = false;
                      } else {
                        requestUrl.append("&").append(queryEntry.getKey()).append("=").append(tmpValue);
                      }
                    }
                  }
                } else {
                  // Object form: only a leading '#' triggers a lookup, the stored value is used as
                  // is, and a missing one leaves the raw value.
                  boolean addQuery = true;

                  for (Entry<String, JsonElement> queryEntry : appConfigEntryValue.entrySet()) {
                    String tmpValue = queryEntry.getValue().getAsString();
                    if (tmpValue.startsWith("#")) {
                      String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                          alertObj.getAlertID() + "&&"
                              + CavExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));

                      if (incedent_key != null) {
                        tmpValue = incedent_key;
                        isRequiredForUpdate = true;
                      }
                    } else {
                      tmpValue = CavExtensionsUtility.getReplacement(tmpValue, alertObj);
                    }

                    if (addQuery) {
                      requestUrl.append("?").append(queryEntry.getKey()).append("=").append(tmpValue);
                      addQuery = false;
                    } else {
                      requestUrl.append("&").append(queryEntry.getKey()).append("=").append(tmpValue);
                    }
                  }
                }
              }

              else if (appConfigEntryKey.equals("header")) {
                // Header values take one of three forms, checked in this order: a '#' for a stored
                // value, a '$' for an alert field, otherwise a literal.
                for (Entry<String, JsonElement> appConfigHeaderEntry : appConfigEntryValue.entrySet()) {
                  String appConfigHeaderEntryKey = appConfigHeaderEntry.getKey();
                  String appConfigHeaderEntryValue = appConfigHeaderEntry.getValue().getAsString();

                  if (appConfigHeaderEntryValue.contains("#")) {
                    String[] tmpValue = appConfigHeaderEntryValue.split("\\#");
                    // Unlike the URL lookups, this key is the encoded name alone, without the
                    // alert ID; a missing value sends the configured text unchanged.
                    String storedValue = FileProperties.getInstance().getAccessProperty(
                        reqParamDTO.getName(), CavExtensionsUtility.getInCodedFormOfChars(tmpValue[1]));
                    request.addHeader(appConfigHeaderEntryKey, storedValue == null ? appConfigHeaderEntryValue
                        : tmpValue[0] + storedValue);
                  } else if (appConfigHeaderEntryValue.contains("$")) {
                    // Text before '$' is kept and "$" plus the following text is resolved against
                    // the alert, e.g. "Bearer $tok" sends "Bearer " followed by the resolution of
                    // "$tok"; anything after a second '$' is dropped.
                    String[] tmpValue = appConfigHeaderEntryValue.split("\\$");
                    request.addHeader(appConfigHeaderEntryKey, tmpValue[0] + tmpValue[1].replace(tmpValue[1],
                        CavExtensionsUtility.getReplacement("$" + tmpValue[1], alertObj)));
                  } else
                    request.addHeader(appConfigHeaderEntryKey, appConfigHeaderEntryValue);
                }
              }

              else if (appConfigEntryKey.equals("body")) {
                boolean isBodyDataPresent = false;
                byte reqTypeForUpdate = 0;
                StringBuilder tokenBodyBuilder = null;
                MediaType mediaType = null;
                // Without a mediaType key the body is JSON in UTF-8.
                if (appConfigEntryValue.get("mediaType") == null) {
                  mediaType = MediaType.parse("application/json; charset=utf-8");
                } else {
                  mediaType = MediaType.parse(appConfigEntryValue.get("mediaType").getAsString());
                }
                // Only the key's presence counts; its value is never read.
                if (appConfigEntryValue.get("req_type_for_update") != null) {
                  reqTypeForUpdate = 1;
                }
                // Both branches mark the body present; content type 3 skips template building
                // because the DTO JSON replaces the body below.
                if (extReqConfig.getMsgContentType() == 3) {
                  isBodyDataPresent = true;
                } else {
                  isBodyDataPresent = true;
                  // Compares MediaType.toString(), which keeps the configured text, so only this
                  // exact string selects form encoding; adding a parameter such as a charset sends
                  // the template down the JSON path.
                  if (mediaType.toString().equals("application/x-www-form-urlencoded")) {
                    for (Entry<String, JsonElement> appConfigBodyEntry : appConfigEntryValue.entrySet()) {
                      String appConfigBodyEntryKey = appConfigBodyEntry.getKey();
                      String appConfigBodyEntryValue = appConfigBodyEntry.getValue().getAsString();
                      if (appConfigBodyEntryKey.equals("mediaType")
                          || appConfigBodyEntryKey.equals("req_type_for_update"))
                        continue;
                      // Placeholders are matched by suffix; the default format is JSON-serialised
                      // for content type 0 and used as text otherwise.
                      if (appConfigBodyEntryValue.endsWith("$default_msg_format")) {
                        if (extReqConfig.getMsgContentType() == 0)
                          appConfigBodyEntryValue = new GsonBuilder().create().toJson(extReqConfig.getDefaultJsonMsgFormat());
                        else
                          appConfigBodyEntryValue = extReqConfig.getDefaultTextMsgFormat();
                      }

                      else if (appConfigBodyEntryValue.endsWith("$incident_severity")) {
                        // Severity values come from the config's incident_severity array, which
                        // must exist whenever this placeholder is used.
                        appConfigBodyEntryValue = CavExtensionsUtility.getIncidentSeverity(alertObj, appConfigBodyEntryKey,
                            config.get("incident_severity").getAsJsonArray());
                      } else if (appConfigBodyEntryValue.endsWith("$update_incident_severity")) {
                        appConfigBodyEntryValue = CavExtensionsUtility.getIncidentSeverity(alertObj, appConfigBodyEntryKey,
                            config.get("update_incident_severity").getAsJsonArray());
                      } else if (appConfigBodyEntryValue.startsWith("#")) {
                        // This lookup key is "<alertID>&&" plus the raw name, not the encoded form
                        // used in the URL lookups; a missing value keeps the '#' text.
                        String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
                            alertObj.getAlertID() + "&&" + appConfigBodyEntryValue.substring(1));
                        if (incedent_key != null) {
                          appConfigBodyEntryValue = incedent_key;
                        }
                      } else {
                        appConfigBodyEntryValue = CavExtensionsUtility.getReplacement(appConfigBodyEntryValue, alertObj);
                      }
                      // Pairs are joined with '&' in template order and are not URL-encoded.
                      if (tokenBodyBuilder == null) {
                        tokenBodyBuilder = new StringBuilder().append(appConfigBodyEntryKey).append("=")
                            .append(appConfigBodyEntryValue);
                      } else {
                        tokenBodyBuilder = tokenBodyBuilder.append("&").append(appConfigBodyEntryKey).append("=")
                            .append(appConfigBodyEntryValue);
                      }
                    }

                    reqBody = tokenBodyBuilder.toString();
                  } else {
                    // Any other media type turns the template into a map under the same
                    // placeholder rules and serialises it with Gson.
                    Map<String, Object> defaultJsonMsgFormat = toMap(requestUrl, reqParamDTO, config,
                        appConfigEntryValue, alertObj, extReqConfig);

                    reqBody = new GsonBuilder().create().toJson(defaultJsonMsgFormat);
                  }
                }

                if (isBodyDataPresent) {
                  if (extReqConfig.getMsgContentType() == 3) {
                    reqBody = extReqConfig.getDefaultTextMsgFormat();
                  }
                  RequestBody body = RequestBody.create(mediaType, reqBody);

                  // PUT is used only when a stored value went into the URL and the body asks for
                  // an update; otherwise the request is a POST.
                  if (isRequiredForUpdate && reqTypeForUpdate == 1)
                    request.put(body);
                  else
                    request.post(body);
                }
              }
              // for custom format of message
              else if (appConfigEntryKey.equals("custom_msg_format") && appConfigEntryValue != null) {
                // Stores the resolved message templates on the parameter DTO; a non-object value
                // for this key is ignored.
                HashMap<String, String> customMsg = new HashMap<>();
                for (Entry<String, JsonElement> appConfig : appConfigEntryValue.entrySet()) {
                  customMsg.put(appConfig.getKey(),
                      CavExtensionsUtility.getReplacement(appConfig.getValue().getAsString(), alertObj));
                }
                reqParamDTO.setCustomMsgFormat(customMsg);
              }
            }

            // Skipped apps send nothing and add no response.
            if (skipRequest) {
              continue;
            }

            logger.info("Req Url is : {},  Payload is : {}", requestUrl.toString(), reqBody);
            request.url(requestUrl.toString());

            Request requests = request.build();
            // Synchronous call; a non-2xx status does not throw, and the body is read fully into a
            // string.
            Response response = client.newCall(requests).execute();
            String responseBody = response.body().string();
            JsonObject responseBodyObj = null;

            logger.info("Body Resonse Status : {}", response.code());

            // When header_res exists, the saved fields come from response headers instead of the
            // body, and each mapping value names a header. For "location" only the last path
            // segment of the first value is kept, e.g. ".../incident/abc123" stores "abc123". Any
            // other header missing from the response makes get(0) throw, and the catch turns that
            // into an early return.
            if (serverHeaderRes != null) {
              serverRes = serverHeaderRes;
              responseBodyObj = new JsonObject();
              for (Entry<String, JsonElement> serverHeaderResEntry : serverHeaderRes.entrySet()) {
                String h_value = serverHeaderResEntry.getValue().getAsString();
                if (h_value.equalsIgnoreCase("location")) {
                  List<String> headerlocation = response.headers(h_value);
                  if (headerlocation != null && headerlocation.size() > 0) {
                    String[] tmp_Value = headerlocation.get(0).split("/");
                    responseBodyObj.addProperty(h_value, tmp_Value[tmp_Value.length - 1]);
                  }
                } else
                  responseBodyObj.addProperty(h_value, response.headers(h_value).get(0));
              }
            } else if (response.headers("Content-Type").get(0).contains("json")) {
              if (new JsonParser().parse(responseBody).isJsonArray()) {
                responseBodyObj = new JsonObject();
                responseBodyObj.addProperty("data", responseBody);
              } else
                responseBodyObj = new JsonParser().parse(responseBody).getAsJsonObject();
            } else {
              responseBodyObj = new JsonObject();
              responseBodyObj.addProperty("data", responseBody);
            }

            // Only 200, 201 and 202 count as success and save the mapped fields; other codes are
            // still returned with their body but store nothing.
            if (response.code() == 200 || response.code() == 201 || response.code() == 202) {
              cavExtensionResponse.setResponseCode(response.code());
              cavExtensionResponse.setResponse(responseBodyObj);
              if (responseBodyObj != null && serverRes != null) {
                FileProperties.getInstance().appendAlertIdAndIncedentKeyInFile(reqParamDTO, appUsedFor, varUsedFor,
                    alertObj, reqParamDTO.getName(), responseBodyObj, serverRes);
              }
            } else {
              cavExtensionResponse.setResponseCode(response.code());
              cavExtensionResponse.setResponse(responseBodyObj);
            }

            arrCavExtensionResponse.add(cavExtensionResponse);

          } catch (Exception e) {
            // Any exception, from malformed config or from the network, ends the whole method and
            // returns only the responses collected so far; remaining apps and later top-level keys
            // are not processed.
            logger.error("Wrong format is provided in extension configuration and its ST is--{}", e);
            return arrCavExtensionResponse;
          }
        }

        logger.debug("arrCavExtensionResponse is: {}", arrCavExtensionResponse);
      }
    }
    return arrCavExtensionResponse;
  }

  /**
   * Recursively copies a JSON body template into ordered maps and lists. Primitive values are
   * resolved as default-format or severity placeholders, '#' stored values, or alert templates.
   * Unlike the form-encoded path, a '#' value with nothing stored leaves the key out. requestUrl
   * is only passed down.
   */
  public Map<String, Object> toMap(StringBuilder requestUrl, RequestConfigParamDTO reqParamDTO, JsonObject config,
      JsonObject jsonobj, MultiConditionAlert alertObj, RequestConfigDTO extReqConfig) {

    Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();
    for (Entry<String, JsonElement> jsonObjEntry : jsonobj.entrySet()) {
      String key = jsonObjEntry.getKey();

      Object value = null;
      if (jsonObjEntry.getValue() instanceof JsonArray) {
        value = toList(requestUrl, reqParamDTO, config, (JsonArray) jsonObjEntry.getValue(), alertObj, extReqConfig);
      } else if (jsonObjEntry.getValue() instanceof JsonObject) {
        value = toMap(requestUrl, reqParamDTO, config, (JsonObject) jsonObjEntry.getValue(), alertObj, extReqConfig);
      }

      if (value == null) {

        // Checked only for primitives, so an object-valued key with either name is still copied;
        // the skip applies at every nesting depth.
        if (key.equals("mediaType") || key.equals("req_type_for_update"))
          continue;
        if (jsonObjEntry.getValue().getAsString().endsWith("$default_msg_format")) {
          if (extReqConfig.getMsgContentType() == 0) {
            // For content type 0 the map itself is inserted, so it nests as a JSON object rather
            // than a string.
            defaultJsonMsgFormat.put(key, extReqConfig.getDefaultJsonMsgFormat());
          } else {
            defaultJsonMsgFormat.put(key, extReqConfig.getDefaultTextMsgFormat());
          }
        }

        else if (jsonObjEntry.getValue().getAsString().endsWith("$incident_severity")) {
          defaultJsonMsgFormat.put(key, CavExtensionsUtility.getIncidentSeverity(alertObj, key,
              config.get("incident_severity").getAsJsonArray()));
        }

        else if (jsonObjEntry.getValue().getAsString().endsWith("$update_incident_severity")) {
          defaultJsonMsgFormat.put(key, CavExtensionsUtility.getIncidentSeverity(alertObj, key,
              config.get("update_incident_severity").getAsJsonArray()));
        }

        else if (jsonObjEntry.getValue().getAsString().startsWith("#")) {
          String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(),
              alertObj.getAlertID() + "&&" + jsonObjEntry.getValue().getAsString().substring(1));
          if (incedent_key != null) {
            defaultJsonMsgFormat.put(key, incedent_key);
          }
        }

        else {
          defaultJsonMsgFormat.put(key,
              CavExtensionsUtility.getReplacement(jsonObjEntry.getValue().getAsString(), alertObj));
        }
        continue;
      }

      defaultJsonMsgFormat.put(key, value);

    }
    return defaultJsonMsgFormat;
  }

  public List<Object> toList(StringBuilder requestUrl, RequestConfigParamDTO reqParamDTO, JsonObject config,
      JsonArray array, MultiConditionAlert alertObj, RequestConfigDTO extReqConfig) {
    // Elements that are neither arrays nor objects are added as their JsonElement without
    // placeholder resolution, and Gson writes them as plain values.
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.size(); i++) {
      Object value = array.get(i);
      if (value instanceof JsonArray) {
        value = toList(requestUrl, reqParamDTO, config, (JsonArray) value, alertObj, extReqConfig);
      } else if (value instanceof JsonObject) {
        value = toMap(requestUrl, reqParamDTO, config, (JsonObject) value, alertObj, extReqConfig);
      }
      list.add(value);
    }
    return list;
  }

  /**
   * Flattens the alert into the DTO serialised for content type 3. Numeric fields become strings
   * by concatenation with "", and both state and eventState receive the event state.
   */
  private MultiConditionAlertDTO getAlertDataTransferObjectForMulti(MultiConditionAlert alertObj) {
    MultiConditionAlertDTO alertDTOObj = new MultiConditionAlertDTO();
    alertDTOObj.setTrNum(alertObj.getTestRun() + "");
    alertDTOObj.setAlertMessage(alertObj.getAlertMsg());
    alertDTOObj.setAlertSeverity(alertObj.getSeverity() + "");
    alertDTOObj.setThresholdValue(alertObj.getThresholdValue() + "");
    alertDTOObj.setAlertValue(alertObj.getAlertGenValue() + "");
    alertDTOObj.setAlertValueStr(alertObj.getAlertGenValueStr());
    alertDTOObj.setPrevAlertValue(alertObj.getPrevAlertValue() + "");
    alertDTOObj.setPrevSeverity(alertObj.getPreviousSeverity() + "");
    alertDTOObj.setState(alertObj.getEventState() + "");
    alertDTOObj.setStatus(alertObj.getEventStatus() + "");
    alertDTOObj.setAlertId(alertObj.getAlertID() + "");
    alertDTOObj.setRuleName(alertObj.getRuleName());
    alertDTOObj.setTier(alertObj.getTier());
    alertDTOObj.setServer(alertObj.getServer());
    alertDTOObj.setInstance(alertObj.getInstance());
    alertDTOObj.setRuleDesc(alertObj.getRuleDesc());
    alertDTOObj.setAlertTime(alertObj.getAlertTime());
    alertDTOObj.setStartTime(alertObj.getStartTime());
    alertDTOObj.setEndTime(alertObj.getEndTime());
    alertDTOObj.setAlertTimeLong(alertObj.getAlertTimeLong() + "");
    alertDTOObj.setVectorName(alertObj.getVectorName());
    alertDTOObj.setThreshType(alertObj.getThreshType() + "");
    alertDTOObj.setAlertType(alertObj.getAlertType() + "");
    alertDTOObj.setEventType(alertObj.getEventType() + "");
    alertDTOObj.setMinorThreshold(alertObj.getMinorThreshHold() + "");
    alertDTOObj.setMajorThreshold(alertObj.getMajorThreshHold() + "");
    alertDTOObj.setCriticalThreshold(alertObj.getCriticalThreshHold() + "");
    alertDTOObj.setTimeWindow(alertObj.getTimeWindow() + "");
    alertDTOObj.setNumSamples(alertObj.getNumSamples() + "");
    alertDTOObj.setTimeZone(alertObj.getTimeZone());
    alertDTOObj.setTopologyName(alertObj.getTopologyName());
    alertDTOObj.setPolicyName(alertObj.getPolicyName());
    alertDTOObj.setRecommendation(alertObj.getRecommendation());
    alertDTOObj.setConditionList(alertObj.getConditionList());
    alertDTOObj.setRuleExpression(alertObj.getRuleExpression());
    alertDTOObj.setRuleLevel(alertObj.getLevel() + "");
    alertDTOObj.setSeverityLevel(alertObj.getSeverityLevel() + "");
    alertDTOObj.setDerivedExpression(alertObj.getDerivedExpression());
    alertDTOObj.setEventState(alertObj.getEventState() + "");
    alertDTOObj.setSourceProtocol(alertObj.getSourceProtocol());
    alertDTOObj.setSourceIP(alertObj.getSourceIP());
    alertDTOObj.setSourcePort(alertObj.getSourcePort());
    return alertDTOObj;
  }

  /**
   * For each token config, decides from stored timestamps whether a fresh token is needed, builds
   * the request from path_variable, query_param, header and body, and stores a 2xx response
   * through appendAlertInFile using the "res" mapping. Keys are read in JSON order, and "res" must
   * precede "name" because name reads it. Any exception is logged and stops the remaining token
   * configs.
   */
  private void generateAccessToken(JsonElement value, RequestConfigDTO extReqConfig) {
    try {
      JsonArray token_config = value.getAsJsonArray();

      for (int i = 0; i < token_config.size(); i++) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder();

        StringBuilder requestUrl = createRequestURL(extReqConfig);

        String tokenFileName = null;
        String tokenName = null;

        // Lapse, response time and expiry stay 0 until "name" is read; while all are 0 the refresh
        // check below passes, so keys placed before "name" are applied regardless of expiry.
        long totalTimeLapse = 0;

        long responseTime = 0;
        long expiryTime = 0;
        JsonObject tokenRes = null;

        JsonObject tokenConfigJsonObj = token_config.get(i).getAsJsonObject();
        boolean isNeededForReq = false;

        for (Entry<String, JsonElement> tokenConfigEntry : tokenConfigJsonObj.entrySet()) {
          String tokenConfigEntryKey = tokenConfigEntry.getKey();

          if (tokenConfigEntryKey.equals("res")) {
            tokenRes = tokenConfigEntry.getValue().getAsJsonObject();
            continue;
          }

          else if (tokenConfigEntryKey.equals("name")) {
            tokenFileName = tokenConfigEntry.getValue().getAsString();
            String tmpExpiryTime = null;
            String tmpResponseTime = null;

            // tokenExpiredIn and tokenExpiredRespnseTime name properties in the token store;
            // accessTokenName names the field used for non-JSON responses.
            for (Entry<String, JsonElement> tokenResEntry : tokenRes.entrySet()) {
              if (tokenResEntry.getKey().equals("accessTokenName")) {
                tokenName = tokenResEntry.getValue().getAsString();
              } else if (tokenResEntry.getKey().equals("tokenExpiredIn")) {
                tmpExpiryTime = FileProperties.getInstance().getAccessProperty(tokenFileName,
                    tokenResEntry.getValue().getAsString());
              } else if (tokenResEntry.getKey().equals("tokenExpiredRespnseTime")) {
                tmpResponseTime = FileProperties.getInstance().getAccessProperty(tokenFileName,
                    tokenResEntry.getValue().getAsString());
              }
            }

            if (tmpExpiryTime == null) {
              tmpExpiryTime = "0";
            }

            if (tmpResponseTime == null) {
              tmpResponseTime = "0";
            }

            responseTime = Long.parseLong(tmpResponseTime);
            expiryTime = Long.parseLong(tmpExpiryTime);
            // Milliseconds since the stored response time; when no time is stored it is forced to
            // 0.
            totalTimeLapse = System.currentTimeMillis() - responseTime;

            if (responseTime == 0) {
              totalTimeLapse = 0;
            }

            logger.info("ResponseTime:{}, ExpiryTime:{}, totalTimeLapse:{}", new Date(responseTime), expiryTime,
                totalTimeLapse);
          }

          // Refreshes when the lapse exceeds the stored expiry, or when nothing is stored. E.g.
          // stored time 1,000,000, now 1,600,000 and expiry 500,000 give a lapse of 600,000 >
          // 500,000, so a refresh follows. Once set, isNeededForReq stays true for this config.
          if (totalTimeLapse > expiryTime || responseTime == 0 && expiryTime == 0) {
            isNeededForReq = true;

            if (tokenConfigEntryKey.equals("path_variable")) {
              JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();

              for (Entry<String, JsonElement> tokenPathVariableEntry : tokenConfigEntryValue.entrySet()) {
                // Path values are appended literally, without placeholder resolution.
                updateRequestURL(requestUrl, tokenPathVariableEntry.getValue().getAsString());
              }
            }

            if (tokenConfigEntryKey.equals("query_param")) {
              // Query parameters are appended literally; the first uses '?' and the rest '&'.
              boolean addQuery = true;
              JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();

              for (Entry<String, JsonElement> tokenQueryEntry : tokenConfigEntryValue.entrySet()) {
                if (addQuery) {
                  requestUrl.append("?").append(tokenQueryEntry.getKey()).append("=")
                      .append(tokenQueryEntry.getValue().getAsString());
                  addQuery = false;
                } else {
                  requestUrl.append("&").append(tokenQueryEntry.getKey()).append("=")
                      .append(tokenQueryEntry.getValue().getAsString());
                }
              }
            }

            if (tokenConfigEntryKey.equals("header")) {
              JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();

              for (Entry<String, JsonElement> tokenheaderEntry : tokenConfigEntryValue.entrySet()) {
                request.addHeader(tokenheaderEntry.getKey(), tokenheaderEntry.getValue().getAsString());

              }
            }

            if (tokenConfigEntryKey.equals("body")) {
              boolean isBodyDataPresent = false;

              JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();
              StringBuilder tokenBodyBuilder = null;
              String reqBody = "";
              MediaType mediaType = null;
              if (tokenConfigEntryValue.get("mediaType") == null) {
                mediaType = MediaType.parse("application/json; charset=utf-8");
              } else {
                mediaType = MediaType.parse(tokenConfigEntryValue.get("mediaType").getAsString());
              }

              for (Entry<String, JsonElement> tokenbodyEntry : tokenConfigEntryValue.entrySet()) {
                // mediaType is skipped only for form bodies; in JSON mode it is still visited, but
                // mapOfToken leaves it out.
                if (tokenbodyEntry.getKey().equals("mediaType") && mediaType.toString().equals("application/x-www-form-urlencoded"))
                  continue;
                isBodyDataPresent = true;

                if (mediaType.toString().equals("application/x-www-form-urlencoded")) {
                  if (tokenBodyBuilder == null) {
                    // A leading '$' names a property in the token store, and the whole value is
                    // replaced by it, e.g. "$cid" becomes the stored "cid" property.
                    if (tokenbodyEntry.getValue().getAsString().startsWith("$")) {
                      String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
                      tokenBodyBuilder = new StringBuilder().append(tokenbodyEntry.getKey()).append("=")
                          .append(tokenbodyEntry.getValue().getAsString().replace(
                              tokenbodyEntry.getValue().getAsString(),
                              FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
                    } else {
                      tokenBodyBuilder = new StringBuilder().append(tokenbodyEntry.getKey()).append("=")
                          .append(tokenbodyEntry.getValue().getAsString());
                    }
                  } else {
                    if (tokenbodyEntry.getValue().getAsString().startsWith("$")) {
                      String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
                      tokenBodyBuilder = tokenBodyBuilder.append("&").append(tokenbodyEntry.getKey()).append("=")
                          .append(tmpValue.replace(tmpValue,
                              FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
                    } else {
                      tokenBodyBuilder = tokenBodyBuilder.append("&").append(tokenbodyEntry.getKey()).append("=")
                          .append(tokenbodyEntry.getValue().getAsString());
                    }
                  }
                } else {
                  // JSON mode rewrites the value inside the config object itself, so the resolved
                  // value stays in that JsonObject after this call.
                  if (tokenbodyEntry.getValue().getAsString().startsWith("$")) {
                    String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
                    tokenConfigEntryValue.addProperty(tokenbodyEntry.getKey(),
                        tokenbodyEntry.getValue().getAsString().replace(tokenbodyEntry.getValue().getAsString(),
                            FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
                  }

                }
              }

              // Token requests with a body are POSTs; without a body key OkHttp sends a GET.
              if (isBodyDataPresent) {
                if (mediaType.toString().equals("application/x-www-form-urlencoded")) {
                  reqBody = tokenBodyBuilder.toString();
                } else {
                  reqBody = new GsonBuilder().create().toJson(mapOfToken(tokenConfigEntryValue));
                }
                RequestBody body = RequestBody.create(mediaType, reqBody);
                request.post(body);
                logger.info("Token Req Url is : {}", requestUrl.toString());
              }

            }
          }
        }

        // Nothing is sent unless some key passed the refresh check.
        if (isNeededForReq) {
          request.url(requestUrl.toString());

          Request requests = request.build();
          Response responses = client.newCall(requests).execute();
          String responseBody = responses.body().string();

          logger.info("Token Resonse Status : {}", responses.code());

          JsonObject authResponse;
          // Non-JSON responses are stored under the configured accessTokenName field.
          if (responses.headers("Content-Type").get(0).contains("json")) {
            authResponse = new JsonParser().parse(responseBody).getAsJsonObject();
          } else {
            authResponse = new JsonObject();
            authResponse.addProperty(tokenName, responseBody);
          }

          if (authResponse != null) {
            logger.debug("Access Token Res received");
            // Only 2xx responses are saved; others are only logged by status.
            if (responses.code() >= 200 && responses.code() < 300) {
              FileProperties.getInstance().appendAlertInFile(tokenFileName, authResponse, tokenRes);
            }
          }
        }
      }
    } catch (Exception ex) {
      logger.error("unable to get auth_token", ex);
    }

  }

  /**
   * Mirrors toMap for token bodies but resolves no placeholders; key order is kept by
   * LinkedHashMap. Primitive values are written as they are, and mediaType is left out.
   */
  public Map<String, Object> mapOfToken(JsonObject config) {
    Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();
    for (Entry<String, JsonElement> jsonObjEntry : config.entrySet()) {
      String key = jsonObjEntry.getKey();

      Object value = null;
      if (jsonObjEntry.getValue() instanceof JsonArray) {
        value = listOfToken((JsonArray) jsonObjEntry.getValue());
      } else if (jsonObjEntry.getValue() instanceof JsonObject) {
        value = mapOfToken((JsonObject) jsonObjEntry.getValue());
      } else if (key.equals("mediaType")) {
        continue;
      } else {
        value = jsonObjEntry.getValue();
      }
      defaultJsonMsgFormat.put(key, value);

    }
    return defaultJsonMsgFormat;
  }

  public List<Object> listOfToken(JsonArray array) {
    List<Object> list = new ArrayList<Object>();
    for (int i = 0; i < array.size(); i++) {
      // As in toList, primitives are kept as their JsonElement.
      Object value = array.get(i);
      if (value instanceof JsonArray) {
        value = listOfToken((JsonArray) value);
      } else if (value instanceof JsonObject) {
        value = mapOfToken((JsonObject) value);
      }
      list.add(value);
    }
    return list;

  }

  /*
   * To create url request on bases of prorocal,host name host port and api version
   */
  private static StringBuilder createRequestURL(RequestConfigDTO extReqConfig) {
    StringBuilder urlBuilder =
        new StringBuilder().append(extReqConfig.getProtocol()).append("://").append(extReqConfig.getHostName());

    if (extReqConfig.getHostPort() != null && !extReqConfig.getHostPort().equals("")) {
      urlBuilder.append(":").append(extReqConfig.getHostPort());
    }

    if (extReqConfig.getApiVersion() != null && !extReqConfig.getApiVersion().equals("")) {
      urlBuilder.append("/").append(extReqConfig.getApiVersion());
    }

    return urlBuilder;
  }

  /*
   * Appends a path segment to the request url
   */
  private static void updateRequestURL(StringBuilder requestUrl, String urlParam) {
    // The value is appended without URL encoding.
    requestUrl.append("/").append(urlParam);
  }

}
