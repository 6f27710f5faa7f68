package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A group of devices, such as a cattle shed.
 */
@Entity
@Table(name = "res_group")
public class Group {

    /**
     * Only the id is mapped, so a loaded Group carries nothing else.
     */
    @Id
    private Long groupId;
}
