/*
 * A contract for the stored command records, keyed and paged in different ways.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.model.ResTerminalCommand;

import java.util.List;

/**
 * The stored records of terminal commands.
 */
public interface ResTerminalCommandService {

    /**
     * The id arrives as text, while the entity key is a Long.
     */
    ResTerminalCommand findResTerminalCommand(String terminalCommandId);

    /**
     * Filters by the DTO's fields, one page at a time, described by PageInfo.
     */
    List<ResTerminalCommand> findTerminalCommandByStartTimeAndEndTime(TerminalCommandDto terminalCommandDto, PageInfo pageInfo);

    ResTerminalCommand saveResTerminalCommand(ResTerminalCommand resTerminalCommand);

    ResTerminalCommand updateResTerminalCommand(ResTerminalCommand resTerminalCommand);

    /**
     * A primitive long, so the result is never null.
     */
    long countCommand();
}
