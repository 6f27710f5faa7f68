/*
 * Builds chart series of terminal traffic for the current year by month and for the current day by
 * hour. Upload counts come from an Elasticsearch date histogram over es_terminal_event. Download
 * counts come from command-count repository queries and are aligned to the histogram labels. Both
 * methods attach empty lists to the result before querying, so an IOException returns whatever was
 * filled so far. Other exceptions propagate to the caller.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.bss.terminal.command.dto.DatabaseCommandDTO;
import com.ai.bss.terminal.command.dto.TerminalDataStatistics;
import com.ai.bss.terminal.command.repository.ResTerminalCommandRepository;
import com.ai.bss.terminal.command.service.TerminalStatisticsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.aggregations.bucket.histogram.ParsedDateHistogram;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalStatisticsServerImpl implements TerminalStatisticsServer {
    private final static Logger log = LoggerFactory.getLogger(TerminalStatisticsServerImpl.class);
    @Autowired
    private ResTerminalCommandRepository commandRepository;
    @Autowired
    private RestHighLevelClient restHighLevelClient;

    @Override
    public TerminalDataStatistics dataOfYear() {
        TerminalDataStatistics terminalDataStatistics = new TerminalDataStatistics();
        // The lists are attached to the result first, so the caller gets the same lists even when
        // the query fails partway.
        List<Number> uploadData = new ArrayList<>();
        terminalDataStatistics.setUploadData(uploadData);
        List<Number> downloadData = new ArrayList<>();
        terminalDataStatistics.setDownloadData(downloadData);
        List<String> xData = new ArrayList<>();
        terminalDataStatistics.setXData(xData);
        try {
            SearchRequest searchRequest = new SearchRequest();
            searchRequest.indices("es_terminal_event");
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            // Matches events from the start of the current year in Asia/Shanghai time. Size 0
            // returns only the aggregation: monthly buckets labelled like 03月. Empty months
            // between the earliest and latest matching events are kept as zero buckets.
            sourceBuilder.query(QueryBuilders.boolQuery().must(new RangeQueryBuilder("eventTime").gte("now/y").timeZone("Asia/Shanghai")))
                    .size(0).aggregation(new DateHistogramAggregationBuilder("y")
                            .field("eventTime").dateHistogramInterval(DateHistogramInterval.MONTH)
                            .format("MM月").timeZone(ZoneId.of("Asia/Shanghai")).minDocCount(0));
            searchRequest.source(sourceBuilder);
            SearchResponse search = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            if (search != null) {
                // Buckets arrive in time order, so xData and uploadData stay index-aligned.
                ParsedDateHistogram y = search.getAggregations().get("y");
                List<? extends Histogram.Bucket> buckets = y.getBuckets();
                buckets.forEach(e -> {
                    xData.add(e.getKeyAsString());
                    uploadData.add(e.getDocCount());
                });
            }
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTime(new Date(System.currentTimeMillis()));
            // The year is passed as its four-digit string from the current calendar.
            List<Object[]> objects = commandRepository.countCommandByYear(String.valueOf(gregorianCalendar.get(GregorianCalendar.YEAR)));
            // Each row holds a BigInteger count at index 0 and a label at index 1. The label must
            // equal a bucket key exactly, such as 03月, to match.
            List<DatabaseCommandDTO> databaseCommandDTOS = objects.stream()
                    .map(ele -> new DatabaseCommandDTO(((BigInteger) ele[0]).longValue(), String.valueOf(ele[1])))
                    .collect(Collectors.toList());
            // Each label appends the count of every row with that label, or 0 when none match.
            // Labels 01月 and 02月 with a single row of 5 for 02月 give downloadData 0, 5.
            for (String xDatum : xData) {
                boolean notFound = true;
                for (DatabaseCommandDTO databaseCommandDTO : databaseCommandDTOS) {
                    if (StringUtils.equals(xDatum, databaseCommandDTO.getXData())) {
                        downloadData.add(databaseCommandDTO.getCount());
                        notFound = false;
                    }
                }
                if (notFound) {
                    downloadData.add(0);
                }
            }
        } catch (IOException e) {
            log.error("年度数据错误", e);
        }
        return terminalDataStatistics;
    }

    @Override
    public TerminalDataStatistics dataOfDay() {
        TerminalDataStatistics terminalDataStatistics = new TerminalDataStatistics();
        List<Number> uploadData = new ArrayList<>();
        terminalDataStatistics.setUploadData(uploadData);
        List<Number> downloadData = new ArrayList<>();
        terminalDataStatistics.setDownloadData(downloadData);
        List<String> xData = new ArrayList<>();
        terminalDataStatistics.setXData(xData);
        try {
            SearchRequest searchRequest = new SearchRequest();
            searchRequest.indices("es_terminal_event");
            SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
            sourceBuilder.query(QueryBuilders.boolQuery().must(new RangeQueryBuilder("eventTime").gte("now/d").timeZone("Asia/Shanghai")))
                    .size(0).aggregation(new DateHistogramAggregationBuilder("y")
                            .field("eventTime").dateHistogramInterval(DateHistogramInterval.HOUR)
                            .format("HH:mm").timeZone(ZoneId.of("Asia/Shanghai")).minDocCount(0));
            searchRequest.source(sourceBuilder);
            SearchResponse search = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            if (search != null) {
                ParsedDateHistogram y = search.getAggregations().get("y");
                List<? extends Histogram.Bucket> buckets = y.getBuckets();
                buckets.forEach(e -> {
                    xData.add(e.getKeyAsString());
                    uploadData.add(e.getDocCount());
                });
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date is formatted as yyyy-MM-dd for the daily command query. Its rows must
            // carry hour labels in the HH:mm form to line up with the buckets.
            List<Object[]> objects = commandRepository.countCommandByDay(simpleDateFormat.format(new Date(System.currentTimeMillis())));
            List<DatabaseCommandDTO> databaseCommandDTOS = objects.stream()
                    .map(ele -> new DatabaseCommandDTO(((BigInteger) ele[0]).longValue(), String.valueOf(ele[1])))
                    .collect(Collectors.toList());
            // Gives one downloadData entry per hour label, using the same rule as the yearly
            // series: a label with no matching row gets 0.
            for (String xDatum : xData) {
                boolean notFound = true;
                for (DatabaseCommandDTO databaseCommandDTO : databaseCommandDTOS) {
                    if (StringUtils.equals(xDatum, databaseCommandDTO.getXData())) {
                        downloadData.add(databaseCommandDTO.getCount());
                        notFound = false;
                    }
                }
                if (notFound) {
                    downloadData.add(0);
                }
            }
        } catch (IOException e) {
            log.error("月度数据错误", e);
        }
        return terminalDataStatistics;
    }
}
