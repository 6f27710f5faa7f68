package com.ai.bss.infrastructure.protocol;

/**
 * The page of an HBase scan; named by TerminalCommandService, which holds no HBase query.
 */
public class HbasePageInfo {
}
