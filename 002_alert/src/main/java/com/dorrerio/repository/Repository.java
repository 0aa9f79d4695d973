package com.dorrerio.repository;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Base of the repositories over MongoDB documents (rules, actions, configuration, mail/SMS
 * configuration, maintenance). Spring Data builds a bean only for its concrete sub-interfaces.
 */
@NoRepositoryBean
public interface Repository<T, ID> extends MongoRepository<T, ID>
{
}
