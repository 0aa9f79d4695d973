/*
 * Declares data access for Maintenance records: full listing, lookup and deletion by int id, and a
 * name-only list.
 */
package com.dorrerio.alert.repository;

import com.dorrerio.alert.maintenance.dto.Maintenance;
import com.dorrerio.alert.rule.dto.FilteredRule;
import com.dorrerio.repository.Repository;

import java.util.List;
import java.util.Optional;

import org.springframework.data.mongodb.repository.Query;

public interface MaintenanceInfoRepository extends Repository<Maintenance, Long> {

    @Override
    List<Maintenance> findAll();


    Optional<Maintenance> findById(int id);

    void deleteById(int id);

    /**
     * The empty filter matches every document, and the projection keeps only name (MongoDB also
     * returns _id by default), with results mapped into FilteredRule.
     */
    @Query(value = "{}", fields = "{ 'name': 1 }")
    List<FilteredRule> getMaintenanceNameList();
}
