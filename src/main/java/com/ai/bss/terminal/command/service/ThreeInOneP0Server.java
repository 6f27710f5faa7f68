package com.ai.bss.terminal.command.service;

import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.example.room.dto.PieVO;
import com.ai.bss.terminal.command.dto.EnergyTableVO;

import java.io.IOException;
import java.util.List;

/**
 * Chart and table data per resource: line series, pie slices and an energy table.
 */
public interface ThreeInOneP0Server {
    LineVO environmentMonitor(String resourceId) throws IOException;

    LineVO carbonEmissionMonitor(String resourceId)  throws IOException;

    List<PieVO> energyConsumptionMonitor(String resourceId) throws IOException;

    LineVO energyConsumptionMonitorLine(String resourceId) throws IOException;

    /**
     * start and end are "yyyy-MM-dd HH:mm:ss" strings that bound the time range of the table.
     */
    List<EnergyTableVO> energyTable(String resourceId, String start,String end) throws Exception;
}
