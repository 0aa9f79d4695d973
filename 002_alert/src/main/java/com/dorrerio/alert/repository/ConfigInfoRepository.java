/*
 * Repository for Config keyed by String, adding no methods of its own.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.repository.Repository;

public interface ConfigInfoRepository extends Repository<Config, String> {

}
