package com.dorrerio.alert.repository;

import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.rule.dto.FilteredRule;
import com.dorrerio.repository.Repository;

import java.util.List;

import org.springframework.data.mongodb.repository.Query;

public interface ActionRepoitory extends Repository<Action, Integer> {

  /**
   * The fields projection keeps only name (plus _id), so other FilteredRule fields come back
   * unset.
   */
  @Query(value = "{}", fields = "{ 'name': 1 }")
  public List<FilteredRule> getActionNameList();
  
  public void deleteById(int id);
  
  public Action findByName(String name);
}
