package com.dorrerio.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base of the repositories over PostgreSQL tables (active alerts, history, action history, last
 * active ids). The specification executor serves the filtered and paged history reads.
 */
@NoRepositoryBean
public interface PSQLRepository<T, ID> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T>
{
}
