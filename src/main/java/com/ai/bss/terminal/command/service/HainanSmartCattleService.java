/*
 * Declares the statistics and query operations for the cattle-monitoring dashboard: yearly and
 * daily command counts as line-chart data, terminal counts grouped by spec or by group as
 * key/value maps, panel counts for one tenant, and lists of the latest anomaly events, either by
 * count or paged by group. The paged queries take a PageInfo that sets the page to read.
 */
package com.ai.bss.terminal.command.service;

import com.ai.bss.business.dto.websocket.StatiscticsMsgDto;
import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.command.dto.HainanSmartCattleDto;
import com.ai.bss.terminal.dto.GroupDto;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HainanSmartCattleService {

    //根据年统计指令数量
    LineVO countCurrentYearCommand() throws IOException;

    //根据日统计指令数量
    LineVO countCurrentDayCommand() throws IOException;

    //按终端规格统计终端数量
    List<Map<String, Object>> countTerminalBySpec();

    //按分组统计终端数量
    List<Map<String, Object>> countTerminalByGroup();

    //面板数据统计数量
    StatiscticsMsgDto countAnomaly(String tenantId);

    //查询最新的指定数量的异常事件
    List<HainanSmartCattleDto> queryLatestAnomaly(int count) throws IOException;

    //分页查询分组数据
    List<HainanSmartCattleDto> queryPageGroupList(GroupDto groupDto, PageInfo pageInfo);

    //按分组分页查询最新异常数据
    List<HainanSmartCattleDto> queryPageLatestAnomalyByGroup(HainanSmartCattleDto dto, PageInfo pageInfo);
}
