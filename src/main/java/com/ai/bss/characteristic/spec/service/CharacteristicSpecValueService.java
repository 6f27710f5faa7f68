package com.ai.bss.characteristic.spec.service;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The values of characteristic specs and their display texts.
 */
@Service
public class CharacteristicSpecValueService {

    @Autowired
    EntityManager entityManager;

    /**
     * The display text of the value, or null when the spec has no such value.
     */
    public String findBusinessSpecValueDisplayValue(Long chaSpecId, String value) {
        List<?> names = entityManager.createNativeQuery("select DISPLAY_VALUE from cha_spec_value where CHA_SPEC_ID = :chaSpecId and VALUE = :value")
                .setParameter("chaSpecId", chaSpecId).setParameter("value", value).getResultList();
        // Native rows are untyped, so DISPLAY_VALUE is cast to String. If several rows share the
        // spec and value, whichever comes first is used.
        return names.isEmpty() ? null : (String) names.get(0);
    }
}
