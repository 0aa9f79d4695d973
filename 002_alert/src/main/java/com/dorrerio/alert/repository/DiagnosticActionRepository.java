/*
 * Repository for ActionHistoryDiagnostic keyed by Long whose findAll returns a List.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.action.dto.ActionHistoryDiagnostic;
import com.dorrerio.repository.PSQLRepository;

import java.util.List;

public interface DiagnosticActionRepository extends PSQLRepository<ActionHistoryDiagnostic, Long>{

  @Override
  public List<ActionHistoryDiagnostic> findAll();
  
}
