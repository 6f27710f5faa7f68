/*
 * Lists the member devices of a device with one native join over res_terminal_rel, mapping each
 * matching res_terminal row to a Terminal entity.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.Terminal;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The member devices of a device.
 */
@Service
public class TerminalRelationService {

    @Autowired
    EntityManager entityManager;

    @SuppressWarnings("unchecked")
    public List<Terminal> findTerminalRelationsByResourceId(String resourceId) {
        // A relation row names the device in RESOURCE_ID and its member in REL_RESOURCE_ID, and
        // only the member's columns are selected; a device with no such rows gives an empty list.
        return entityManager.createNativeQuery("select t.* from res_terminal t join res_terminal_rel r on r.REL_RESOURCE_ID = t.RESOURCE_ID "
                + "where r.RESOURCE_ID = :resourceId", Terminal.class).setParameter("resourceId", resourceId).getResultList();
    }
}
