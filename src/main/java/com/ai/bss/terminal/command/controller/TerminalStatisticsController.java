/*
 * Two GET endpoints under terminalStatistics return yearly and daily TerminalDataStatistics
 * computed by TerminalStatisticsServer. Each catches any Exception, logs it with its stack trace
 * and returns a fixed error message, so the client never sees the underlying cause.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.dto.TerminalDataStatistics;
import com.ai.bss.terminal.command.service.TerminalStatisticsServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("terminalStatistics")
@RestController
public class TerminalStatisticsController {

    private static final Logger log = LoggerFactory.getLogger(TerminalStatisticsController.class);

    @Autowired
    private TerminalStatisticsServer terminalStatisticsServer;

    @GetMapping("dataOfYear")
    public ResponseResult dataOfYear() {
        try {
            // The result is returned as produced by the server, with no changes in this
            // controller.
            TerminalDataStatistics terminalDataStatistics = terminalStatisticsServer.dataOfYear();
            return ResponseResult.sucess(terminalDataStatistics);

        } catch (Exception e) {
            log.error("年度数据错误", e);
            return ResponseResult.error("年度数据错误");
        }
    }

    @GetMapping("dataOfDay")
    public ResponseResult dataOfDay() {
        try {
            // Mirrors dataOfYear with the daily figures; only the log and error text differ.
            TerminalDataStatistics terminalDataStatistics = terminalStatisticsServer.dataOfDay();
            return ResponseResult.sucess(terminalDataStatistics);

        } catch (Exception e) {
            log.error("日度数据错误", e);
            return ResponseResult.error("日度数据错误");
        }
    }

}
