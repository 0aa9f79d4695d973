package com.dorrerio.alert.repository;

import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.repository.PSQLRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EventHistoryRepository extends PSQLRepository<EventHistory, Long>{

  @Override
  public List<EventHistory> findAll();
  
  /**
   * Derived query ordered by et, newest first.
   */
  public List<EventHistory> findAllByOrderByEtDesc();
  
  public List<EventHistory> findAllByTrOrderByEtDesc(int tr);

  public List<EventHistory> findBySeverity(byte severity);
  
  public List<EventHistory> findByTrAndSeverity(int tr,byte severity);
  
  /**
   * reason is compared with >=, so higher reasons match too. active id, rule id and st must match
   * exactly.
   */
  @Query(nativeQuery = true, 
      value = "SELECT * from history_alert ha WHERE ha.active_id = :active_id AND ha.rule_id = :rule_id AND ha.reason >= :reason AND ha.st = :st")
  public List<EventHistory> findByActiveIdAndRuleIdAndReasonAndSt(@Param("active_id") long activeId, @Param("rule_id") int ruleId, @Param("reason") byte reason, @Param("st") long st);
  
  /**
   * Picks the latest sequence_id up to the given one where reason is 1 and prev_severity is 0 for
   * the given tr, rule and active id, that is the start of the alert that row belongs to; -1 when
   * there is none.
   */
  @Query(nativeQuery = true, 
  value = "SELECT COALESCE(MAX(ha.sequence_id), -1) from history_alert ha WHERE ha.active_id = :active_id AND ha.reason = 1 AND ha.prev_severity = 0 AND ha.rule_id = :rule_id AND ha.tr = :tr AND ha.sequence_id <= :sequence_id")
  public long findStartedAlertSeqId(@Param("active_id") long activeId, @Param("rule_id") int ruleId, @Param("tr") int tr, @Param("sequence_id") long sequenceId);
  
  @Query(nativeQuery = true, 
      value = "SELECT * from history_alert ha WHERE ha.tr = :tr AND ha.active_id = :active_id AND ha.rule_id = :rule_id AND ha.et = :et")
  public List<EventHistory> findByTrAndEtAndActiveIdAndRuleId(@Param("tr") int tr, @Param("et") long et, @Param("active_id") long activeId, @Param("rule_id") int ruleId);
}
