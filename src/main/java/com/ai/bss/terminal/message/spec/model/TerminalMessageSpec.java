/*
 * Maps res_message_spec for JPA. A spec is found by its id or by the pair of topic and
 * resourceSpecId.
 */
package com.ai.bss.terminal.message.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A message (command or event) of a product, by topic. callBackEventId names the event
 * that answers a command.
 */
@Entity
@Table(name = "res_message_spec")
public class TerminalMessageSpec {

    /**
     * There is no generator, so the id comes from the data.
     */
    @Id
    private Long specId;

    private String specName;

    private String messageTopic;

    /**
     * This field has no accessor, so only queries read it, such as the JPQL in
     * TerminalMessageSpecService.
     */
    private Long resourceSpecId;

    /**
     * There is a getter only, so code reads this value and never sets it.
     */
    private Long callBackEventId;

    public Long getSpecId() {
        return specId;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getMessageTopic() {
        return messageTopic;
    }

    public void setMessageTopic(String messageTopic) {
        this.messageTopic = messageTopic;
    }

    public Long getCallBackEventId() {
        return callBackEventId;
    }
}
