/*
 * Builds dashboard figures for terminals that sit in child groups of one fixed parent group. Event
 * series, anomaly series and event lookups come from the es_terminal_event Elasticsearch index,
 * sent either as hand-built JSON over plain HTTP to esDB or through the injected
 * RestHighLevelClient. Command counts, terminal counts and group or terminal details come from
 * native SQL run through the EntityManager. Anomalies are found by scanning an event's detailInfo
 * text with regular expressions that count entries or pull out Addr ids, and those ids are then
 * joined back to groups in SQL. The spec ids, the parent group id and the two date formats are
 * shared static or instance settings, and each public method makes its own calls with no state
 * carried between requests.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.bss.business.dto.websocket.StatiscticsMsgDto;
import com.ai.bss.example.room.dto.LineVO;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.terminal.command.dto.GroupCountDto;
import com.ai.bss.terminal.command.dto.HainanSmartCattleDto;
import com.ai.bss.terminal.command.service.HainanSmartCattleService;
import com.ai.bss.terminal.dto.CountDto;
import com.ai.bss.terminal.dto.GroupDto;
import com.ai.bss.terminal.repository.GroupRepository;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.index.query.TermsQueryBuilder;
import org.elasticsearch.index.query.WildcardQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stateless Spring service. Every group-level figure is scoped to children of cattleUpGroupId and
 * to the three spec ids below, so changing those constants changes every count.
 */
@Service
@SuppressWarnings("unchecked")
public class HainanSmartCattleServiceImpl implements HainanSmartCattleService{
    private static final Logger log = LoggerFactory.getLogger(HainanSmartCattleServiceImpl.class);

    /**
     * Used for every native SQL query. Rows are mapped with Hibernate's aliasToBean, so each SQL
     * column alias must match a setter on the target DTO.
     */
    @Autowired
    private EntityManager entityManager;

    @Autowired
    private GroupRepository groupRepository;

    /**
     * Used only by getAnomalyDataInfo and getLatestSearchHits; the histogram queries bypass it and
     * post raw JSON to esDB.
     */
    @Autowired
    private RestHighLevelClient highLevelClient;

    /**
     * Appended directly into SQL text as the UP_GROUP_ID value, so it must stay a plain numeric
     * literal.
     */
    private static String cattleUpGroupId = "137";

    /** 主串id  */
    private static Long mainSpecId = 57700009101L;
    /** 副串id */
    private static Long viceSpecId = 57700009161L;
    /** 标签id */
    private static Long tagSpecId = 57700009156L;

    private static final String MAIN_SPEC_CODE = "main";
    private static final String VICE_SPEC_CODE = "vice";
    private static final String TAG_SPEC_CODE = "tag";

    /**
     * Joined directly in front of "/es_terminal_event/_search" by the three raw-HTTP queries, so
     * it must be a single base URL. "Empty" applies when the property is unset.
     */
    @Value("${spring.elasticsearch.rest.uris:Empty}")
    private String esDB;  // ES的URL

    /**
     * Index name for the high-level client searches; the raw-HTTP queries hard-code the same name
     * in their URL.
     */
    private String ES_TERMINAL_EVENT = "es_terminal_event";


    /**
     * FastDateFormat is thread-safe, so these shared instances can serve concurrent requests. Both
     * format in the JVM default time zone, while the ES queries state Asia/Shanghai explicitly.
     */
    private FastDateFormat dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
    private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd");

    @Override
    public LineVO countCurrentYearCommand() throws IOException {
        // The first four characters of yyyy-MM-dd are the year. The series runs from midnight on
        // January 1 of that year up to now.
        String currentYear = dateFormat.format(new Date()).substring(0,4);
        String startTime = currentYear + "-01-01 00:00:00";
        String endTime = dateTimeFormat.format(new Date());
        // ES buckets decide the keys. With min_doc_count 0 and extended_bounds set to the same
        // window, every month up to now gets a bucket even when it has no events.
        StatiscticsMsgDto statiscticsMsgDto = countGroupEventByTime(mainSpecId,"uploadInfo",startTime,endTime,"month");
        // Commands from terminals in child groups of cattleUpGroupId, grouped by MySQL DATE_FORMAT
        // "%m", so each name is a two-digit month such as "03".
        List<CountDto> commandList = countGroupCommandByTime(cattleUpGroupId,startTime,endTime,"%m");
        List<String> keyList = new ArrayList<>();
        List<String> commandNumList = new ArrayList<>();
        // For each ES bucket, characters 5–7 of "yyyy-MM-dd HH:mm:ss" give the month, for example
        // "03". The matching command row is found by a linear scan, and months with no command
        // rows stay 0.
        for (String key : statiscticsMsgDto.getKeyList()){
            String month = key.substring(5,7);
            Long num = 0L;
            for (CountDto dto : commandList){
                if (month.equals(dto.getName())){
                    num = dto.getCountValue();
                    break;
                }
            }
            // keyList, commandNumList and, below, evenNumList are built in the same bucket order,
            // so index i in each refers to the same month.
            keyList.add(month);
            commandNumList.add(String.valueOf(num));
        }
        List<String> evenNumList = new ArrayList<>();
        for (Long value : statiscticsMsgDto.getValueList()){
            evenNumList.add(String.valueOf(value));
        }
        // The receiving side reads these two series from the keys "even" and "command"; renaming
        // them changes the output contract.
        Map<String,List<String>> map = new HashMap<>();
        map.put("even",evenNumList);
        map.put("command",commandNumList);
        LineVO lineVO = new LineVO();
        lineVO.setKeys(keyList);
        lineVO.setValues(map);
        return lineVO;
    }

    @Override
    public LineVO countCurrentDayCommand() throws IOException {
        // Same alignment as countCurrentYearCommand, but the window runs from today's midnight to
        // now in hourly buckets, matched against "%H" command groups.
        String currentDate = dateFormat.format(new Date());
        String startTime = currentDate + " 00:00:00";
        String endTime = dateTimeFormat.format(new Date());
        StatiscticsMsgDto statiscticsMsgDto = countGroupEventByTime(mainSpecId,"uploadInfo",startTime,endTime,"hour");
        List<CountDto> commandList = countGroupCommandByTime(cattleUpGroupId,startTime,endTime,"%H");
        List<String> keyList = new ArrayList<>();
        List<String> commandNumList = new ArrayList<>();
        for (String key : statiscticsMsgDto.getKeyList()){
            // Characters 11–13 of "yyyy-MM-dd HH:mm:ss" are the hour, so a bucket at 09:00:00
            // gives "09". It matches the "%H" name "09" and is labelled "09:00".
            String hour = key.substring(11,13);
            Long num = 0L;
            for (CountDto dto : commandList){
                if (hour.equals(dto.getName())){
                    num = dto.getCountValue();
                    break;
                }
            }
            keyList.add(hour + ":00");
            commandNumList.add(String.valueOf(num));
        }
        List<String> evenNumList = new ArrayList<>();
        for (Long value : statiscticsMsgDto.getValueList()){
            evenNumList.add(String.valueOf(value));
        }
        Map<String,List<String>> map = new HashMap<>();
        map.put("even",evenNumList);
        map.put("command",commandNumList);
        LineVO lineVO = new LineVO();
        lineVO.setKeys(keyList);
        lineVO.setValues(map);
        return lineVO;
    }

    /**
     * @param resourceSpecId
     * @param eventType
     * @param startTime
     * @param endTime
     * @param timeType hour/day/month
     */
    private StatiscticsMsgDto countGroupEventByTime(Long resourceSpecId, String eventType, String startTime, String endTime, String timeType) {
        // Fills a JSON template by plain text replacement. It must match the spec id, optionally
        // the messageType, and an eventTime range, with size 0 so only the agg1 date_histogram
        // comes back. Inserted values are not JSON-escaped, so they must not contain quotes or
        // backslashes.
        StatiscticsMsgDto statiscticsMsgDto = new StatiscticsMsgDto();
        String resourceSpecIdStr = "{\"match\":{\"resourceSpecId\":\"${resourceSpecId}\"}}";
        String eventTypeStr = ",{\"match\":{\"messageType\":\"${eventType}\"}}";
        String rangeStr = ",{\"range\":{\"eventTime\":{\"gte\":\"${gte}\",\"lte\":\"${lte}\",\"time_zone\": \"Asia/Shanghai\", \"format\":\"yyyy-MM-dd HH:mm:ss\"}}}";
        String searchStr = "{\"query\":{\"bool\":{\"must\":[{\"bool\":{\"should\":[${resourceSpecId}]}}${topic}${range}]}},\"size\":0,\"aggs\":{\"agg1\":{\"date_histogram\":{\"field\":\"eventTime\",\"interval\":\"${interval}\",\"format\":\"yyyy-MM-dd HH:mm:ss\",\"time_zone\": \"Asia/Shanghai\",\"min_doc_count\":0,\"extended_bounds\":{\"min\":\"${min}\",\"max\":\"${max}\"}}}}}";
        // Returns before any HTTP call; keyList and valueList stay unset on the returned dto.
        if (resourceSpecId == null){
            return statiscticsMsgDto;
        }
        // The inner clause gets its own ${resourceSpecId} filled first, so no placeholder is left
        // behind when it is spliced into the outer template.
        searchStr = searchStr.replace("${resourceSpecId}", resourceSpecIdStr.replace("${resourceSpecId}", String.valueOf(resourceSpecId)));

        // timeType becomes the histogram interval (hour, day or month). min and max use the same
        // times as the range, so buckets span the whole window.
        searchStr = searchStr.replace("${interval}",timeType);
        searchStr = searchStr.replace("${min}",startTime);
        searchStr = searchStr.replace("${max}",endTime);

        // The range clause carries its own leading comma, which joins it into the must array after
        // the should block.
        rangeStr = rangeStr.replace("${gte}",startTime);
        rangeStr = rangeStr.replace("${lte}",endTime);
        searchStr = searchStr.replace("${range}",rangeStr);

        // With no event type, the messageType clause is dropped entirely. Otherwise its leading
        // comma places it between the should block and the range.
        if (StringUtils.isEmpty(eventType)){
            searchStr = searchStr.replace("${topic}","");
        }else {
            eventTypeStr = eventTypeStr.replace("${eventType}", eventType);
            searchStr = searchStr.replace("${topic}",eventTypeStr);
        }

        /**
         * 2. 调ES接口获取分组数据
         */
        HttpPost httpPost = new HttpPost(esDB+"/es_terminal_event/_search");
        // A new default client is created for each call.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
        StringEntity se = new StringEntity(searchStr, StandardCharsets.UTF_8);
        httpPost.setEntity(se);
        // resp stays "" when the status is not 200 or when the request or body read fails; those
        // failures are only logged.
        CloseableHttpResponse response = null;
        String resp = "";
        try{
            response = httpClient.execute(httpPost);
            try {
                // The body is read only on HTTP 200; any other status leaves resp empty.
                if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    resp = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }finally {
                // The response is closed in finally, whether or not the body was read.
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        log.error(e.getMessage(),e);
                    }
                }
            }
        } catch (IOException e) {
            log.error("sendPost Exception:",e);
        }
        /**
         * 3. 解析结果
         */
        JSONArray buckets = JSONObject.parseObject(resp).getJSONObject("aggregations").getJSONObject("agg1").getJSONArray("buckets");
        // Reads aggregations.agg1.buckets. Each bucket gives key_as_string, formatted yyyy-MM-dd
        // HH:mm:ss in Shanghai time, and doc_count, the number of events in that interval.
        List<String> keyList = new ArrayList<>();
        List<Long> valueList = new ArrayList<>();
        // date_histogram returns buckets in ascending time order, which is the order the callers
        // depend on when aligning by index.
        for (Object bucket : buckets){
            JSONObject bucketJson = (JSONObject)bucket;
            keyList.add(bucketJson.getString("key_as_string"));
            valueList.add(bucketJson.getLong("doc_count"));
        }
        statiscticsMsgDto.setKeyList(keyList);
        statiscticsMsgDto.setValueList(valueList);
        return statiscticsMsgDto;
    }
    @Deprecated
    private StatiscticsMsgDto countGroupEventByTime(List<String> deviceIds, String eventType, String startTime, String endTime, String timeType) {
        // Same query as the spec-id version, except the should block ORs one resourceId match per
        // device id. An empty or null list returns a dto with unset lists.
        StatiscticsMsgDto statiscticsMsgDto = new StatiscticsMsgDto();
        String resourceIdStr = "{\"match\":{\"resourceId\":\"${resourceId}\"}}";
        String eventTypeStr = ",{\"match\":{\"messageType\":\"${eventType}\"}}";
        String rangeStr = ",{\"range\":{\"eventTime\":{\"gte\":\"${gte}\",\"lte\":\"${lte}\",\"time_zone\": \"Asia/Shanghai\", \"format\":\"yyyy-MM-dd HH:mm:ss\"}}}";
        String searchStr = "{\"query\":{\"bool\":{\"must\":[{\"bool\":{\"should\":[${resourceId}]}}${topic}${range}]}},\"size\":0,\"aggs\":{\"agg1\":{\"date_histogram\":{\"field\":\"eventTime\",\"interval\":\"${interval}\",\"format\":\"yyyy-MM-dd HH:mm:ss\",\"time_zone\": \"Asia/Shanghai\",\"min_doc_count\":0,\"extended_bounds\":{\"min\":\"${min}\",\"max\":\"${max}\"}}}}}";
        if (CollectionUtils.isEmpty(deviceIds)){
            return statiscticsMsgDto;
        }
        // Joins the match clauses with commas inside the should array; two ids give two
        // comma-separated clauses.
        StringBuilder resourceTemp = new StringBuilder();
        for (int id = 0;id< deviceIds.size();id++){
            if (id != 0){
                resourceTemp.append(",");
            }
            resourceTemp.append(resourceIdStr.replace("${resourceId}",deviceIds.get(id)));
        }
        searchStr = searchStr.replace("${resourceId}",resourceTemp.toString());

        searchStr = searchStr.replace("${interval}",timeType);
        searchStr = searchStr.replace("${min}",startTime);
        searchStr = searchStr.replace("${max}",endTime);

        rangeStr = rangeStr.replace("${gte}",startTime);
        rangeStr = rangeStr.replace("${lte}",endTime);
        searchStr = searchStr.replace("${range}",rangeStr);

        // Same optional messageType handling as the spec-id overload.
        if (StringUtils.isEmpty(eventType)){
            searchStr = searchStr.replace("${topic}","");
        }else {
            eventTypeStr = eventTypeStr.replace("${eventType}", eventType);
            searchStr = searchStr.replace("${topic}",eventTypeStr);
        }

        /**
         * 2. 调ES接口获取分组数据
         */
        HttpPost httpPost = new HttpPost(esDB+"/es_terminal_event/_search");
        CloseableHttpClient httpClient = HttpClients.createDefault();
        httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
        StringEntity se = new StringEntity(searchStr, StandardCharsets.UTF_8);
        httpPost.setEntity(se);
        CloseableHttpResponse response = null;
        String resp = "";
        try{
            // Same HTTP handling as above: resp stays "" unless the status is 200.
            response = httpClient.execute(httpPost);
            try {
                if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    resp = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        log.error(e.getMessage(),e);
                    }
                }
            }
        } catch (IOException e) {
            log.error("sendPost Exception:",e);
        }
        /**
         * 3. 解析结果
         */
        JSONArray buckets = JSONObject.parseObject(resp).getJSONObject("aggregations").getJSONObject("agg1").getJSONArray("buckets");
        // Same bucket parsing as the spec-id overload, in ascending time order.
        List<String> keyList = new ArrayList<>();
        List<Long> valueList = new ArrayList<>();
        for (Object bucket : buckets){
            JSONObject bucketJson = (JSONObject)bucket;
            keyList.add(bucketJson.getString("key_as_string"));
            valueList.add(bucketJson.getLong("doc_count"));
        }
        statiscticsMsgDto.setKeyList(keyList);
        statiscticsMsgDto.setValueList(valueList);
        return statiscticsMsgDto;
    }

    /**
     * Counts command rows per formatted COMMAND_TIME. dateType is a MySQL DATE_FORMAT pattern,
     * placed into the SQL text, and becomes the name column, for example "%H" gives "09".
     */
    private List<CountDto> countGroupCommandByTime(String groupId,String startTime,String endTime,String dateType) {
        StringBuilder sqlValue = new StringBuilder(" select count(1) countValue ,DATE_FORMAT(iot.COMMAND_TIME ,'")
                .append(dateType).append("') name ");
        StringBuilder sqlFrom = new StringBuilder(" from res_terminal_command iot ");
        StringBuilder sqlParam = new StringBuilder(" where 1=1 ");
        // Limits commands to terminals related to any group whose UP_GROUP_ID equals groupId. The
        // WHERE on t1 makes the left join behave like an inner join.
        if (!StringUtils.isEmpty(groupId)){
            sqlParam.append(" and  ( iot.RESOURCE_ID in (select t2.TERMINAL_ID from res_terminal_group_rel t2 left join res_group t1 on t1.GROUP_ID = t2.GROUP_ID ")
                    .append(" where t1.UP_GROUP_ID = ").append(groupId).append(" ))");
        }
        // Bounds are strict and compared against quoted literals, so startTime and endTime must be
        // in yyyy-MM-dd HH:mm:ss form.
        sqlParam.append(" and iot.COMMAND_TIME > '").append(startTime).append("' and iot.COMMAND_TIME < '").append(endTime).append("'");
        // Groups and orders by the select alias name, which MySQL accepts.
        sqlParam.append(" group by name order by name ");

        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = this.entityManager.createNativeQuery(sqlStr);
        // count(1) is read as Long and name as String, then set onto CountDto through its setters.
        query.unwrap(SQLQuery.class).addScalar("name", StandardBasicTypes.STRING)
                .addScalar("countValue", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(CountDto.class));
        return query.getResultList();
    }
    @Deprecated
    private List<String> getDeviceIdBySpecAndGroup(Long specId, Long groupId,String upGroupId) {
        StringBuilder sqlStr = new StringBuilder(" select t.RESOURCE_ID name ");
        sqlStr.append(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlStr.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        sqlStr.append(" where 1=1 and t.SPEC_ID = ").append(specId);
        if (groupId != null){
            sqlStr.append(" and g.GROUP_ID = ").append(groupId);
        } else if (StringUtils.isNotEmpty(upGroupId)){
            sqlStr.append(" and g.UP_GROUP_ID = ").append(upGroupId);
        }
        Query query = entityManager.createNativeQuery(sqlStr.toString());
        query.unwrap(SQLQuery.class)
                .addScalar("name", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(CountDto.class));
        // CountDto is used only to carry the id string in its name property.
        List<CountDto> list = query.getResultList();
        List<String> resultList = new ArrayList<>();
        for (CountDto dto : list){
            resultList.add(dto.getName());
        }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> countTerminalBySpec() {
        // One row per spec id, counting relation rows, so a terminal in two child groups is
        // counted twice. Each row becomes a map of specId, code ("" for other specs) and num.
        StringBuilder sqlValue = new StringBuilder(" select count(t.RESOURCE_ID) terminalNum,t.SPEC_ID specId ");
        StringBuilder sqlFrom = new StringBuilder(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlFrom.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        StringBuilder sqlParam = new StringBuilder(" where 1=1 and g.UP_GROUP_ID = ").append(cattleUpGroupId);
        // Only children of cattleUpGroupId are included, through g.UP_GROUP_ID.
        sqlParam.append(" group by t.SPEC_ID ");

        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = this.entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class).addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("terminalNum", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(GroupCountDto.class));
        List<GroupCountDto> dtoList = query.getResultList();
        List<Map<String, Object>> resultList = new ArrayList<>();
        dtoList.forEach(dto -> {
            Map<String, Object> map = new HashMap<>();
            map.put("specId",dto.getSpecId());
            map.put("code",transFormCodeById(dto.getSpecId()));
            map.put("num",dto.getTerminalNum());
            resultList.add(map);
        });
        return resultList;
    }

    @Override
    public List<Map<String, Object>> countTerminalByGroup() {
        // An empty result yields an empty list before any ES call is made.
        List<GroupCountDto> list = countTerminalNumByGroup(cattleUpGroupId);
        if (CollectionUtils.isEmpty(list)){
            return new ArrayList<>();
        }
        // Groups rows by group id into a HashMap, so the order of the returned groups is not
        // defined.
        Map<Long,List<GroupCountDto>> groupMap = list.stream().collect(Collectors.groupingBy(GroupCountDto::getGroupId));
        List<Map<String, Object>> resultList = new ArrayList<>();
        groupMap.forEach((groupId,dtoList) -> {
            Map<String, Object> groupCountMap = new HashMap<>();
            // Every dto in one bucket has the same group id and name, so the first one supplies
            // them.
            groupCountMap.put("groupId",dtoList.get(0).getGroupId());
            groupCountMap.put("groupName",dtoList.get(0).getGroupName());
            dtoList.forEach(dto -> {
                // Adds one key per spec code holding that spec's terminal count. Specs outside the
                // three known ids all map to "", so they overwrite each other's entry.
                groupCountMap.put(transFormCodeById(dto.getSpecId()),dto.getTerminalNum());
            });
            resultList.add(groupCountMap);
        });
        // For each group, mrwmaNum is the anomaly count from the newest uploadInfo event among the
        // group's main-spec terminals. Example: tag 20 with 3 anomalous entries gives mrwmaNum 3
        // and normalNum 17.
        for (Map<String, Object> map : resultList){
            // A group with no main-spec terminal gives an empty id list. Per getLatestSearchHits
            // that matches no event, so mrwmaNum stays 0.
            List<String> resourceIds = getDeviceIdBySpecAndGroup(mainSpecId,TypeUtils.castToLong(map.get("groupId")));
            SearchHit hit = getLatestSearchHits(resourceIds,null);
            int mrwmaNum = 0;
            if (hit != null){
                JSONObject source = JSON.parseObject(hit.getSourceAsString());
                if (source != null){
                    int[] count = parseSourceDataForAllNum(source);
                    // Index 1 of parseSourceDataForAllNum is the anomaly count, meaning entries
                    // whose value holds Motion 0.
                    mrwmaNum = count[1];
                }
            }
            map.put("mrwmaNum",mrwmaNum);
            // A group with no tag terminals has no "tag" key, and the default 0 is used.
            map.put("normalNum",TypeUtils.castToInt(map.getOrDefault(TAG_SPEC_CODE, 0)) - mrwmaNum);
        }
        return resultList;
    }

    private List<GroupCountDto> countTerminalNumByGroup(String groupId) {
        // One row per (spec, child group), carrying the group id and name so countTerminalByGroup
        // can pivot the rows per group.
        StringBuilder sqlValue = new StringBuilder(" select count(t.RESOURCE_ID) terminalNum,t.SPEC_ID specId," +
                "g.GROUP_ID groupId,g.GROUP_NAME groupName ");
        StringBuilder sqlFrom = new StringBuilder(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlFrom.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        // groupId is appended as SQL text, so it must be a numeric literal.
        StringBuilder sqlParam = new StringBuilder(" where 1=1 and g.UP_GROUP_ID = ").append(groupId);
        sqlParam.append(" group by t.SPEC_ID,g.GROUP_ID,g.GROUP_NAME ");

        String sqlStr = sqlValue.append(sqlFrom).append(sqlParam).toString();
        Query query = this.entityManager.createNativeQuery(sqlStr);
        query.unwrap(SQLQuery.class).addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("groupName", StandardBasicTypes.STRING)
                .addScalar("specId", StandardBasicTypes.LONG)
                .addScalar("terminalNum", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.aliasToBean(GroupCountDto.class));
        return query.getResultList();
    }

    private String transFormCodeById(Long specId) {
        // specId must be non-null because equals is called on it. Any id other than the three
        // constants maps to "".
        if (specId.equals(mainSpecId)){
            return MAIN_SPEC_CODE;
        } else if (specId.equals(viceSpecId)){
            return VICE_SPEC_CODE;
        } else if (specId.equals(tagSpecId)){
            return TAG_SPEC_CODE;
        }
        return "";
    }

    /**
     * 统计当前异常
     * @param timeType year/month/day
     */
    @Override
    public StatiscticsMsgDto countAnomaly(String timeType) {
        // Picks the window start and bucket size: "year" starts January 1 with monthly buckets,
        // "month" starts on the 1st with daily buckets, and "day" starts at midnight with hourly
        // buckets. timeType must be one of these, because otherwise null reaches String.replace
        // and a NullPointerException is thrown.
        String startTime = null;
        String interval = null;
        String currentDate = dateFormat.format(new Date());
        switch (timeType){
            case "year":
                // substring(0,7) of yyyy-MM-dd gives yyyy-MM, so the start is the first day of the
                // current month.
                startTime = currentDate.substring(0,4) + "-01-01 00:00:00";
                interval = "month";
                break;
            case "month":
                startTime = currentDate.substring(0,7) + "-01 00:00:00";
                interval = "day";
                break;
            case "day":
                startTime = currentDate + " 00:00:00";
                interval = "hour";
                break;
            default:
                break;
        }
        String endTime = dateTimeFormat.format(new Date());
        // The wildcard text targets entries holding Motion 0. It is inserted raw into the JSON
        // body, so its backslashes go through Java unescaping and then JSON unescaping before
        // Elasticsearch sees them.
        return countAnomalyEventByTime(mainSpecId,startTime,endTime,interval,"*\\\\\\\\\\\\\\\"Motion\\\\\\\\\\\\\\\":0*");
    }

    private StatiscticsMsgDto countAnomalyEventByTime(Long resourceSpecId, String startTime, String endTime, String interval,String anomalyString) {

        // Unlike countGroupEventByTime, this uses exact term clauses, always restricts to
        // uploadInfo, and adds a wildcard on detailInfo. The histogram counts matching events, not
        // anomalous entries within them.
        StatiscticsMsgDto statiscticsMsgDto = new StatiscticsMsgDto();
        String searchStr = "{\"query\":{\"bool\":{\"must\":[{\"term\":{\"resourceSpecId\":\"${resourceSpecId}\"}}," +
                "{\"term\":{\"messageType\":\"uploadInfo\"}},{\"wildcard\":{\"detailInfo\":\"${anomalyString}\"}}," +
                "{\"range\":{\"eventTime\":{\"gte\":\"${gte}\",\"lte\":\"${lte}\",\"time_zone\":\"Asia/Shanghai\"," +
                "\"format\":\"yyyy-MM-dd HH:mm:ss\"}}}]}},\"size\":0,\"aggs\":{\"agg1\":{\"date_histogram\":{\"field\":\"eventTime\"," +
                "\"interval\":\"${interval}\",\"format\":\"yyyy-MM-dd HH:mm:ss\",\"time_zone\":\"Asia/Shanghai\",\"min_doc_count\":0," +
                "\"extended_bounds\":{\"min\":\"${min}\",\"max\":\"${max}\"}}}}}";
        // A null spec id returns a dto with unset lists and makes no request.
        if (resourceSpecId == null){
            return statiscticsMsgDto;
        }
        // Each placeholder appears once. min and gte both take startTime, and max and lte both
        // take endTime, so the buckets cover exactly the filtered range.
        searchStr = searchStr.replace("${resourceSpecId}",String.valueOf(resourceSpecId));
        searchStr = searchStr.replace("${interval}",interval);
        searchStr = searchStr.replace("${anomalyString}",anomalyString);
        searchStr = searchStr.replace("${min}",startTime);
        searchStr = searchStr.replace("${max}",endTime);
        searchStr = searchStr.replace("${gte}",startTime);
        searchStr = searchStr.replace("${lte}",endTime);

        /**
         * 2. 调ES接口获取分组数据
         */
        HttpPost httpPost = new HttpPost(esDB+"/es_terminal_event/_search");
        CloseableHttpClient httpClient = HttpClients.createDefault();
        httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
        StringEntity se = new StringEntity(searchStr, StandardCharsets.UTF_8);
        httpPost.setEntity(se);
        CloseableHttpResponse response = null;
        String resp = "";
        try{
            // Same HTTP handling as the other raw queries: the body is read only on 200.
            response = httpClient.execute(httpPost);
            try {
                if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    resp = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        log.error(e.getMessage(),e);
                    }
                }
            }
        } catch (IOException e) {
            log.error("sendPost Exception:",e);
        }
        /**
         * 3. 解析结果
         */
        JSONArray buckets = JSONObject.parseObject(resp).getJSONObject("aggregations").getJSONObject("agg1").getJSONArray("buckets");
        // Builds the series from the histogram buckets in ascending time order, as in
        // countGroupEventByTime.
        List<String> keyList = new ArrayList<>();
        List<Long> valueList = new ArrayList<>();
        for (Object bucket : buckets){
            JSONObject bucketJson = (JSONObject)bucket;
            keyList.add(bucketJson.getString("key_as_string"));
            valueList.add(bucketJson.getLong("doc_count"));
        }
        statiscticsMsgDto.setKeyList(keyList);
        statiscticsMsgDto.setValueList(valueList);
        return statiscticsMsgDto;
    }

    @Override
    public List<HainanSmartCattleDto> queryLatestAnomaly(int num) throws IOException {
        // Fetches up to num newest anomaly events for the main spec. Each event can name several
        // anomalous terminals, and the whole event's rows are added before the limit is checked.
        // Example: num 5, an event with 3 rows and then one with 4 returns 7.
        SearchHit[] hits = getAnomalyDataInfo(mainSpecId,num,"*\\\\\\\"Motion\\\\\\\":0*");
        List<HainanSmartCattleDto> dtoList = new ArrayList<>();
        if (hits != null && hits.length > 0){
            for (SearchHit hit : hits){
                JSONObject source = JSON.parseObject(hit.getSourceAsString());
                // The ES document id is copied onto each row; queryPageLatestAnomalyByGroup looks
                // events up by this _id.
                String eventId = hit.getId();
                if (source != null){
                    String eventTime = source.getString("eventTimeStr");
                    // Addr values from anomaly entries are used as res_terminal RESOURCE_IDs in
                    // the SQL join.
                    List<String> anomalyIdList = parseSourceDataForAnomalyIdList(source);
                    List<HainanSmartCattleDto> cattleDtoList = getCattleDtoByTerminalId(anomalyIdList);
                    cattleDtoList.forEach(d -> {
                        // Rows with an empty group code show the group id instead.
                        if (StringUtils.isEmpty(d.getGroupCode())){
                            d.setGroupCode(String.valueOf(d.getGroupId()));
                        }
                        d.setEventId(eventId);
                        d.setEventTime(eventTime);
                    });
                    dtoList.addAll(cattleDtoList);
                    if (dtoList.size() >= num){
                        return dtoList;
                    }
                }
            }
        }
        return dtoList;
    }

    /**
     * Searches the newest num events whose resourceSpecId term and detailInfo wildcard both match,
     * sorted by eventTime descending. There is no messageType filter here, and IOException
     * propagates to the caller.
     */
    private SearchHit[] getAnomalyDataInfo(Long resourceSpecId, int num, String anomalyString) throws IOException {

        SearchRequest request = new SearchRequest(new String[]{ES_TERMINAL_EVENT});
        BoolQueryBuilder boolBuilder = new BoolQueryBuilder();
        boolBuilder.must(new TermQueryBuilder("resourceSpecId",String.valueOf(resourceSpecId)));
        boolBuilder.must(new WildcardQueryBuilder("detailInfo",anomalyString));

        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(boolBuilder);
        sourceBuilder.sort("eventTime", SortOrder.DESC);
        sourceBuilder.size(num);
        request.source(sourceBuilder);
        SearchResponse search = this.highLevelClient.search(request, RequestOptions.DEFAULT);
        return search.getHits().getHits();
    }

    @Deprecated
    private SearchHit[] getAnomalyDataInfo(List<String> resourceIds, int num, String anomalyString) throws IOException {

        SearchRequest request = new SearchRequest(new String[]{ES_TERMINAL_EVENT});
        BoolQueryBuilder boolBuilder = new BoolQueryBuilder();
        boolBuilder.must(new TermsQueryBuilder("resourceId",resourceIds.toArray()));
        boolBuilder.must(new WildcardQueryBuilder("detailInfo",anomalyString));

        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(boolBuilder);
        sourceBuilder.sort("eventTime", SortOrder.DESC);
        sourceBuilder.size(num);
        request.source(sourceBuilder);
        SearchResponse search = this.highLevelClient.search(request, RequestOptions.DEFAULT);
        return search.getHits().getHits();
    }

    private List<HainanSmartCattleDto> getCattleDtoByTerminalId(List<String> resourceIds) {
        // an empty IN list would not be valid SQL
        if (CollectionUtils.isEmpty(resourceIds)){
            return new ArrayList<>();
        }
        // Returns one row per terminal-group relation, so a terminal in two groups appears twice.
        StringBuilder sqlStr = new StringBuilder(" select g.GROUP_ID groupId,g.GROUP_CODE groupCode,g.GROUP_NAME groupName," +
                "t.RESOURCE_ID tagId,t.TERMINAL_SN tagCode,t.resource_name tagName ");
        sqlStr.append(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlStr.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        sqlStr.append(" where 1=1 ");
        sqlStr.append(" and t.RESOURCE_ID in (:resourceIds) ");

        Query query = entityManager.createNativeQuery(sqlStr.toString());
        // The list is bound as a collection parameter, which Hibernate expands into the IN list.
        query.setParameter("resourceIds", resourceIds);
        query.unwrap(SQLQuery.class)
                .addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("groupCode", StandardBasicTypes.STRING)
                .addScalar("groupName", StandardBasicTypes.STRING)
                .addScalar("tagId", StandardBasicTypes.STRING)
                .addScalar("tagCode", StandardBasicTypes.STRING)
                .addScalar("tagName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(HainanSmartCattleDto.class));
        return query.getResultList();
    }

    private List<HainanSmartCattleDto> getCattleDtoByTerminalIdForPage(List<String> resourceIds,String terminalSn,int start, int num) {
        // an empty IN list would not be valid SQL
        if (CollectionUtils.isEmpty(resourceIds)){
            return new ArrayList<>();
        }
        // Same join as getCattleDtoByTerminalId, optionally narrowed by terminal serial and paged
        // in SQL.
        StringBuilder sqlStr = new StringBuilder(" select g.GROUP_ID groupId,g.GROUP_CODE groupCode,g.GROUP_NAME groupName," +
                "t.RESOURCE_ID tagId,t.TERMINAL_SN tagCode,t.resource_name tagName ");
        sqlStr.append(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlStr.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        sqlStr.append(" where 1=1 ");
        sqlStr.append(" and t.RESOURCE_ID in (:resourceIds) ");
        if (StringUtils.isNotEmpty(terminalSn)){
            sqlStr.append(" and t.TERMINAL_SN like :terminalSn ");
        }
        // Ordering by TERMINAL_SN keeps page boundaries stable between requests.
        sqlStr.append(" order by t.TERMINAL_SN ");
        // MySQL LIMIT offset,count. Page 2 with size 10 gives start 10 and "limit 10,10".
        sqlStr.append(" asc limit ").append(start).append(",").append(num);

        Query query = entityManager.createNativeQuery(sqlStr.toString());
        query.setParameter("resourceIds", resourceIds);
        if (StringUtils.isNotEmpty(terminalSn)){
            // Wrapped in % on both sides to match the serial anywhere.
            query.setParameter("terminalSn", "%" + terminalSn + "%");
        }
        query.unwrap(SQLQuery.class)
                .addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("groupCode", StandardBasicTypes.STRING)
                .addScalar("groupName", StandardBasicTypes.STRING)
                .addScalar("tagId", StandardBasicTypes.STRING)
                .addScalar("tagCode", StandardBasicTypes.STRING)
                .addScalar("tagName", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(HainanSmartCattleDto.class));
        return query.getResultList();
    }

    @Deprecated
    private List<String> parseSourceDataForIdList(JSONObject source) {
        // Walks detailInfo as a JSON object through data.params.properties.Tag and collects Addr
        // for each tag whose value has Motion "0". A missing data object returns an empty list.
        List<String> list = new ArrayList<>();
        JSONObject data = source.getJSONObject("detailInfo").getJSONObject("data");
        if (data != null){
            JSONObject properties = data.getJSONObject("params").getJSONObject("properties");
            if (properties != null){
                JSONArray tags = properties.getJSONArray("Tag");
                for (Object obj : tags){
                    JSONObject tag = (JSONObject)obj;
                    JSONObject value = tag.getJSONObject("value");
                    if ("0".equals(value.getString("Motion"))){
                        list.add(value.getString("Addr"));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public List<HainanSmartCattleDto> queryPageGroupList(GroupDto groupDto, PageInfo page) {
        // Lists child groups of cattleUpGroupId with the count of their tag-spec terminals,
        // filters them by code or name, and pages in memory. Only rows in the page window get ES
        // figures.
        StringBuilder sqlStr = new StringBuilder(" select g.GROUP_ID groupId,g.GROUP_CODE groupCode,g.GROUP_NAME groupName," +
                "count(t.RESOURCE_ID) tagTotalNum ");
        sqlStr.append(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        // The spec condition sits in the inner join, so groups with no tag-spec terminal do not
        // appear at all.
        sqlStr.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID and t.SPEC_ID = ").append(tagSpecId);
        sqlStr.append(" where 1=1 and g.UP_GROUP_ID = ").append(cattleUpGroupId);
        if (StringUtils.isNotBlank(groupDto.getGroupCode())){
            // The filter uses a substring LIKE on the group's code and name columns.
            sqlStr.append(" and g.GROUP_CODE like :groupCode");
        }
        if (StringUtils.isNotBlank(groupDto.getGroupName())){
            sqlStr.append(" and g.GROUP_NAME like :groupName");
        }
        sqlStr.append(" group by g.GROUP_ID ,g.GROUP_CODE ,g.GROUP_NAME ");

        Query query = entityManager.createNativeQuery(sqlStr.toString());
        if (StringUtils.isNotBlank(groupDto.getGroupCode())){
            query.setParameter("groupCode", "%" + groupDto.getGroupCode() + "%");
        }
        if (StringUtils.isNotBlank(groupDto.getGroupName())){
            query.setParameter("groupName", "%" + groupDto.getGroupName() + "%");
        }
        query.unwrap(SQLQuery.class)
                .addScalar("groupId", StandardBasicTypes.LONG)
                .addScalar("groupCode", StandardBasicTypes.STRING)
                .addScalar("groupName", StandardBasicTypes.STRING)
                .addScalar("tagTotalNum", StandardBasicTypes.INTEGER)
                .setResultTransformer(Transformers.aliasToBean(HainanSmartCattleDto.class));
        List<HainanSmartCattleDto> list = query.getResultList();
        // The total is the number of matching groups, counted before paging.
        page.setTotalNumber(list.size());
        // pageNumber is 1-based. Page 2 of size 10 covers indexes 10–19, further capped at
        // list.size().
        int i = (page.getPageNumber() -1) * page.getPageSize();
        int end = page.getPageNumber() * page.getPageSize();
        for (;i<list.size() && i<end; i++){
            HainanSmartCattleDto dto = list.get(i);
            if (StringUtils.isEmpty(dto.getGroupCode())){
                dto.setGroupCode(String.valueOf(dto.getGroupId()));
            }
            // The total is taken as the tag count. The online and anomaly counts default to 0 when
            // the group has no event.
            dto.setCattleTotalNum(dto.getTagTotalNum());
            dto.setTagOnLineNum(0);
            dto.setMrwmaNum(0);
            // The newest uploadInfo event among the group's main-spec terminals supplies the
            // figures: index 0, all entries, is shown as online, and index 1 as anomalies.
            List<String> resourceIds = getDeviceIdBySpecAndGroup(mainSpecId,dto.getGroupId());
            SearchHit hit = getLatestSearchHits(resourceIds,null);
            if (hit != null){
                JSONObject source = JSON.parseObject(hit.getSourceAsString());
                if (source != null){
                    dto.setEventTime(source.getString("eventTimeStr"));
                    dto.setEventId(hit.getId());
                    int[] count = parseSourceDataForAllNum(source);
                    dto.setTagOnLineNum(count[0]);
                    dto.setMrwmaNum(count[1]);
                }
            }
        }
        return list;
    }

    @Override
    public List<HainanSmartCattleDto> queryPageLatestAnomalyByGroup(HainanSmartCattleDto cattleDto, PageInfo page) {
        // Loads one event by its ES _id, extracts the anomalous Addr ids, and pages their group
        // rows in SQL. An empty eventId drops the _id filter, so the newest uploadInfo event
        // overall is used.
        List<String> idList = new ArrayList<>();
        String eventTime = null;
        String eventId = cattleDto.getEventId();
        SearchHit hit = getLatestSearchHits(null,eventId);
        if (hit != null){
            JSONObject source = JSON.parseObject(hit.getSourceAsString());
            if (source != null){
                eventTime = source.getString("eventTimeStr");
                idList = parseSourceDataForAnomalyIdList(source);
            }
        }
        // The total is the number of parsed ids. It is counted before the SQL join and the serial
        // filter, so it can differ from the number of rows actually available.
        page.setTotalNumber(idList.size());
        // Uses the same 1-based page arithmetic as queryPageGroupList, but the offset goes to SQL
        // LIMIT.
        int start = (page.getPageNumber() -1) * page.getPageSize();
        List<HainanSmartCattleDto> cattleDtoList = getCattleDtoByTerminalIdForPage(idList,cattleDto.getTagCode(),
                start, page.getPageSize());
        for (HainanSmartCattleDto dto : cattleDtoList) {
            if (StringUtils.isEmpty(dto.getGroupCode())) {
                dto.setGroupCode(String.valueOf(dto.getGroupId()));
            }
            // Every row carries the one event's time, read from eventTimeStr.
            dto.setEventTime(eventTime);
        }
        return cattleDtoList;
    }

    private List<String> getDeviceIdBySpecAndGroup(Long specId,Long groupId) {
        // Returns resource ids of terminals with the given spec in exactly one group. A null
        // groupId is appended as "null", and "GROUP_ID = null" matches no row.
        StringBuilder sqlStr = new StringBuilder(" select t.RESOURCE_ID name ");
        sqlStr.append(" from res_group g join res_terminal_group_rel r on r.GROUP_ID=g.GROUP_ID ");
        sqlStr.append(" join res_terminal t on r.TERMINAL_ID=t.RESOURCE_ID ");
        sqlStr.append(" where 1=1 and t.SPEC_ID = ").append(specId);
        sqlStr.append(" and g.GROUP_ID = ").append(groupId);

        Query query = entityManager.createNativeQuery(sqlStr.toString());
        query.unwrap(SQLQuery.class)
                .addScalar("name", StandardBasicTypes.STRING)
                .setResultTransformer(Transformers.aliasToBean(CountDto.class));
        // CountDto only carries each id in its name property.
        List<CountDto> list = query.getResultList();
        List<String> resultList = new ArrayList<>();
        for (CountDto dto : list){
            resultList.add(dto.getName());
        }
        return resultList;
    }

    /**
     * Returns the single newest uploadInfo event, optionally limited to resource ids and/or one
     * document id. The id list is skipped when null, and an empty list matches no event; the
     * document id is skipped when empty.
     */
    private SearchHit getLatestSearchHits(List<String> resourceIds,String eventId) {
        // Every lookup is restricted to uploadInfo events.
        SearchRequest request = new SearchRequest(new String[]{ES_TERMINAL_EVENT});
        BoolQueryBuilder boolBuilder = new BoolQueryBuilder();
        boolBuilder.must(new TermQueryBuilder("messageType","uploadInfo"));
        if (resourceIds != null){
            boolBuilder.must(new TermsQueryBuilder("resourceId",resourceIds.toArray()));
        }
        if (StringUtils.isNotEmpty(eventId)){
            boolBuilder.must(new TermQueryBuilder("_id",eventId));
        }
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(boolBuilder);

        // Newest first and size 1, so only the latest matching event is returned.
        sourceBuilder.sort("eventTime", SortOrder.DESC);
        sourceBuilder.size(1);
        request.source(sourceBuilder);

        // Any failure is logged by message only and returns null, so callers treat an ES error the
        // same as no event.
        try {
            SearchResponse search = highLevelClient.search(request,RequestOptions.DEFAULT);
            SearchHit[] hits = search.getHits().getHits();
            if (hits == null || hits.length <= 0){
                return null;
            }
            return hits[0];
        } catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }

    }

    private int[] parseSourceDataForAllNum(JSONObject source) {
        // Scans detailInfo as raw text instead of parsing it as JSON. Each regex match is one
        // entry: a flat value object followed by a numeric time. Returns {all, anomaly, normal}; 5
        // entries with 2 holding Motion 0 gives {5,2,3}.
        int all = 0;
        int anomaly = 0;
        int normal = 0;
        String data = source.getString("detailInfo");
        if (StringUtils.isNotEmpty(data)){
            String regString = "\\{\\\\\\\"value\\\\\\\":(\\{\\\\\\\"[^\\}]+\\}),\\\\\\\"time\\\\\\\":\\d+\\}";
            // The value group stops at the first closing brace, so only entries whose value object
            // has no nested object are matched.
            Matcher matcher = Pattern.compile(regString).matcher(data);
            while (matcher.find()){
                all ++;
                String value = matcher.group(1);
                // Plain substring test on the value text. Entries with no Motion field, or a
                // nonzero one, count as normal.
                if (value.indexOf("\\\"Motion\\\":0") >= 0){
                    anomaly ++;
                }else {
                    normal ++;
                }
            }
        }
        return new int[]{all,anomaly,normal};
    }

    private int parseSourceDataForAnomalyNum(JSONObject source) {
        // Counts only entries whose value text contains the Motion 0 fragment, using the same
        // entry pattern as parseSourceDataForAnomalyIdList.
        int count = 0;
        String data = source.getString("detailInfo");
        if (StringUtils.isNotEmpty(data)){
            String regString = "\\{\\\\\\\"value\\\\\\\":(\\{\\\\\\\"[^\\}]+\\\\\\\"Motion\\\\\\\":0[^\\}]+\\}),\\\\\\\"time\\\\\\\":\\d+\\}";
            Matcher matcher = Pattern.compile(regString).matcher(data);
            while (matcher.find()){
                count ++;
            }
        }
        return count;
    }

    private List<String> parseSourceDataForAnomalyIdList(JSONObject source) {
        // For each anomalous entry, takes the first quoted Addr value inside it. Entries without
        // Addr are skipped, and ids keep text order, duplicates included.
        List<String> list = new ArrayList<>();
        String data = source.getString("detailInfo");
        if (StringUtils.isNotEmpty(data)){
            String regString = "\\{\\\\\\\"value\\\\\\\":(\\{\\\\\\\"[^\\}]+\\\\\\\"Motion\\\\\\\":0[^\\}]+\\}),\\\\\\\"time\\\\\\\":\\d+\\}";
            Matcher matcher = Pattern.compile(regString).matcher(data);
            while (matcher.find()){
                String value = matcher.group(1);
                // Compiled once per matched entry; the Addr capture stops at the next quote
                // character.
                String addrRegString = "\\\\\\\"Addr\\\\\\\":\\\\\\\"([^\"]+)\\\\\\\"";
                Matcher addrMatcher = Pattern.compile(addrRegString).matcher(value);
                if (addrMatcher.find()){
                    String id = addrMatcher.group(1);
                    list.add(id);
                }
            }
        }
        return list;
    }

}
