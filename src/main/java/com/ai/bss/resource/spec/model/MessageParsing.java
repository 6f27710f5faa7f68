/*
 * JPA entity over res_message_parsing, keyed by the message spec id itself, so each message spec
 * has at most one layout row.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The binary layout code of a message spec.
 */
@Entity
@Table(name = "res_message_parsing")
public class MessageParsing {

    @Id
    private Long messageSpecId;

    /**
     * Stored as text; MessageParsingService returns the row and leaves reading this code to its
     * callers.
     */
    private String messageParsingCode;

    public Long getMessageSpecId() {
        return messageSpecId;
    }

    public void setMessageSpecId(Long messageSpecId) {
        this.messageSpecId = messageSpecId;
    }

    public String getMessageParsingCode() {
        return messageParsingCode;
    }

    public void setMessageParsingCode(String messageParsingCode) {
        this.messageParsingCode = messageParsingCode;
    }
}
