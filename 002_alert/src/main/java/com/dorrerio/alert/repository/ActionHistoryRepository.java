/*
 * Declares queries on ActionHistory keyed by Long, returning all rows or only those whose tr
 * matches.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.action.dto.ActionHistory;
import com.dorrerio.repository.PSQLRepository;

import java.util.List;

public interface ActionHistoryRepository  extends PSQLRepository<ActionHistory, Long>{
  @Override
  public List<ActionHistory> findAll();
  
  public List<ActionHistory> findAllByTr(int tr);
  
}
