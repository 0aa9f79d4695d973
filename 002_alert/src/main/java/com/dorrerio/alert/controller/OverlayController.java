/*
 * Exposes a single POST endpoint, /alert/overlay/data. It accepts an OverlayRequest body, logs it,
 * and returns whatever the overlay service builds for that filter. Exceptions from the service
 * reach the caller unchanged.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.overlay.dto.OverlayRequest;
import com.dorrerio.alert.overlay.dto.OverlayResponse;
import com.dorrerio.alert.overlay.service.OverlayServiceImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/overlay")
public class OverlayController {
	
	private static final Logger log = LogManager.getLogger(OverlayController.class);

	
	@Autowired
	OverlayServiceImpl overlayService;
	
	/**
	 * Spring binds the JSON request body to OverlayRequest.
	 */
	@PostMapping("/data")
    private OverlayResponse getRule(@RequestBody OverlayRequest req) throws AlertException { //method to get overlay data based on filter
		try {
			// The request is logged through its own toString, not serialized to JSON as the rule
			// endpoints do.
			log.info("Overlay Request payload - {}", req);
			return overlayService.getOverlayDataBasedOnFilter(req);
		} catch (Exception e) {
			throw e;
		}
	}

	
}
