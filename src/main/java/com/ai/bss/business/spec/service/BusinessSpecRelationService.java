/*
 * Finds, through JPA, the relation rows of one message spec; the relSpecId of each row names a
 * related spec.
 */
package com.ai.bss.business.spec.service;

import com.ai.bss.business.spec.model.BusinessSpecRelation;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessSpecRelationService {

    @Autowired
    EntityManager entityManager;

    /**
     * The message specs related to the given one.
     */
    public List<BusinessSpecRelation> findBusinessSpecRelations(Long specId) {
        // No matching row gives an empty list, not null; specId is bound as a named parameter, not
        // joined into the query text.
        return entityManager.createQuery("from BusinessSpecRelation where specId = :specId", BusinessSpecRelation.class)
                .setParameter("specId", specId).getResultList();
    }
}
