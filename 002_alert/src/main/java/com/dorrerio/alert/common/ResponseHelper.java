package com.dorrerio.alert.common;

import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.exception.AlertException;

import org.apache.mina.common.ByteBuffer;

/**
 * This interface used for create a Dto and set the response value in different variable of input dto. 
 * */
public interface ResponseHelper { 
  /**
   * Builds the response for inputObj from the bytes in byteBuffer. Failures surface as
   * AlertException.
   */
  public <T> CompleteResponse createResponseDTO(T inputObj, ByteBuffer byteBuffer) throws AlertException;
}
