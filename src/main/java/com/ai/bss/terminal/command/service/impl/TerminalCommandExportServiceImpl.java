/*
 * Exports command tracking data for one customer as a pipe-delimited file sent in the HTTP
 * response. It requires a customer id and parses the optional start and end time strings into
 * timestamps. When a command list is present, it turns each command into one row, adds a
 * nine-column title, names the file with the current date and hands all of it to ExportExcelUtils.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.abc.util.datatype.TimestampUtils;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.infrastructure.util.ExportExcelUtils;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.TerminalCommandExportService;
import com.ai.bss.terminal.command.service.TerminalCommandService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalCommandExportServiceImpl implements TerminalCommandExportService {

    private static final Logger log = LoggerFactory.getLogger(TerminalCommandExportServiceImpl.class);

    @Autowired
    TerminalCommandService terminalCommandService;

    @Override
    public void downloadTerminalCommandDtoInfo(TerminalCommandDto terminalCommandDto, HttpServletResponse response) {
        Timestamp ts = null;
        Timestamp te = null;
        // A null dto or a null customer id throws BaseException before any parsing.
        if (terminalCommandDto == null || terminalCommandDto.getCustomerId() == null) {
            throw new BaseException(ExceptionMsgConsts.paramNotNull("客户ID"));
        }

        // Blank or empty time strings leave the bound null; a non-empty string is parsed by
        // TimestampUtils.
        if (!StringUtils.isEmpty(terminalCommandDto.getStartTime())) {
            ts = TimestampUtils.dateTimeStringToTimestamp(terminalCommandDto.getStartTime());
        }

        if (!StringUtils.isEmpty(terminalCommandDto.getEndTime())) {
            te = TimestampUtils.dateTimeStringToTimestamp(terminalCommandDto.getEndTime());
        }


        List<TerminalCommand> terminalCommandList = null;

        List<String> csvList = new ArrayList<>();
        // The rows, title and file output are all inside this check, so a null list sends nothing
        // to the response.
        if (null != terminalCommandList) {
            for (TerminalCommand terminalCommand : terminalCommandList) {
                StringBuffer lineData = new StringBuffer();
                // Each null field is written as an empty string, and each of the nine fields is
                // followed by "|", so a command with id 7 and every other field null becomes
                // "7|||||||||", ending in a separator that the title lacks.
                lineData.append(terminalCommand.getTerminalCommandId()).append("|")//指令ID
                        .append(terminalCommand.getResourceId() == null ? "" : terminalCommand.getResourceId()).append("|")//设备ID
                        .append(terminalCommand.getResourceName() == null ? "" : terminalCommand.getResourceName()).append("|")//设备名称
                        //所属EC客户
                        .append(terminalCommand.getCustomerName() == null ? "" : terminalCommand.getCustomerName()).append("|")
                        //所属产品
                        .append(terminalCommand.getResourceSpecName() == null ? "" : terminalCommand.getResourceSpecName()).append("|")
                        //指令内容
                        .append(terminalCommand.getDetailInfo() == null ? "" : terminalCommand.getDetailInfo()).append("|")
                        //指令
                        .append(terminalCommand.getCommandSpecName() == null ? "" : terminalCommand.getCommandSpecName()).append("|")
                        //指令下发时间
                        .append(terminalCommand.getEventTimeStr() == null ? "" : terminalCommand.getEventTimeStr()).append("|")
                        //执行结果
                        .append(terminalCommand.getEventStateDisplay() == null ? "" : terminalCommand.getEventStateDisplay()).append("|");
                csvList.add(lineData.toString());
            }
            String sTitle = "指令ID|设备ID|设备名称|所属EC客户|所属产品|指令内容|指令|指令下发时间|执行结果";
            // The file name ends with the current date string, so each export gets a new name.
            String fileName = "设备指令跟踪导出结果" + "_" + DateUtils.getCurFullDateString();
            // The export is capped at 1000000 rows; a false result is only logged and the caller
            // gets no error.
            if (!ExportExcelUtils.exportFile(fileName, sTitle, csvList, 1000000, response)) {
                log.error("生成xls文件失败");
            }
        }
    }
}
