/*
 * A contract for writing the filtered commands straight into an HTTP response.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.terminal.command.dto.TerminalCommandDto;

import javax.servlet.http.HttpServletResponse;

public interface TerminalCommandExportService {

    void downloadTerminalCommandDtoInfo(TerminalCommandDto terminalCommandDto, HttpServletResponse response);
}
