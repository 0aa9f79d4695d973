/*
 * Carries the topology API's server list answer. Status starts false and data starts as an empty
 * list, so an answer that was never filled reads as failed with no servers.
 */
package com.dorrerio.common.dto;

import com.dorrerio.topology.bean.ServerDTO;
import java.util.ArrayList;
import java.util.Collection;

/** Answer of the topology API's server list. */
public class TopologyServerResponseDTO {

  private boolean status = false;
  private Collection<ServerDTO> data = new ArrayList<>();

  public boolean isStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public Collection<ServerDTO> getData() {
    return data;
  }

  public void setData(Collection<ServerDTO> data) {
    this.data = data;
  }
}
