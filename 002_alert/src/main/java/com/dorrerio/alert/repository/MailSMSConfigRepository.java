/*
 * Repository for MailSMSConfig keyed by String, adding no methods of its own.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.mail.config.dto.MailSMSConfig;
import com.dorrerio.repository.Repository;

public interface MailSMSConfigRepository extends Repository<MailSMSConfig, String> {

}
