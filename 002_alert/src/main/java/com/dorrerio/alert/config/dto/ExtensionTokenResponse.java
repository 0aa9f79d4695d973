/*
 * Jackson-bound description of token settings: four strings that name or describe token values,
 * and two int expiry settings. Unknown JSON keys are ignored. Any key left out of the JSON keeps
 * Java's default, which is null for the strings and 0 for the ints.
 */
package com.dorrerio.alert.config.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtensionTokenResponse {
  
  private String accessTokenName;
  private String tokenExpiryName;
  private String tokenExpiredIn;
  private String tokenExpiredRespnseTime;
  /**
   * tokenExpiryUnit and tokenExpiryTime are plain ints with no range check. A missing value reads
   * as 0 and cannot be told apart from an explicit 0.
   */
  private int tokenExpiryUnit;
  private int tokenExpiryTime;
  
  public String getAccessTokenName() {
    return accessTokenName;
  }
  public void setAccessTokenName(String accessTokenName) {
    this.accessTokenName = accessTokenName;
  }
  public String getTokenExpiryName() {
    return tokenExpiryName;
  }
  public void setTokenExpiryName(String tokenExpiryName) {
    this.tokenExpiryName = tokenExpiryName;
  }
  public String getTokenExpiredIn() {
    return tokenExpiredIn;
  }
  public void setTokenExpiredIn(String tokenExpiredIn) {
    this.tokenExpiredIn = tokenExpiredIn;
  }
  /**
   * The getter and setter keep the spelling Respnse. Jackson derives the JSON property name from
   * these accessors, so renaming them changes which JSON key fills the field.
   */
  public String getTokenExpiredRespnseTime() {
    return tokenExpiredRespnseTime;
  }
  public void setTokenExpiredRespnseTime(String tokenExpiredRespnseTime) {
    this.tokenExpiredRespnseTime = tokenExpiredRespnseTime;
  }
  public int getTokenExpiryUnit() {
    return tokenExpiryUnit;
  }
  public void setTokenExpiryUnit(int tokenExpiryUnit) {
    this.tokenExpiryUnit = tokenExpiryUnit;
  }
  public int getTokenExpiryTime() {
    return tokenExpiryTime;
  }
  public void setTokenExpiryTime(int tokenExpiryTime) {
    this.tokenExpiryTime = tokenExpiryTime;
  }
  
  /**
   * Lists all six fields in declaration order and prints null for any unset string.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ExtensionTokenResponse [accessTokenName=");
    builder.append(accessTokenName);
    builder.append(", tokenExpiryName=");
    builder.append(tokenExpiryName);
    builder.append(", tokenExpiredIn=");
    builder.append(tokenExpiredIn);
    builder.append(", tokenExpiredRespnseTime=");
    builder.append(tokenExpiredRespnseTime);
    builder.append(", tokenExpiryUnit=");
    builder.append(tokenExpiryUnit);
    builder.append(", tokenExpiryTime=");
    builder.append(tokenExpiryTime);
    builder.append("]");
    return builder.toString();
  }
  
  
  
}
