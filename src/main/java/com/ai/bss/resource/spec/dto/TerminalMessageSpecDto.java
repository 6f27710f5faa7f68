/*
 * Flattens a message spec into its id, name and topic and attaches a second spec as terminalevent;
 * ResourceSpecModelService fills it and takes that second spec from the callback event id of the
 * first.
 */
package com.ai.bss.resource.spec.dto;

import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;

/**
 * A message spec with the event that answers it.
 */
public class TerminalMessageSpecDto {

    private Long specId;

    private String specName;

    private String messageTopic;

    /**
     * Holds a full TerminalMessageSpec rather than a DTO; the lower-case e makes the bean property
     * terminalevent.
     */
    private TerminalMessageSpec terminalevent;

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

    public TerminalMessageSpec getTerminalevent() {
        return terminalevent;
    }

    public void setTerminalevent(TerminalMessageSpec terminalevent) {
        this.terminalevent = terminalevent;
    }
}
