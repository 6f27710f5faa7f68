/*
 * Exposes one POST endpoint. It passes a resource operation to TerminalResourceOperationService
 * and wraps the result in a success ResponseResult, or wraps the message of a BaseException in an
 * error one.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.service.TerminalResourceOperationService;
import com.ai.bss.terminal.dto.TerminalResourceOperationParameterDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Reads, writes and executes resources of a device.
 */
@Controller
@RequestMapping(value = "/dmp/terminalResourceOperation")
public class TerminalResourceOperationController {

    @Autowired
    TerminalResourceOperationService terminalResourceOperationService;

    @ResponseBody
    @RequestMapping(value = "/operationTerminalResource", method = RequestMethod.POST)
    public ResponseResult operationTerminalResource(@RequestBody TerminalResourceOperationParameterDto terminalResourceOperationParameterDto) {
        try {
            return ResponseResult.sucess(terminalResourceOperationService.operationTerminalResource(terminalResourceOperationParameterDto));
        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }
    }
}
