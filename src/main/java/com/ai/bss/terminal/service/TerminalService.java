/*
 * Looks devices up through TerminalRepository by resource id, by resource id with spec id, or by
 * IMEI. The two resource id lookups give the same answer.
 */
package com.ai.bss.terminal.service;

import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds devices; each method gives null when there is none.
 */
@Service
public class TerminalService {

    @Autowired
    TerminalRepository terminalRepository;

    /**
     * Delegates to findTerminalByResoureId, so it gives the same entity or null.
     */
    public Terminal findTerminalSimpleByResoureId(String resourceId) {
        return findTerminalByResoureId(resourceId);
    }

    /**
     * The device with its characteristics.
     */
    public Terminal findTerminalByResoureId(String resourceId) {
        // orElse(null) turns an absent Optional into the null the class promises for a missing
        // device.
        return terminalRepository.findById(resourceId).orElse(null);
    }

    public Terminal findByResourceIdAndSpecId(String resourceId, Long specId) {
        return terminalRepository.findByResourceIdAndSpecId(resourceId, specId);
    }

    public Terminal findTerminalByImei(String imei) {
        return terminalRepository.findByImei(imei);
    }
}
