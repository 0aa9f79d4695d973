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
   * The explicit query replaces the one the name would derive, to the same effect: rules whose
   * attributes.actions hold a name that contains aName, taken literally, with case ignored.
   */
  @Query("{ 'attributes.actions.name' : { $regex: ?#{T(java.util.regex.Pattern).quote([0])}, $options: 'i' } }")
  public List<Rule> findByAttributesActions_nameContainingIgnoreCase(String aName);
}
