package com.ai.bss.terminal.command.constant;

/**
 * Pass COMMAND_STATUS_ID as chaSpecId to get a status's display text.
 */
public class TerminalCommandConsts {

    /**
     * The characteristic spec whose values are the command statuses.
     */
    public static final Long COMMAND_STATUS_ID = 7010001L;
}
