/*
 * Saves a certificate-issuing command built from a given terminal command.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.terminal.command.model.TerminalCommand;

public interface JksIssuedServer {
    public void issuedCaFiles(TerminalCommand terminalCommand) throws Exception;
}
