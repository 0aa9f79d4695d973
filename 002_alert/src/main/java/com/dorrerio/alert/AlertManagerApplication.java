/*
 * Starts the alert manager as a Spring Boot application with caching enabled, and registers its
 * event, rule, action, config, overlay, mail and history services as beans. Most of these beans
 * are built here with new instead of by component scanning, so Spring still injects their
 * dependencies and manages their lifecycle.
 */
package com.dorrerio.alert;

import com.dorrerio.alert.action.service.ActionHistoryTransactionService;
import com.dorrerio.alert.action.service.ActionServiceImpl;
import com.dorrerio.alert.action.service.ActionTransactionService;
import com.dorrerio.alert.config.service.ConfigServiceImpl;
import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.event.manager.EventManager;
import com.dorrerio.alert.event.processor.EventClearProcessor;
import com.dorrerio.alert.event.service.ActiveEventsServiceImpl;
import com.dorrerio.alert.event.service.EventTransactionService;
import com.dorrerio.alert.event.service.HistoryEventServiceImpl;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.event.service.LastActiveEventIdTransactionService;
import com.dorrerio.alert.init.EventListenerFromAlertEngine;
import com.dorrerio.alert.mail.config.service.MailSMSConfigServiceImpl;
import com.dorrerio.alert.overlay.service.OverlayServiceImpl;
import com.dorrerio.alert.rule.service.RuleServiceImpl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

@SpringBootApplication
@EnableCaching

public class AlertManagerApplication {

	
	/**
	 * Spring calls the listener's init method once the bean has been built and its dependencies
	 * injected, so startup work runs when the context loads rather than in the constructor.
	 */
	@Bean(initMethod = "init") 
	public EventListenerFromAlertEngine initMethodExampleBean(){

		return new EventListenerFromAlertEngine();
	}

	/**
	 * Prototype scope makes every getBean call return a fresh EventClearProcessor, so concurrent
	 * clear requests never share one instance.
	 */
	@Bean
	@Scope("prototype") // one per force clear request, see CommonThreadUtility.startForceClearThread
	public EventClearProcessor eventClearProcessor(){
		return new EventClearProcessor();
	}

	@Bean
	public OverlayServiceImpl getOverlayServiceImpl()
	{
		return new OverlayServiceImpl();
	}
	
	@Bean
	public RuleServiceImpl getRuleService()
	{
		return new RuleServiceImpl();
	}
	
	@Bean
	public ActiveEventsServiceImpl getEventService() {
		return new ActiveEventsServiceImpl();
	}
	
	@Bean
	public EventTransactionService getEventTransactionService() {
		return new EventTransactionService();
	}
	@Bean
	public ActionServiceImpl getActionServiceImpl() {
		return new ActionServiceImpl();
	}
	
	@Bean
	public ActionTransactionService getActionTransactionService() {
		return new ActionTransactionService();
	}

	@Bean
	public ConfigServiceImpl getConfigServiceImpl() {
		return new ConfigServiceImpl();
	}

	@Bean
	public ConfigTransactionService getConfigTransactionService() {
		return new ConfigTransactionService();
	}
	
	@Bean
	public MailSMSConfigServiceImpl getMailSMSConfigServiceImpl() {
		return new MailSMSConfigServiceImpl();
	}

	@Bean
	public EventManager getEventManager() {
		return new EventManager();
	}
	
	@Bean
	public NonBusinessHourMonitor getNonBusinessHourMonitor() {
		return new NonBusinessHourMonitor();
	}
	
	@Bean
	public HistoryEventServiceImpl getHistoryEventServiceImpl() {
		return new HistoryEventServiceImpl();
	}
	
	@Bean
	public HistoryEventTransactionService getHistoryEventTransactionService() {
		return new HistoryEventTransactionService();
	}
	
	@Bean
	public ActionHistoryTransactionService getActionHistoryTransactionService() {
		return new ActionHistoryTransactionService();
	}
	
	@Bean
	public LastActiveEventIdTransactionService getLastActiveEventIdTransactionService() {
		return new LastActiveEventIdTransactionService();
	}

	public static void main(String[] args) {
		// Boots the Spring context from this class, which triggers component scanning, the bean
		// methods above and the listener's init method.
		SpringApplication.run(AlertManagerApplication.class, args);
	}
}
