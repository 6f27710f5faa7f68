package com.ai.bss.business.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A message spec related to another one, whose member devices get it too.
 */
@Entity
@Table(name = "bus_spec_relation")
public class BusinessSpecRelation {

    @Id
    private Long relationId;

    private Long specId;

    /**
     * relSpecId is the related spec; specId is the spec the relation is looked up by.
     */
    private Long relSpecId;

    public Long getRelSpecId() {
        return relSpecId;
    }
}
