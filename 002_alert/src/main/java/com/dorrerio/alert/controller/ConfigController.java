/*
 * Exposes alert configuration under /alert/config. Reads and updates go through the injected
 * ConfigServiceImpl. An extension test posts a map of GenericExtensionConfig entries with string
 * keys to the same service. A GET endpoint returns a schedule map already serialised to a JSON
 * string. Each handler logs its input and rethrows any exception unchanged.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.dto.ConfigResponse;
import com.dorrerio.alert.config.dto.GenericExtensionConfig;
import com.dorrerio.alert.config.service.ConfigServiceImpl;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.schedule.service.impl.CavScheduleServiceImpl;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/config")
public class ConfigController {
  private static final Logger log = LogManager.getLogger(ConfigController.class);

  @Autowired
  private ConfigServiceImpl csImpl;

  @GetMapping(value = "/map")
  private String getScheduleMap(@RequestParam(required = false) String scheduleIds) throws AlertException {
    try {
      log.info("Shedule ids: {}", scheduleIds);
      // A new CavScheduleServiceImpl is created on every call instead of being injected, so it is
      // not a Spring-managed bean. Its result is turned into a JSON String here, and the response
      // is that string rather than an object Spring serialises.
      return CommonUtility.convertTOJSON(new CavScheduleServiceImpl().getScheduleMap(scheduleIds));
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/all")
  private ConfigResponse getConfig(@RequestBody ConfigRequest configReq) throws AlertException {
    try {
      log.info("Config request payload - {}", configReq);
      return this.csImpl.getConfiguration(configReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/update")
  private ConfigResponse updateConfig(@RequestBody ConfigRequest configReq) throws AlertException {
    try {
      log.info("Config request payload - {}", configReq);
      return this.csImpl.updateConfiguration(configReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "/extension/test")
  private ConfigResponse extensionTest(@RequestBody Map<String, GenericExtensionConfig> extension) throws AlertException {
    try {
      log.info("extension test request payload - {}", extension);
      return this.csImpl.extensionTest(extension);
    } catch (Exception e) {
      throw e;
    }
  }
}
