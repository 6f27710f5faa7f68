/*
 * Picks the certificate authority with the highest caId through a single JPQL query.
 */
package com.ai.bss.log.server;

import com.ai.bss.log.entity.CaEntity;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaServer {

    @Autowired
    EntityManager entityManager;

    /**
     * The newest certificate authority, or null when none is stored.
     */
    public CaEntity findCa() {
        // Sorting by caId descending and keeping one row makes the largest id the result;
        // getResultList turns an empty table into an empty list rather than an exception.
        List<CaEntity> cas = entityManager.createQuery("from CaEntity order by caId desc", CaEntity.class).setMaxResults(1).getResultList();
        return cas.isEmpty() ? null : cas.get(0);
    }
}
