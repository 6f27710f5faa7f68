/*
 * Looks up message specs through the injected EntityManager, without a repository.
 */
package com.ai.bss.terminal.message.spec.service;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The message specs of products; each method gives null when there is none.
 */
@Service
public class TerminalMessageSpecService {

    @Autowired
    EntityManager entityManager;

    public TerminalMessageSpec findBySpecId(Long specId) {
        // The null check is needed because JPA's find throws IllegalArgumentException for a null
        // key.
        return specId == null ? null : entityManager.find(TerminalMessageSpec.class, specId);
    }

    public TerminalMessageSpec findByMessageTopicAndResoureSpecId(String messageTopic, Long resourceSpecId) {
        // A JPQL query over the entity name. A null resourceSpecId turns into "= null", which
        // matches no row, so the method then returns null.
        List<TerminalMessageSpec> specs = entityManager.createQuery("from TerminalMessageSpec where messageTopic = :topic "
                + "and resourceSpecId = :resourceSpecId", TerminalMessageSpec.class)
                .setParameter("topic", messageTopic).setParameter("resourceSpecId", resourceSpecId).getResultList();
        // If several specs share a topic and resourceSpecId, the first is taken. There is no ORDER
        // BY, so which one that is is not fixed.
        return specs.isEmpty() ? null : specs.get(0);
    }
}
