/*
 * Looks up RuleWiseLastActiveEventId rows keyed by Long, either all of them or the one that
 * matches a rule id and active id.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.repository.PSQLRepository;

import java.util.List;

public interface LastActiveEventIdRepository extends PSQLRepository<RuleWiseLastActiveEventId, Long>{

  @Override
  public List<RuleWiseLastActiveEventId> findAll();
  
  public RuleWiseLastActiveEventId findByRuleIdAndActiveId(int ruleId, long activeId);
}
