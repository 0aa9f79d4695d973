/*
 * Prototype-scoped action that sends a short alert text by e-mail to SMS gateway addresses or
 * plain mailboxes. call runs actionStarted, which logs history, loads the mail/SMS configuration
 * from ctService and, if both the configuration and events exist, calls send; actionCompleted then
 * logs completion. send builds SMTP properties and a session from that configuration, resolves
 * receivers through getSMSMailIds and uses createTextOfSMS as the HTML body. Mail errors are
 * logged, not thrown, so completion is logged even when sending fails.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.mail.config.dto.MailSMSConfig;
import com.dorrerio.alert.mail.config.service.MailSMSConfigTransactionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SMSSender implements ActionProvider {

  private static final Logger log = LogManager.getLogger(SMSSender.class);
  
  @Autowired
  MailSMSConfigTransactionService ctService;

  private List<ActiveEvent> events;
  private ActionType action;
  private String actionName;
  /**
   * Loaded on each actionStarted; send and getSMSMailIds dereference it, so it must be non-null
   * before they run.
   */
  private MailSMSConfig mailSmsConfig;

  @Override
  public String call() throws Exception {
    log.debug("going to send SMS for - {}", events);
    // The sending itself happens inside actionStarted, so call never invokes send directly.
    actionStarted();
    actionCompleted();
    return null;
  }

  private void send() {
    try {

      Properties props = new Properties();

      props.setProperty("mail.smtp.host", mailSmsConfig.getHost());
      // The same configured port serves as both the socket factory port and the SMTP port.
      props.put("mail.smtp.socketFactory.port", mailSmsConfig.getPort());
      props.put("mail.smtp.auth", "true");
      props.put("mail.smtp.port", mailSmsConfig.getPort());

      // security protocol user pass, ssl, tls, tls if available, etc.
      if (mailSmsConfig.isSecAuth()) {
        if ("SSL".equals(mailSmsConfig.getSecConn())) {
          props.put("mail.smtp.ssl.enable", "true");
        } else if ("TLS, if Available".equals(mailSmsConfig.getSecConn())) {
          props.put("mail.smtp.starttls.enable", "true");
        } else if ("TLS".equals(mailSmsConfig.getSecConn())) {
          props.put("mail.smtp.starttls.required", "true");
        }
      }

      Session session = Session.getInstance(props, new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          // The session's credentials are the configured user and the stored password passed
          // through CommonUtility.decodedPassPhase.
          return new PasswordAuthentication(mailSmsConfig.getUser(), CommonUtility.decodedPassPhase(mailSmsConfig.getPwd()));
        }
      });

      MimeMessage message = new MimeMessage(session);

      message.setFrom(new InternetAddress(mailSmsConfig.getUser()));

      // The receiver string from the action's SMS settings must be non-null, since getSMSMailIds
      // splits it.
      message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(getSMSMailIds(action.getSms().getReceiver())));

      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setContent(createTextOfSMS(), "text/html");

      MimeMultipart multiPart = new MimeMultipart("related");

      multiPart.addBodyPart(bodyPart);

      message.setContent(multiPart);

      // With authReq, the code connects explicitly with host, port and credentials, and the
      // finally block closes the transport even if sending fails; otherwise Transport.send relies
      // on the session properties and authenticator.
      if (mailSmsConfig.isAuthReq()) {
        log.info("Going to create transport object and send mail.");
        Transport transport = session.getTransport("smtp");
        try {
          transport.connect(mailSmsConfig.getHost(), mailSmsConfig.getPort(), mailSmsConfig.getUser(), CommonUtility.decodedPassPhase(mailSmsConfig.getPwd()));
          message.saveChanges();
          transport.sendMessage(message, message.getAllRecipients());
        } finally {
          transport.close();
        }
      } else {
        Transport.send(message);
      }

      log.debug("SMS sent successfully");
    } catch (AddressException e) {
      log.error("Error during send mail. e: {}", e);
    } catch (MessagingException e) {
      log.error("Error during send mail. e: {}", e);
    }
  }

  /**
   * Create Message text for SMS
   * 
   */
  private String createTextOfSMS() {
    String vectorInfo = "";
    if (events == null || events.size() == 0) {
      log.trace("arrActiveAlerts may be comming null or its size is 0");
      return null;
    }

    ActiveEvent ae = CommonUtility.getHighestSeverityAlerts(events);

    // Severity 1 maps to Minor, 2 to Major, 3 to Critical, 4 to Info, and any other value to
    // Normal.
    String highestSeverity = (ae.getSeverity() == 1) ? "Minor" : (ae.getSeverity() == 2) ? "Major"
        : (ae.getSeverity() == 3) ? "Critical" : (ae.getSeverity() == 4) ? "Info" : "Normal";

    vectorInfo = ae.getTagInfo();

    String smsText = "\nMsg: " + highestSeverity + "\nAlert_Value: " + ae.getCurrentValue() + "\n" + vectorInfo + "-" + ae.getMsg();
    StringBuilder smsTextToSend = new StringBuilder();

    // Keeps at most 160 characters: at j == 159 the 160th character has been appended and the loop
    // stops, so a 200-character text is cut to 160.
    for (int j = 0; j < smsText.length(); j++) {
      smsTextToSend.append(smsText.toCharArray()[j]);
      if (j == 159)
        break;
    }

    log.trace("smsTextToSend : {},", smsTextToSend);
    return smsTextToSend.toString();
  }

  private void loadMailSmsConfigAndSendMail() {
    try {
      // On PSQLException, mailSmsConfig keeps its previous value, which is null on a fresh
      // instance, and actionStarted checks for that.
      mailSmsConfig = ctService.getConfig();
    } catch (PSQLException e) {
      log.error("Exception in getting mail sms configuration: {}", e);
    }
  }

  /**
   * Get mail Ids for SMS.
   * 
   * @param smsNumOrMailId
   * @return
   */
  private String getSMSMailIds(String smsNumOrMailId) {
    log.debug("SMS Recievers in action are : {}, SMS carrier from setting: {}", smsNumOrMailId, mailSmsConfig.getSms());

    ArrayList<String> smsCarriers = mailSmsConfig.getSms();
    StringBuffer smsMailIds = new StringBuffer();
    // Entries containing "@" are used as addresses; any other entry is treated as a number and
    // paired with every carrier domain, so "555" with carriers c1 and c2 gives "555@c1,555@c2".
    // Entries are not trimmed, and a number is dropped when the carrier list is empty.
    String[] arrSmsNumOrMailId = smsNumOrMailId.split(",");
    for (int idx = 0; idx < arrSmsNumOrMailId.length; idx++) {
      if (arrSmsNumOrMailId[idx].contains("@")) {
        if (smsMailIds.length() == 0)
          smsMailIds.append(arrSmsNumOrMailId[idx]);
        else
          smsMailIds.append("," + arrSmsNumOrMailId[idx]);
      } else {
        for (int i = 0; i < smsCarriers.size(); i++) {
          if (smsMailIds.length() == 0)
            smsMailIds.append(arrSmsNumOrMailId[idx] + "@" + smsCarriers.get(i));
          else
            smsMailIds.append("," + arrSmsNumOrMailId[idx] + "@" + smsCarriers.get(i));
        }
      }
    }
    return smsMailIds.toString();
  }

  @Override
  public void actionStarted() {
    ActionHistoryLogger.logAction(events, action, "Going to send SMS", actionName, "Success");
    loadMailSmsConfigAndSendMail();

    // Without a configuration or events nothing is sent, but call still goes on to log completion.
    if (mailSmsConfig == null) {
      log.error("***There is no Mail SMS configuration present in the machine, please define mail sms global setting properly to get the mail.....");
      return;
    }

    if (events == null || events.size() == 0) {
      log.error("***There is no event present for the rule unable to send SMS");
      return;
    }

    send();
  }

  @Override
  public void actionCompleted() {
    ActionHistoryLogger.logAction(events, action, "SMS Sending completed", actionName, "Success");
  }

  @Override
  public void setEvent(List<ActiveEvent> e) {
    this.events = e;
  }

  @Override
  public void setConfig(Config config) {

  }

  @Override
  public void setAction(ActionType action) {
    this.action = action;
  }

  @Override
  public void setActionName(String actionName) {
    this.actionName = actionName;
  }
}
