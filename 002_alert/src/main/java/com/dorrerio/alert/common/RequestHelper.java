package com.dorrerio.alert.common;

import com.dorrerio.alert.exception.AlertException;

import org.apache.mina.common.ByteBuffer;

/**
 * This interface is used for creating a byte buffer; implementing classes override {@link #createByteBuffer()},
 * which returns the filled byte buffer.
 * 
 */
public interface RequestHelper {
  /**
   * creates and returns a filled byte buffer
   * 
   * @return the filled byte buffer
   * @throws AlertException
   */
	
  public ByteBuffer createByteBuffer() throws AlertException;
}
