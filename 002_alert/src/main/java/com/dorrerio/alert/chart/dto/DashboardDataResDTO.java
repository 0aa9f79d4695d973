/*
 * Holds one dashboard data result for JSON transfer: a time-series ResponseData group, a Status
 * and a transaction name. All three fields start null, and plain getters and setters give Jackson
 * access to them.
 */
package com.dorrerio.alert.chart.dto;

import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.data.ResponseData;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This Jackson 1 annotation skips JSON properties that have no matching field instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardDataResDTO {
    private ResponseData grpData = null; 
    private Status status = null; 
    private String txName=null;
    public ResponseData getGrpData() {
        return grpData;
    }
    public void setGrpData(ResponseData grpData) {
        this.grpData = grpData;
    }
    public Status getStatus() {
        return status;
    }
    public void setStatus(Status status) {
        this.status = status;
    }
    public String getTxName() {
        return txName;
    }
    public void setTxName(String txName) {
        this.txName = txName;
    }

    /**
     * Prints all three fields through each field's own toString; null fields appear as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DashboardDataResDTO [grpData=");
        builder.append(grpData);
        builder.append(", status=");
        builder.append(status);
        builder.append(", txName=");
        builder.append(txName);
        builder.append("]");
        return builder.toString();
    }
}
