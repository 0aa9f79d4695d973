/*
 * Declares queries on ActiveEvent keyed by Long. Spring Data derives most of them from their
 * method names, while explicit queries filter by an st range or take the newest ten rows by et.
 * Delete and count methods work either by tr or by an active id and rule id pair.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.repository.PSQLRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EventInfoRepository extends PSQLRepository<ActiveEvent, Long>{

  @Override
  public List<ActiveEvent> findAll();
  
  public List<ActiveEvent> findAllByOrderByEtDesc();
  
  public List<ActiveEvent> findAllByTrOrderByEtDesc(int tr);
  
  public List<ActiveEvent> findBySeverity(byte severity);
  
  public List<ActiveEvent> findBySeverityOrderByEtDesc(byte severity);

  public ActiveEvent findById(long id);
  
  public List<ActiveEvent> findByActiveIdAndRuleIdOrderByEtDesc(long activeId, int ruleId);
  
  public List<ActiveEvent> findAllByRuleId(int ruleId);
  
  public void deleteByActiveIdAndRuleId(long id, int ruleId);
  
  public void deleteAllByTr(int tr);
  
  /**
   * Both bounds are inclusive and only st is compared, so the et parameter bounds the start time,
   * not an end time.
   */
  @Query("SELECT ae FROM ActiveEvent ae WHERE ae.st >= :st and ae.st <= :et")
  public List<ActiveEvent> findByStartTimeEndTime(@Param("st")long st, @Param("et")long et);
  
  @Query("SELECT ae FROM ActiveEvent ae WHERE ae.tr = :tr and ae.st >= :st and ae.st <= :et")
  public List<ActiveEvent> findByTrStartTimeEndTime(@Param("tr")int tr, @Param("st")long st, @Param("et")long et);
  
  /**
   * A native query on active_alert that skips rows with a negative rule_id or severity 4 and
   * returns at most 10, newest et first.
   */
  @Query(nativeQuery = true, value = "SELECT * FROM active_alert ae WHERE ae.rule_id >= 0 and ae.severity != 4 order by ae.et desc limit 10")
  public List<ActiveEvent> findTop10Events();
  
  /**
   * Unlike findTop10Events, this filters by tr and a non-empty tag_info instead of by rule_id.
   */
  @Query(nativeQuery = true, value = "SELECT * FROM active_alert ae WHERE ae.tr = :tr and ae.tag_info != '' and ae.severity != 4 order by ae.et desc limit 10")
  public List<ActiveEvent> findByTrTop10Events(int tr);

  public long countByTr(int tr);
  
  public List<ActiveEvent> findByTrAndSeverityOrderByEtDesc(int tr, byte severity);
}
