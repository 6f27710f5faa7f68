package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The message model of products.
 */
@Service
public class ResourceSpecModelService {

    @Autowired
    TerminalMessageSpecService terminalMessageSpecService;

    /**
     * The message spec with the event that answers it, or null when there is no such spec.
     */
    public TerminalMessageSpecDto findTerminalMessageSpecDto(Long specId) {
        TerminalMessageSpec spec = terminalMessageSpecService.findBySpecId(specId);
        if (spec == null) {
            return null;
        }
        // Only id, name and topic are copied from the spec.
        TerminalMessageSpecDto dto = new TerminalMessageSpecDto();
        dto.setSpecId(spec.getSpecId());
        dto.setSpecName(spec.getSpecName());
        dto.setMessageTopic(spec.getMessageTopic());
        // The callback event is looked up as a message spec by the same method. As the check above
        // allows, that lookup may return null, and the null is stored unchecked.
        dto.setTerminalevent(terminalMessageSpecService.findBySpecId(spec.getCallBackEventId()));
        return dto;
    }
}
