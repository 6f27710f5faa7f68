/*
 * Provides terminal data statistics summarised for the current year or day.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.terminal.command.dto.TerminalDataStatistics;

public interface TerminalStatisticsServer {
    public TerminalDataStatistics dataOfYear();

    public TerminalDataStatistics dataOfDay();
}
