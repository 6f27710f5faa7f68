/*
 * Loads a product by its primary key through the EntityManager.
 */
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpec;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecService {

    @Autowired
    EntityManager entityManager;

    /**
     * The product, or null when there is none.
     */
    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        // The null check comes first because EntityManager.find throws IllegalArgumentException on
        // a null key; an unknown id gives null.
        return specId == null ? null : entityManager.find(ResourceSpec.class, specId);
    }
}
