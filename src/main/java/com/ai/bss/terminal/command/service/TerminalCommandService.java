/*
 * The first method takes a command to send and returns a String. The others page, check and count
 * commands.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.infrastructure.protocol.HbasePageInfo;
import com.ai.bss.terminal.command.dto.CommandTimeStatiscDto;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.model.TerminalCommand;

import java.sql.Timestamp;
import java.util.List;

/**
 * Sends commands to devices and counts them.
 */
public interface TerminalCommandService {

    String saveTerminalCommand(TerminalCommand terminalCommand);

    /**
     * The page type is HbasePageInfo, not the PageInfo used by ResTerminalCommandService, and the
     * time bounds are Timestamps.
     */
    List<TerminalCommand> findTerminalCommandByStartTimeAndEndTimeForPage(Long customerId, Long commandSpecId, Long resourceSpecId,
            String resourceId, Timestamp startTime, Timestamp endTime, HbasePageInfo page, String objKey);

    /**
     * Answers yes or no for the product and resource named in the DTO.
     */
    boolean verifyProductAndResouceId(TerminalCommandDto terminalCommandDto);

    /**
     * Here the time bounds are passed as text, not as Timestamps.
     */
    List<CommandTimeStatiscDto> statiscTerminalCommand(String specId, String resourceId, String startTime, String endTime);
}
