package com.dorrerio.alert.action;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.event.processor.EventProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Thread runnable class to clear REST events on given interval 
 *
 */
@Component
@Scope("prototype")
public class ClearRestEvents implements Runnable {
	private static final Logger log = LogManager.getLogger(ClearRestEvents.class);
	
	private final int defaultSleepTime = 1000; //milli seconds
	
	@Autowired
	ConfigTransactionService ctService;
	@Autowired
	private EventProcessor processEvent;
	
	
	public void run() {
		log.info("Starting ClearRestEvents thread ...");
		long lstClearTS = readLastRESTEventClearTime();//read last REST event cleared time stamp
		
		while (true) {
			Config config = null;
			try {
				config = ctService.getConfig();
			} catch (Exception e) {
				log.error("Unable to get config object from configdb to process clear REST based events. - {}", e);
			}
			
			if(config != null) {
				if (config.isClearRestEventOnInterval()) {
					try {
						long sleepTime = defaultSleepTime;
						if(lstClearTS != 0) {
							long lastClear = System.currentTimeMillis() - lstClearTS;
							if(lastClear < updateSleepTime(config)) {
								sleepTime = updateSleepTime(config) - lastClear;//update sleep time into (updateSleepTime() - last clear time)
							}
						}
						
						Thread.sleep(sleepTime);//sleep for updated sleep time otherwise default sleep time
						clearRestEvents(updateSleepTime(config));
						lstClearTS = System.currentTimeMillis();//store current time stamp into lstClearTS to used as last clear time stamp
						WriteLastRESTEventClearTime(lstClearTS);//write last clear time into file
	
					} catch (InterruptedException e) {
						log.error("Exception while sleeping ClearRESTEventThread for given time interval - {}", e);
						Thread.currentThread().interrupt();
						break;//break the while
					}
				} else {
					break;//break the while
				}
			}
		}
	}
	
	private long readLastRESTEventClearTime() {
		String filePath = CommonUtility.getWorkPath() + "/AlertManager/" +  ".resteventscleared";
		List<String> list = new ArrayList<>();
		try(BufferedReader in = Files.newBufferedReader(Paths.get(filePath))){
			list = in.lines().collect(Collectors.toList());
		}catch(IOException e) {
			log.warn("filePath doesnot exists. - {}", filePath);
		}
		
		String ts = "0";
		if(list.size() > 0) {
			ts = list.get(0);
		}
		
		return Long.parseLong(ts);		
	}
	
	private void WriteLastRESTEventClearTime(long ts) {
		String filePath = CommonUtility.getWorkPath() + "/AlertManager/" +  ".resteventscleared";
		try(BufferedWriter out = Files.newBufferedWriter(Paths.get(filePath))){
			out.write(ts + "");
		}catch(IOException e) {
			log.warn("unable to write last cleared ts into - {}", filePath);
		}
		
	}
	
	/**
	 * Updates the REST events using the given clear interval
	 * 
	 * @param clearTime - sleep time as milli seconds to find out time stamp
	 */
	public void clearRestEvents(long clearTime) {
		
		processEvent.updateRESTEvents(-2, (short)2, clearTime);
	}
	
	public long updateSleepTime(Config config) {
		return config.getClearRestEventInterval() *60 * 1000; // convert minute into milisecond
	}
	
}
