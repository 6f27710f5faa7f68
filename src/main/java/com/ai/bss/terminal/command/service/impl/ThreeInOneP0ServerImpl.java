/*
 * Builds chart and table data for one terminal from parsed event documents in the Elasticsearch
 * index es_terminal_event_data_parse. Each query first counts the documents for the resource in a
 * time window with getEsCount, then fetches exactly that many, sorted by eventTime, through
 * getSearchHits. The daily line views cover the last month: buildLineVO groups the hits by day and
 * averages every dataPointValue series per day. energyConsumptionMonitorLine turns the daily V and
 * A averages of six channels into power series, and energyConsumptionMonitor sums those.
 * energyTable averages six channels over a caller-given window and adds the terminal's name from
 * the repository.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.example.room.dto.PieVO;
import com.ai.bss.terminal.command.dto.EnergyTableVO;
import com.ai.bss.terminal.command.service.ThreeInOneP0Server;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.repository.TerminalRepository;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.core.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.ExistsQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThreeInOneP0ServerImpl implements ThreeInOneP0Server {
    private static final Logger log = LoggerFactory.getLogger(ThreeInOneP0ServerImpl.class);

    /** The most documents one search returns, the index's default result window. */
    private static final int MAX_RESULT_WINDOW = 10000;

    /**
     * How long the server keeps the scroll context between page requests; each scroll request asks
     * for it again.
     */
    private static final TimeValue SCROLL_KEEP_ALIVE = TimeValue.timeValueMinutes(1);

    /**
     * Shared by every query method; set once by the setter injection below.
     */
    private RestHighLevelClient highLevelClient;

    /**
     * Used only by energyTable, to look up the resource name for its rows.
     */
    private TerminalRepository terminalRepository;

    @Autowired
    public void setHighLevelClient(RestHighLevelClient highLevelClient) {
        this.highLevelClient = highLevelClient;
    }

    @Autowired
    public void setTerminalRepository(TerminalRepository terminalRepository) {
        this.terminalRepository = terminalRepository;
    }

    @Override
    public LineVO environmentMonitor(String resourceId) throws IOException {
        LineVO lineVO = new LineVO();
        List<String> keys = new ArrayList<>();
        Map<String, List<String>> values = new HashMap<>(8);
        Calendar calendar = new GregorianCalendar();
        Calendar calendarCopy = (Calendar) calendar.clone();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat keysFormat = new SimpleDateFormat("yyyy-MM-dd");
        String lte = dateFormat.format(calendar.getTime());
        // gte is now minus one calendar month at the same time of day, and lte is now, so the
        // window spans the whole month.
        calendar.add(Calendar.MONTH, -1);
        String gte = dateFormat.format(calendar.getTime());
        Long count = getEsCount(resourceId, lte, gte);
        // The loop walks from the start forward one day at a time and stops when it reaches the
        // current time. For a 30-day month this gives 30 keys: the first is the day after the
        // start, the last is today. Documents from the start day itself are grouped under a key
        // that is not in this list, so they do not appear.
        while (calendarCopy.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
            keys.add(keysFormat.format(calendar.getTime()));
        }
        buildLineVO(resourceId, keys, values, lte, gte, count);
        lineVO.setKeys(keys);
        lineVO.setValues(values);
        return lineVO;
    }

    /**
     * Fills values in place, which the caller passed in empty, so it must be called after keys is
     * complete. Each series list gets exactly one entry per key, in the same order as keys.
     */
    private void buildLineVO(String resourceId, List<String> keys, Map<String, List<String>> values, String lte, String gte, Long count) throws IOException {
        Map<String, List<JSONObject>> eventTimeMap = esSearch(resourceId, lte, gte, count);

        // The series names come from the first document of whichever day the map yields first.
        // That day is not ordered, so all documents are assumed to carry the same dataPointValue
        // keys. If nothing was found, there are no series.
        if (eventTimeMap.isEmpty()) {
            return;
        }
        eventTimeMap.values().iterator().next().get(0).getJSONObject("dataPointValue").forEach((k, v) -> {
            values.put(k, new ArrayList<>());
        });

        keys.forEach(key -> {
            if (eventTimeMap.containsKey(key)) {
                List<JSONObject> eventTimeList = eventTimeMap.get(key);
                Map<String, Double> avgMap = new HashMap<>(8);
                values.forEach((k, v) -> {
                    avgMap.put(k, 0D);
                });
                // avg + (value - avg) / n is a running mean. For readings 10 and 20 it gives 10,
                // then 10 + (20 - 10) / 2 = 15. A counter is used here because the lambda cannot
                // change a local int.
                AtomicInteger loopTimes = new AtomicInteger();
                eventTimeList.forEach(event -> {
                    JSONObject dataValue = event.getJSONObject("dataPointValue");
                    loopTimes.getAndIncrement();
                    dataValue.forEach((k, v) -> {
                        // Every entry of dataPointValue is read as an object with a numeric
                        // "value". A key not seen in the first document would make avgMap.get
                        // return null.
                        Double value = ((JSONObject) v).getDouble("value");
                        Double avg = avgMap.get(k);
                        avgMap.put(k, avg + ((value - avg) / (loopTimes.get())));
                    });
                });
                values.forEach((k, v) -> {
                    v.add(avgMap.get(k).toString());
                });
            } else {
                // Days without documents show "0" in every series, so all lists stay aligned with
                // keys.
                values.forEach((k, v) -> {
                    v.add("0");
                });
            }
        });
    }

    /**
     * Groups by the first ten characters of eventTimeStr, which must use the same yyyy-MM-dd form
     * as the keys for the days to match. Within a day the documents keep the ascending eventTime
     * order of the search.
     */
    private Map<String, List<JSONObject>> esSearch(String resourceId, String lte, String gte, Long count) throws IOException {
        SearchHit[] hits = getSearchHits(resourceId, lte, gte, count);
        List<JSONObject> docs = new ArrayList<>();
        for (SearchHit hit : hits) {
            JSONObject doc = JSON.parseObject(hit.getSourceAsString());
            docs.add(doc);
        }
        return docs.stream().collect(Collectors.groupingBy((doc) -> {
            return doc.getString("eventTimeStr").substring(0, 10);
        }));
    }

    /**
     * Runs the same bool query as getEsCount: resource match, dataPointValue present, and
     * eventTime between gte and lte inclusive. Any change must be made in both methods so that
     * count stays the right size.
     */
    private SearchHit[] getSearchHits(String resourceId, String lte, String gte, Long count) throws IOException {
        SearchRequest request = new SearchRequest();
        request.indices("es_terminal_event_data_parse");
        SearchSourceBuilder builder = new SearchSourceBuilder();
        builder.query(new BoolQueryBuilder().must(new MatchQueryBuilder("resourceId", resourceId))
                .must(new ExistsQueryBuilder("dataPointValue"))
                .must(new RangeQueryBuilder("eventTime").lte(lte).gte(gte).format("yyyy-MM-dd HH:mm:ss")));
        builder.sort("eventTime", SortOrder.ASC);
        // The size is the exact count from getEsCount, so every matching document comes back.
        // If documents arrive between the count and the search, the extras are cut off. A count
        // above the index's result window is read in pages of that window through a scroll.
        builder.size((int) Math.min(count, MAX_RESULT_WINDOW));
        request.source(builder);
        if (count > MAX_RESULT_WINDOW) {
            request.scroll(SCROLL_KEEP_ALIVE);
        }
        SearchResponse search = highLevelClient.search(request, RequestOptions.DEFAULT);
        List<SearchHit> hits = new ArrayList<>(Arrays.asList(search.getHits().getHits()));
        // Without a scroll, getScrollId is null and only the first page is used. With a count of
        // 25000, the pages are 10000, 10000 and 5000, so two scroll calls follow the first search.
        // An empty page also ends the loop.
        while (hits.size() < count && search.getScrollId() != null && search.getHits().getHits().length > 0) {
            search = highLevelClient.scroll(new SearchScrollRequest(search.getScrollId()).scroll(SCROLL_KEEP_ALIVE), RequestOptions.DEFAULT);
            hits.addAll(Arrays.asList(search.getHits().getHits()));
        }
        // Frees the server-side scroll context as soon as all pages are read, instead of waiting
        // for the keep-alive to expire.
        if (search.getScrollId() != null) {
            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(search.getScrollId());
            highLevelClient.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
        }
        return hits.toArray(new SearchHit[0]);
    }

    @Override
    public LineVO carbonEmissionMonitor(String resourceId) throws IOException {
        LineVO lineVO = new LineVO();
        List<String> keys = new ArrayList<>();
        Map<String, List<String>> values = new HashMap<>(8);
        Calendar calendar = new GregorianCalendar();
        Calendar calendarCopy = (Calendar) calendar.clone();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat keysFormat = new SimpleDateFormat("yyyy-MM-dd");
        String lte = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -1);
        String gte = dateFormat.format(calendar.getTime());
        Long count = getEsCount(resourceId, lte, gte);
        while (calendarCopy.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
            keys.add(keysFormat.format(calendar.getTime()));
        }
        buildLineVO(resourceId, keys, values, lte, gte, count);
        lineVO.setKeys(keys);
        lineVO.setValues(values);
        return lineVO;
    }

    @Override
    public List<PieVO> energyConsumptionMonitor(String resourceId) throws IOException {
        List<PieVO> pieList = new ArrayList<>();
        LineVO lineVO = energyConsumptionMonitorLine(resourceId);
        Map<String, List<String>> values = lineVO.getValues();
        values.forEach((k, v) -> {
            PieVO pieVO = new PieVO();
            pieVO.setName(k);
            double sum = v.stream().mapToDouble(Double::parseDouble).sum();
            pieVO.setValue(String.valueOf(sum));
            pieList.add(pieVO);
        });
        return pieList;
    }

    @Override
    public List<EnergyTableVO> energyTable(String resourceId, String start, String end) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Long count = getEsCount(resourceId, end, start);
        SearchHit[] hits = getSearchHits(resourceId, end, start, count);
        //extract value by the time param sorted by time asc
        Map<String, BigDecimal> avgMap = new ConcurrentHashMap<>();
        // Six channels, numbered 1 to 6, each with a current A, a voltage V and a power W key, all
        // starting at zero.
        for (int i = 1; i < 7; i++) {
            avgMap.put("A" + i, BigDecimal.ZERO);
            avgMap.put("V" + i, BigDecimal.ZERO);
            avgMap.put("W" + i, BigDecimal.ZERO);
        }
        long startTime = 0;
        long endTime = 0;
        for (int i = 0; i < hits.length; i++) {
            SearchHit hit = hits[i];

            JSONObject doc = JSON.parseObject(hit.getSourceAsString());
            // Because the hits are sorted by ascending eventTime, the first and last hits give the
            // earliest and latest event times in milliseconds.
            if (i == 0) {
                startTime = doc.getLongValue("eventTime");
            }
            if (i == hits.length - 1) {
                endTime = doc.getLongValue("eventTime");
            }
            JSONObject dataValue = doc.getJSONObject("dataPointValue");
            for (int j = 1; j < 7; j++) {
                String aKey = "A" + j;
                String vKey = "V" + j;
                String wKey = "W" + j;
                // Every hit must carry A1..A6 and V1..V6 objects with a value. W is their product
                // for each reading, so its average is the mean of products, not the product of the
                // means.
                BigDecimal a = dataValue.getJSONObject(aKey).getBigDecimal("value");
                BigDecimal v = dataValue.getJSONObject(vKey).getBigDecimal("value");
                BigDecimal w = a.multiply(v);
                BigDecimal aAvg = avgMap.get(aKey);
                BigDecimal vAvg = avgMap.get(vKey);
                BigDecimal wAvg = avgMap.get(wKey);

                // The same running mean as in buildLineVO, but rounded half-up to two decimals at
                // each step. With readings 10 and 15, it goes 10.00, then 10 + 5 / 2 = 12.50.
                avgMap.put(aKey, aAvg.add(a.subtract(aAvg).divide(new BigDecimal(i + 1), 2, RoundingMode.HALF_UP)));
                avgMap.put(vKey, vAvg.add(v.subtract(vAvg).divide(new BigDecimal(i + 1), 2, RoundingMode.HALF_UP)));
                avgMap.put(wKey, wAvg.add(w.subtract(wAvg).divide(new BigDecimal(i + 1), 2, RoundingMode.HALF_UP)));

            }
        }

        List<EnergyTableVO> energyTableVOS = new ArrayList<>();
        // This is the span in seconds between the first and the last hit. With a single hit, or
        // with no hits, the span is 0.
        long range = (endTime - startTime) / 1000;
        String resourceName = "";
        // If no terminal has this id, the name stays empty and the rows are still built.
        Optional<Terminal> terminalOptional = terminalRepository.findById(resourceId);
        if (terminalOptional.isPresent()) {
            resourceName = terminalOptional.get().getResourceName();
        }
        for (int i = 1; i < 7; i++) {
            EnergyTableVO energyTableVO = new EnergyTableVO();
            energyTableVO.setResourceId(resourceId);
            energyTableVO.setResourceName(resourceName);
            energyTableVO.setItemName("区位" + i);
            // The average power is divided by 1000 and rounded up to two decimals. itemValue
            // multiplies it by the span in seconds first: an average W of 1500 over 3600 seconds
            // gives 1.50 and 5400.00.
            energyTableVO.setAvgValue(avgMap.get("W" + i).divide(new BigDecimal(1000), 2, RoundingMode.UP).toString());
            energyTableVO.setItemValue(avgMap.get("W" + i).multiply(BigDecimal.valueOf(range)).divide(new BigDecimal(1000), 2, RoundingMode.UP).toString());
            energyTableVOS.add(energyTableVO);
        }
        return energyTableVOS;
    }

    @Override
    public LineVO energyConsumptionMonitorLine(String resourceId) throws IOException {
        LineVO lineVO = new LineVO();
        List<String> keys = new ArrayList<>();
        Map<String, List<String>> values = new HashMap<>(8);
        Calendar calendar = new GregorianCalendar();
        Calendar calendarCopy = (Calendar) calendar.clone();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat keysFormat = new SimpleDateFormat("yyyy-MM-dd");
        String lte = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -1);
        String gte = dateFormat.format(calendar.getTime());
        Long count = getEsCount(resourceId, lte, gte);
        while (calendarCopy.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
            keys.add(keysFormat.format(calendar.getTime()));
        }
        //计算6路负荷
        Map<String, List<String>> wValues = new HashMap<>(8);
        buildLineVO(resourceId, keys, values, lte, gte, count);
        for (int i = 0; i < 6; i++) {
            List<String> wList = new ArrayList<>();
            // The getOrDefault fallback supplies zeros for a channel whose V or A series is
            // missing, so each output list still has one entry per key.
            List<String> vs = values.getOrDefault("V" + (i + 1), Collections.nCopies(keys.size(), "0"));
            List<String> as = values.getOrDefault("A" + (i + 1), Collections.nCopies(keys.size(), "0"));
            // The V and A lists have the same length and order as keys, because buildLineVO adds
            // one entry per key to each. A month without documents has no lists, and gives 0 on
            // every key.
            for (int j = 0; j < vs.size(); j++) {
                String v = vs.get(j);
                String a = as.get(j);
                // This is the product of that day's average V and average A. For 220 and 2 it
                // gives "440.0".
                double w = Double.parseDouble(v) * Double.parseDouble(a);
                wList.add(String.valueOf(w));
            }
            // The label is the channel number 1 to 6 followed by a fixed suffix.
            wValues.put((i + 1) + "号功率", wList);
        }
        lineVO.setKeys(keys);
        lineVO.setValues(wValues);
        return lineVO;
    }

    /**
     * Counts the same documents that getSearchHits fetches. The argument order is lte before gte,
     * which matches how every caller passes them.
     */
    private Long getEsCount(String resourceId, String lte, String gte) throws IOException {
        CountRequest countRequest = new CountRequest();
        countRequest.indices("es_terminal_event_data_parse");
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(new BoolQueryBuilder().must(new MatchQueryBuilder("resourceId", resourceId))
                .must(new ExistsQueryBuilder("dataPointValue"))
                .must(new RangeQueryBuilder("eventTime").format("yyyy-MM-dd HH:mm:ss").lte(lte).gte(gte)));
        countRequest.source(sourceBuilder);
        CountResponse count = highLevelClient.count(countRequest, RequestOptions.DEFAULT);
        return count.getCount();
    }
}
