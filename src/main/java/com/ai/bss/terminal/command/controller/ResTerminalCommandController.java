/*
 * Handles terminal command queries and changes under /dmp/terminalCommand using two services.
 * TerminalCommandService does product and resource validation, saving and statistics, and
 * ResTerminalCommandService does paged lookup, update and detail retrieval. Each endpoint that
 * calls a service turns a BaseException into an error result carrying that exception's message,
 * and other exceptions are not caught here. The paged query runs only after the resource has been
 * verified to belong to the chosen product.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.model.ResTerminalCommand;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.ResTerminalCommandService;
import com.ai.bss.terminal.command.service.TerminalCommandService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dmp/terminalCommand")
public class ResTerminalCommandController {

    @Autowired
    ResTerminalCommandService resTerminalCommandService;

    @Autowired
    TerminalCommandService terminalCommandService;

    @ResponseBody
    @RequestMapping(value = "/findTerminalCommandForPage", method = RequestMethod.POST)
    public ResponseResult findTerminalCommandByStartTimeAndEndTimeForPage(@RequestBody RequestParams<TerminalCommandDto> requestParams) {
        try {
            TerminalCommandDto terminalCommandDto = requestParams.getBusinessParams();

            // This is a precondition for the query: when it is false, the request ends with an
            // error and the paged lookup is never run.
            boolean haveResource = terminalCommandService.verifyProductAndResouceId(terminalCommandDto);

            if(!haveResource){
                return ResponseResult.error("设备ID不属于所选产品");
            }

            // Converts the client's 1-based page number to 0-based: page 3 becomes 2, and a
            // missing page becomes 0. HainanSmartCattleController keeps its numbers 1-based.
            int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
            int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
            PageInfo pageInfo = new PageInfo(pageNumber, pageSize);
            List<ResTerminalCommand> resTerminalCommandList = resTerminalCommandService.findTerminalCommandByStartTimeAndEndTime(terminalCommandDto, pageInfo);
            // The total is read from pageInfo after the service call has used it.
            return ResponseResult.sucess(pageInfo.getTotalNumber(), resTerminalCommandList);
        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/saveTerminalCommand", method = RequestMethod.POST)
    public ResponseResult saveTerminalCommand(@RequestBody TerminalCommand terminalCommand) {
        try {
            // Success is returned only when saving raised no BaseException; the message of a
            // BaseException becomes the error text.
            terminalCommandService.saveTerminalCommand(terminalCommand);
        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/updateResTerminalCommand", method = RequestMethod.POST)
    public ResponseResult updateTerminalCommand(@RequestBody ResTerminalCommand resTerminalCommand) {
        try {
            // Same pattern as saving: a BaseException message is returned as the error, otherwise
            // an empty success.
            resTerminalCommandService.updateResTerminalCommand(resTerminalCommand);
        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/findTerminalCommand", method = RequestMethod.GET)
    public ResponseResult findTerminalCommand(@RequestParam(required = false) Long customerId) {
        TerminalCommand terminalCommand = new TerminalCommand();
        terminalCommand.setCustomerId(customerId);
        return ResponseResult.sucess();
    }

    @ResponseBody
    @RequestMapping(value = "/findTerminalCommandDetail", method = RequestMethod.POST)
    public ResponseResult findTerminalCommandDetail(@RequestBody TerminalCommandDto terminalCommandDto) {

        try {
            // The id is taken from the body as is and is null if the body leaves it out.
            String terminalCommandId = terminalCommandDto.getTerminalCommandId();

            ResTerminalCommand resTerminalCommand = resTerminalCommandService.findResTerminalCommand(terminalCommandId);
            return ResponseResult.sucess(resTerminalCommand);

        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }

    }

    @ResponseBody
    @RequestMapping(value = "/statiscTerminalCommand", method = RequestMethod.POST)
    public ResponseResult statiscTerminalCommand(@RequestBody TerminalCommandDto terminalCommandDto) {

        try {
            // resourceSpecId is converted to a String only when present, so a missing id reaches
            // the service as null rather than the text "null". Resource id and the time range pass
            // through unchanged.
            return ResponseResult.sucess(terminalCommandService.statiscTerminalCommand(terminalCommandDto.getResourceSpecId() == null ? null : terminalCommandDto.getResourceSpecId().toString(), terminalCommandDto.getResourceId(), terminalCommandDto.getStartTime(), terminalCommandDto.getEndTime()));
        } catch (BaseException be) {
            return ResponseResult.error(be.getMessage());
        }
    }
}
