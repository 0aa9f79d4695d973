package com.dorrerio.alert.extension.interfaces;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;

/**
 * Interface which used for alert extension
 *
 */
public interface AlertExtensionInterface {

  /**
   * To process the single sub condition alert
   */
  public Object process(Alert alert);
  
  /**
   * To process the multiple sub conditions alert
   */
  public Object processMultiCondition(MultiConditionAlert alert);
}
