package com.dorrerio.tsdb.dto.metadata;

import java.util.List;

/** One group of a metadata reply: its title and the matched graphs. */
public class GroupMetaDataCtx {

  private String title;
  private List<SubjectMeasureCtx> mdata;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public List<SubjectMeasureCtx> getMdata() {
    return mdata;
  }

  public void setMdata(List<SubjectMeasureCtx> mdata) {
    this.mdata = mdata;
  }

  @Override
  public String toString() {
    return "GroupMetaDataCtx [title=" + title + ", mdata=" + mdata + "]";
  }
}
