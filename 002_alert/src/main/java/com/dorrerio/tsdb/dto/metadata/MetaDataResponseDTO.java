/*
 * Receives a metadata reply: status holds the code and message through the tsdb Status subclass,
 * and grpMetaData holds the groups with their titles and matched graphs. Both stay null until set.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.Status;

import java.util.List;

/** Metadata reply: the status and one group per matched graph. */
public class MetaDataResponseDTO {

  private Status status;
  private List<GroupMetaDataCtx> grpMetaData;

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public List<GroupMetaDataCtx> getGrpMetaData() {
    return grpMetaData;
  }

  public void setGrpMetaData(List<GroupMetaDataCtx> grpMetaData) {
    this.grpMetaData = grpMetaData;
  }

  @Override
  public String toString() {
    return "MetaDataResponseDTO [status=" + status + ", grpMetaData=" + grpMetaData + "]";
  }
}
