/*
 * GET endpoints under threeInOne take a resourceId and return chart data (LineVO or a list of
 * PieVO) or energy table rows from ThreeInOneP0Server. The server is injected through a setter.
 * Four endpoints catch only the checked IOException the server methods declare, so other runtime
 * exceptions go to Spring's error handling. energyTable catches every Exception and adds its
 * message to the error text.
 */
package com.ai.bss.terminal.command.controller;

import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.example.room.dto.PieVO;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.terminal.command.dto.EnergyTableVO;
import com.ai.bss.terminal.command.service.ThreeInOneP0Server;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("threeInOne")
public class ThreeInOneP0Controller {

    private static final Logger log = LoggerFactory.getLogger(ThreeInOneP0Controller.class);

    private ThreeInOneP0Server threeInOneP0Server;

    /**
     * Setter injection leaves the field null until Spring calls this, so a controller built by
     * hand needs this call before any endpoint is used.
     */
    @Autowired
    public void setThreeInOneP0Server(ThreeInOneP0Server threeInOneP0Server) {
        this.threeInOneP0Server = threeInOneP0Server;
    }

    @GetMapping("environmentMonitor")
    public ResponseResult environmentMonitor(@RequestParam String resourceId) {
        try {
            LineVO lineVO = threeInOneP0Server.environmentMonitor(resourceId);
            return ResponseResult.sucess(lineVO);
        } catch (IOException e) {
            log.error("环境监测设备错误", e);
            return ResponseResult.error("环境监测设备错误");
        }
    }

    @GetMapping("carbonEmissionMonitor")
    public ResponseResult carbonEmissionMonitor(@RequestParam String resourceId) {
        try {
            LineVO lineVO = threeInOneP0Server.carbonEmissionMonitor(resourceId);
            return ResponseResult.sucess(lineVO);
        } catch (IOException e) {
            log.error("碳排监测错误", e);
            return ResponseResult.error("碳排监测错误");
        }
    }

    @GetMapping("energyConsumptionMonitor")
    public ResponseResult energyConsumptionMonitor(@RequestParam String resourceId) {
        try {
            // The pie data is a list, so it is returned as a JSON array rather than a single chart
            // object.
            List<PieVO> pieVO = threeInOneP0Server.energyConsumptionMonitor(resourceId);
            return ResponseResult.sucess(pieVO);
        } catch (IOException e) {
            log.error("能耗监测错误", e);
            return ResponseResult.error("能耗监测错误");
        }
    }

    /**
     * start and end are required and passed on as raw strings; this controller does not parse
     * them, so their format is decided by the server.
     */
    @GetMapping("energyTable")
    public ResponseResult energyTable(@RequestParam String resourceId,
                                      @RequestParam String start,
                                      @RequestParam String end) {
        try {
            List<EnergyTableVO> energyTableVOS = threeInOneP0Server.energyTable(resourceId, start, end);
            return ResponseResult.sucess(energyTableVOS);
        } catch (Exception e) {
            log.error("能耗统计表格错误", e);
            // The exception message is joined to the text, so an exception with a null message
            // yields "能耗统计表格错误,null".
            return ResponseResult.error("能耗统计表格错误," + e.getMessage());
        }
    }

    @GetMapping("energyConsumptionMonitorLine")
    public ResponseResult energyConsumptionMonitorLine(@RequestParam String resourceId) {
        try {
            // Same resourceId-only call as energyConsumptionMonitor, but the result is a line
            // chart instead of pie slices.
            LineVO lineVO = threeInOneP0Server.energyConsumptionMonitorLine(resourceId);
            return ResponseResult.sucess(lineVO);
        } catch (IOException e) {
            log.error("能耗监测错误", e);
            return ResponseResult.error("能耗监测错误");
        }
    }


}
