package com.dorrerio.tsdb.dto.common;

/** Status of a TSDB or dashboard reply; the same fields as the product's common status. */
public class Status extends com.dorrerio.common.dto.Status {

  public Status() {
  }

  public Status(int code, String msg) {
    super(code, msg);
  }
}
