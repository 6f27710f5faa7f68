/*
 * Answers whether a customer may command devices by counting its rows in op_customer_list with a
 * native query through the injected EntityManager.
 */
package com.ai.bss.terminal.service;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The customers whose devices the operator may command, as op_customer_list holds them.
 */
@Service
public class OpCustomerListService {

    @Autowired
    EntityManager entityManager;

    public boolean customerHasPermissions(Long customerId) {
        Number count = (Number) entityManager.createNativeQuery("select count(1) from op_customer_list where CUSTOMER_ID = :customerId")
                .setParameter("customerId", customerId).getSingleResult();
        // Any count above zero gives true, so a customer listed twice passes just as one listed
        // once, and no rows give false.
        return count.longValue() > 0;
    }
}
