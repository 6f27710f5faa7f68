package com.ai.bss.terminal.command.service;

import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.example.room.dto.PieVO;
import com.ai.bss.terminal.command.dto.EnergyTableVO;

import java.io.IOException;
import java.util.List;

/**
 * Chart and table data per resource spec: line series, pie slices and an energy table.
 */
public interface ThreeInOneP0Server {
    LineVO environmentMonitor(String resourceSpecId) throws IOException;

    LineVO carbonEmissionMonitor(String resourceSpecId)  throws IOException;

    List<PieVO> energyConsumptionMonitor(String resourceSpecId) throws IOException;

    LineVO energyConsumptionMonitorLine(String resourceSpecId) throws IOException;

    /**
     * isThisDay is passed as a string and picks the time range of the table.
     */
    List<EnergyTableVO> energyTable(String resourceId, String resourceSpecId,String isThisDay) throws Exception;
}
