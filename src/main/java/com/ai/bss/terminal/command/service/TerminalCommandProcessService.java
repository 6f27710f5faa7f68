package com.ai.bss.terminal.command.service;

import com.ai.bss.terminal.command.dto.TerminalCommandMsgDto;
import com.ai.bss.terminal.command.model.TerminalCommand;

/**
 * Hands commands to the device servers of each physical protocol.
 */
public interface TerminalCommandProcessService {

    /**
     * physicalProtocol selects which device server gets the command. Both methods take it.
     */
    void processTerminalCommand(TerminalCommand terminalCommand, String physicalProtocol);

    String sendCommandToDevice(TerminalCommandMsgDto terminalCommandMsgDto, String physicalProtocol);
}
