package com.ai.bss.terminal.constant;

/**
 * Values for Terminal.mgmtState and Terminal.resourceState, as exact lower-case text.
 */
public class TerminalConsts {

    /**
     * Management state of a device that is switched off.
     */
    public static final String RESOURCE_STATUS_DISABLE = "disable";

    /**
     * Resource state of a device that is not connected.
     */
    public static final String RESOURCE_STATUS_OFFLINE = "offline";
}
