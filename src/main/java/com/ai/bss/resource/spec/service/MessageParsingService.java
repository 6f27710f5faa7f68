package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.MessageParsing;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessageParsingService {

    @Autowired
    EntityManager entityManager;

    /**
     * The binary layout of the given message spec, or null when it has none.
     */
    public MessageParsing findMessageParsing(MessageParsing messageParsing) {
        // Only the spec id of the argument is used. A null id makes find throw
        // IllegalArgumentException.
        return entityManager.find(MessageParsing.class, messageParsing.getMessageSpecId());
    }
}
