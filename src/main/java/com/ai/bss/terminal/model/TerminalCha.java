/*
 * Maps one characteristic of a device in res_terminal_cha. It is read only: fields are filled by
 * JPA and exposed through two getters.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A characteristic value of a device.
 */
@Entity
@Table(name = "res_terminal_cha")
public class TerminalCha {

    @Id
    private Long chaId;

    private String chaSpecCode;

    /**
     * The column is cha_value, not value.
     */
    @Column(name = "cha_value")
    private String value;

    public String getChaSpecCode() {
        return chaSpecCode;
    }

    public String getValue() {
        return value;
    }
}
