package com.dorrerio.alert.repository;

import com.dorrerio.alert.rule.dto.FilteredRule;
import com.dorrerio.alert.rule.dto.Rule;

import java.util.List;
import java.util.Optional;

import org.springframework.data.mongodb.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RuleInfoRepository extends com.dorrerio.repository.Repository<Rule, Integer> {
  
  @Override
  public List<Rule> findAll();
  
  /**
   * Fetches the rules with only a limited set of fields.
   */
  @Query(value = "{}", fields = "{ 'name': 1 }")
  public List<FilteredRule> getRuleNameList();
  
  public Optional<Rule> findById(int ruleId);
  
  public List<Rule> findByVenderRule(boolean venderRule);
  
  public void deleteById(int ruleId);
  
  /**
   * The explicit query replaces the one the name would derive. It matches rules whose
   * attributes.actions contain a name exactly equal to aName, with case counted.
   */
  @Query("{ 'attributes.actions.name' : ?0 }")
  public List<Rule> findByAttributesActions_nameContainingIgnoreCase(String aName);
}
