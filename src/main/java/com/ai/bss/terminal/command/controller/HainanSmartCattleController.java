/*
 * Serves statistics and paged device and anomaly lists for the cattle project under
 * /dmp/smartcattl, each endpoint delegating to HainanSmartCattleService and wrapping its result in
 * a ResponseResult. The count and latest-anomaly endpoints catch IOException apart from other
 * exceptions only to log a different message; the client sees the same error text in both
 * branches. The two paged POST endpoints build a PageInfo from the request and pass it to the
 * service with the business filter. They then read the total from that same PageInfo after the
 * call, which relies on the service recording it there.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.bss.business.dto.websocket.StatiscticsMsgDto;
import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.dto.HainanSmartCattleDto;
import com.ai.bss.terminal.command.service.HainanSmartCattleService;
import com.ai.bss.terminal.dto.GroupDto;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *  海南智慧畜牧项目
 */
@Controller
@RequestMapping(value = "/dmp/smartcattl")
public class HainanSmartCattleController {

    private static final Logger log = LoggerFactory.getLogger(HainanSmartCattleController.class);

    @Autowired
    private HainanSmartCattleService smartCattleService;

    /**
     * Page size used by both paged endpoints when the request leaves pageSize out.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * 当年的命令总数
     */
    @ResponseBody
    @RequestMapping(value = "countCurrentYearCommand", method = RequestMethod.GET)
    public ResponseResult countCurrentYearCommand() {
        // The IOException catch has to come before the Exception catch, because Java rejects a
        // subclass catch placed after its superclass.
        try {
            LineVO lineVO = smartCattleService.countCurrentYearCommand();
            return ResponseResult.sucess(lineVO);
        } catch (IOException e) {
            log.error("统计当年指令数量ES异常", e);
            return ResponseResult.error("查询当年指令失败");
        } catch (Exception e) {
            log.error("统计当年指令数量错误", e);
            return ResponseResult.error("查询当年指令失败");
        }
    }

    /**
     * 统计当日的命令总数
     */
    @ResponseBody
    @RequestMapping(value = "countCurrentDayCommand", method = RequestMethod.GET)
    public ResponseResult countCurrentDayCommand() {
        try {
            LineVO lineVO = smartCattleService.countCurrentDayCommand();
            return ResponseResult.sucess(lineVO);
        } catch (IOException e) {
            log.error("统计当日指令数量ES异常", e);
            return ResponseResult.error("查询当日指令失败");
        } catch (Exception e) {
            log.error("统计当日指令数量错误", e);
            return ResponseResult.error("查询当日指令失败");
        }
    }

    /**
     * 按产品统计设备数量
     */
    @ResponseBody
    @RequestMapping(value = "countTerminalBySpec", method = RequestMethod.GET)
    public ResponseResult countTerminalBySpec() {
        try {
            List<Map<String, Object>> list = smartCattleService.countTerminalBySpec();
            return ResponseResult.sucess(list);
        } catch (Exception e) {
            log.error("按产品统计设备数量错误", e);
            return ResponseResult.error("查询设备数量失败");
        }
    }

    /**
     * 按牛舍(分组)统计设备数量
     */
    @ResponseBody
    @RequestMapping(value = "countTerminalByGroup", method = RequestMethod.GET)
    public ResponseResult countTerminalByGroup() {
        try {
            List<Map<String, Object>> list = smartCattleService.countTerminalByGroup();
            return ResponseResult.sucess(list);
        } catch (Exception e) {
            log.error("按牛舍(分组)统计设备数量错误", e);
            return ResponseResult.error("查询牛舍设备数量失败");
        }
    }

    /**
     * 统计当日的异常数量
     */
    @ResponseBody
    @RequestMapping(value = "countAnomaly", method = RequestMethod.GET)
    public ResponseResult countAnomaly(String timeType) {
        // With no annotation, Spring binds timeType from a query parameter of the same name and
        // leaves it null when absent; it goes to the service unchecked.
        try {
            StatiscticsMsgDto dto = smartCattleService.countAnomaly(timeType);
            return ResponseResult.sucess(dto);
        } catch (Exception e) {
            log.error("统计当日的异常数量错误", e);
            return ResponseResult.error("查询当日异常数量失败");
        }
    }

    /**
     * 查询最新的N条异常事件
     */
    @ResponseBody
    @RequestMapping(value = "queryLatestAnomaly", method = RequestMethod.GET)
    public ResponseResult queryLatestAnomaly(@RequestParam Integer num) {
        try {
            // Null or values below 1 fall back to 5, so num=0 or num=-3 asks for the 5 latest
            // anomalies, while num=20 is passed unchanged.
            num = (num == null|| num < 1) ? 5 : num;
            List<HainanSmartCattleDto> list = smartCattleService.queryLatestAnomaly(num);
            return ResponseResult.sucess(list);
        } catch (IOException e) {
            log.error("查询最新的N条异常ES异常", e);
            return ResponseResult.error("查询最新异常列表失败");
        } catch (Exception e) {
            log.error("查询最新的N条异常错误", e);
            return ResponseResult.error("查询最新异常列表失败");
        }
    }

    /**
     * 按分组条件(牛舍)分页查询设备列表
     */
    @ResponseBody
    @RequestMapping(value = "queryPageGroupList", method = RequestMethod.POST)
    public ResponseResult queryPageGroupList(@RequestBody RequestParams<GroupDto> requestParams) {
        // The page number stays 1-based here (missing means 1), unlike
        // ResTerminalCommandController, which subtracts 1. There is no try/catch, so service
        // exceptions propagate to Spring's error handling.
        int pageNumber = (requestParams.getPageNumber() == null) ? 1 : requestParams.getPageNumber();
        int pageSize = (requestParams.getPageSize() == null) ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();

        PageInfo page = new PageInfo(pageNumber, pageSize);
        // The business params may be null when the body omits them; they are passed through as is.
        GroupDto groupDto = requestParams.getBusinessParams();
        List<HainanSmartCattleDto> terminalList = smartCattleService.queryPageGroupList(groupDto,page);
        // The total count comes from the PageInfo after the service call, not from the list size,
        // so a page of 10 rows can report a total of 57.
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }

    /**
     * 按分组条件(牛舍)分页查询所有设备最新的异常列表
     */
    @ResponseBody
    @RequestMapping(value = "queryPageLatestAnomalyByGroup", method = RequestMethod.POST)
    public ResponseResult queryPageLatestAnomalyByGroup(@RequestBody RequestParams<HainanSmartCattleDto> requestParams) {
        // Same defaults as queryPageGroupList: pageNumber 1 and pageSize DEFAULT_PAGE_SIZE when
        // either is missing.
        int pageNumber = (requestParams.getPageNumber() == null) ? 1 : requestParams.getPageNumber();
        int pageSize = (requestParams.getPageSize() == null) ? DEFAULT_PAGE_SIZE : requestParams.getPageSize();

        PageInfo page = new PageInfo(pageNumber, pageSize);
        HainanSmartCattleDto cattleDto = requestParams.getBusinessParams();
        List<HainanSmartCattleDto> terminalList = smartCattleService.queryPageLatestAnomalyByGroup(cattleDto,page);
        // The total is read from the PageInfo filled during the service call, as in the other
        // paged endpoint.
        return ResponseResult.sucess(page.getTotalNumber(), terminalList);
    }


}
