/*
 * Plain mutable holder for the fields of a message header: a size, an opcode, a version, flag
 * bits, a correlation id, a count of off line SR files, a Tx name offset and a reserved word. It
 * does no encoding or decoding itself. The byte widths noted beside some fields match the Java
 * types used: short is 2 bytes, byte is 1, long is 8 and int is 4. Values go in through the full
 * constructor or the setters and come back out through the getters, and toString prints every
 * field on one line.
 */
package com.dorrerio.alert.common.bufferresponse;

public class MessageHeader {

  //msg length
  private int messageSize = 0;
  //opcode
  private short opcode = 0;//2B
  //Version number 
  private byte version = 0; //1B 
  //Flag
  private byte flags =0; //1B
  //Corelation id
  private long corelationId = 0; //8B
  
  //contain number of off line SR files
  private short offLineFileCount = 0;
  
  //offset for Tx name
  private int txNameOffset = 0;
  //reserved
  private int reserved = 0; //4B

  /**
   * Leaves every field at 0, so callers fill the header in through the setters.
   */
  public MessageHeader(){
    
  }

  /**
   * Parameter order differs from field order: reserved comes before txNameOffset here. A call
   * ending (…, 0, 16) therefore sets reserved to 0 and txNameOffset to 16. No value is range
   * checked.
   */
  public MessageHeader(int messageSize, short opCode, byte version, byte flags, long corelationId,
                       short offLineFileCount,int reserved, int txNameOffset) {
    this.messageSize = messageSize;
    this.opcode = opCode;
    this.version = version;
    this.flags = flags;
    this.corelationId = corelationId;
    this.offLineFileCount = offLineFileCount;
    this.reserved = reserved;
    this.txNameOffset = txNameOffset;
  }

  public int getMessageSize() {
    return messageSize;
  }

  public void setMessageSize(int messageSize) {
    this.messageSize = messageSize;
  }

  public short getOpcode() {
    return opcode;
  }

  public void setOpcode(short opcode) {
    this.opcode = opcode;
  }

  public byte getVersion() {
    return version;
  }

  public void setVersion(byte version) {
    this.version = version;
  }

  public int getReserved() {
    return reserved;
  }

  public void setReserved(int reserved) {
    this.reserved = reserved;
  }

  /**
   * flags is a signed byte, so a bit pattern with the top bit set reads back negative; for example
   * (byte) 0x80 is -128.
   */
  public byte getFlags() {
    return flags;
  }

  public void setFlags(byte flags) {
    this.flags = flags;
  }

  public long getCorelationId() {
    return corelationId;
  }

  public void setCorelationId(long corelationId) {
    this.corelationId = corelationId;
  }

  public short getOffLineFileCount() {
    return offLineFileCount;
  }

  public void setOffLineFileCount(short offLineFileCount) {
    this.offLineFileCount = offLineFileCount;
  }

  public int getTxNameOffset() {
    return txNameOffset;
  }

  public void setTxNameOffset(int txNameOffset) {
    this.txNameOffset = txNameOffset;
  }
  
  

  /**
   * Prints the fields in declaration order, with txNameOffset before reserved; this matches
   * neither the constructor's parameter order for those two values.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MessageHeader [messageSize=");
    builder.append(messageSize);
    builder.append(", opcode=");
    builder.append(opcode);
    builder.append(", version=");
    builder.append(version);
    builder.append(", flags=");
    builder.append(flags);
    builder.append(", corelationId=");
    builder.append(corelationId);
    builder.append(", offLineFileCount=");
    builder.append(offLineFileCount);
    builder.append(", txNameOffset=");
    builder.append(txNameOffset);
    builder.append(", reserved=");
    builder.append(reserved);
    builder.append("]");
    return builder.toString();
  }

  
}
