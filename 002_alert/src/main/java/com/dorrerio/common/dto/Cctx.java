package com.dorrerio.common.dto;

/** Client context sent with each request: user, product type and client key. */
public class Cctx {

  private String u = null;
  private String prodType = null;
  private String cck = null;

  public String getU() {
    return u;
  }

  public void setU(String u) {
    this.u = u;
  }

  public String getProdType() {
    return prodType;
  }

  public void setProdType(String prodType) {
    this.prodType = prodType;
  }

  public String getCck() {
    return cck;
  }

  public void setCck(String cck) {
    this.cck = cck;
  }
}
