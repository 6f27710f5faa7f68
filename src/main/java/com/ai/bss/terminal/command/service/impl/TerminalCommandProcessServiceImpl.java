/*
 * Sends a terminal command to a device through a channel chosen by its physical protocol, then
 * records the outcome as a stored command record. processTerminalCommand runs asynchronously: it
 * fills the command from its resource spec, builds a TerminalCommandMsgDto, and passes it to
 * sendCommandToDevice. sendCommandToDevice serializes the DTO to JSON and sends it over Modbus,
 * HTTP, JT808 or the default gateway and management route, then reduces the reply to a string.
 * That string's X_RESULTCODE sets the command's event state before saving. When the Redis lookup
 * is switched on, sendMessageToDmpServer finds the push server for the client in Redis and answers
 * with X_RESULTCODE and X_RESULTINFO, the same JSON shape the caller reads.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.bss.infrastructure.util.DateUtils;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.command.dto.MsgDto;
import com.ai.bss.terminal.command.dto.TerminalCommandMsgDto;
import com.ai.bss.terminal.command.model.ResTerminalCommand;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.ResTerminalCommandService;
import com.ai.bss.terminal.command.service.TerminalCommandProcessService;
import com.ai.bss.terminal.command.utils.MyStringRedisSerializer;
import com.ai.ipu.common.http.UnirestUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class TerminalCommandProcessServiceImpl implements TerminalCommandProcessService {
    private static final Logger log = LoggerFactory.getLogger(TerminalCommandProcessServiceImpl.class);

    @Autowired
    ResourceSpecService resourceSpecService;

    /**
     * Has no default, so the property must be set for the bean to start; the other URLs default to
     * the literal text "Empty".
     */
    @Value("${dmpmgmt.service.url}")
    private String dmpMgmtServiceUrl;
    @Value("${dmp.gateway.service.url:Empty}")
    private String dmpGatewayServiceUrl;
    /**
     * Kept as text; only the exact value "true" sends default-route commands through the
     * Redis-located push server.
     */
    @Value("${dmpmgmt.service.connection.redis:false}")
    private String dmpMgmtServiceUrlFromRedis;
    @Value("${modbus.service.url:Empty}")
    private String modbusServiceUrl;
    @Value("${modbus.th.service.url:Empty}")
    private String modbusTempHumiServiceUrl;
    @Value("${jt808.beidou.service.url:Empty}")
    private String jt808BeidouServiceUrl;
    @Value("${vedio.service.url:Empty}")
    private String videoServiceUrl;
    @Value("${http.service.url:Empty}")
    private String httpServiceUrl;
    @Value("${kafka.producer.servers:Empty}")
    private String kafkaProducerServers;
    @Autowired
    private RedisCacheUtil redisCacheUtil;
    @Autowired
    ResTerminalCommandService resTerminalCommandService;
    /**
     * Runs on Spring's async executor, so the caller gets no result, and exceptions thrown here
     * (for example from Long.parseLong below) never reach it.
     */
    @Override
    @Async
    public void processTerminalCommand(TerminalCommand terminalCommand, String physicalProtocol) {
        log.debug("进入子线程");
        ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminalCommand.getResourceSpecId());
        // With no spec found nothing is sent or saved.
        if (resourceSpec == null){
            return;
        }
        if (resourceSpec != null) {
            terminalCommand.setResourceSpecId(resourceSpec.getSpecId());
            terminalCommand.setResourceSpecName(resourceSpec.getSpecName());
            terminalCommand.setProductKey(resourceSpec.getProductKey());
        }
        // State "1" (执行中) stays in place if the device reply is empty.
        terminalCommand.setEventState("1");
        terminalCommand.setEventStateDisplay("执行中");

        TerminalCommandMsgDto terminalCommandMsgDto = new TerminalCommandMsgDto();

        terminalCommandMsgDto.setClient_id(terminalCommand.getResourceId());

        // The protocol value is turned into text before comparing, so a null protocol becomes
        // "null" and takes the else branch. On a match the message is plain text: serial number
        // "S1" and detail "ON" give "S1ON".
        if ("701002002".equals(resourceSpec.getDataExchangeProtocol() + "")){
            terminalCommand.setDataType(1);
            terminalCommandMsgDto.setMsg(terminalCommand.getSerialNumber() + terminalCommand.getDetailInfo());
        }else {
            terminalCommand.setDataType(0);
            MsgDto msg = new MsgDto();
            msg.setCommand_id(terminalCommand.getTerminalCommandId());
            msg.setCommand_content(terminalCommand.getDetailInfo());
            // The data type was just set to 0, so this yields "0".
            msg.setData_type(terminalCommand.getDataType() == null ? "0" : terminalCommand.getDataType().toString());
            terminalCommandMsgDto.setMsg(msg);
        }

        terminalCommandMsgDto.setSerial_number(terminalCommand.getSerialNumber());
        terminalCommandMsgDto.setData_type(terminalCommand.getDataType() == null ? "0" : terminalCommand.getDataType().toString());
        terminalCommandMsgDto.setTopic(terminalCommand.getTopic());
        // The string form set here replaces the value set above and is what gets serialized.
        terminalCommandMsgDto.setClient_id(terminalCommand.getResourceId() + "");

        terminalCommandMsgDto.setHttpUrl(terminalCommand.getHttpUrl());
        // Returns the reduced reply built at the end of sendCommandToDevice.
        String returnMsg = sendCommandToDevice(terminalCommandMsgDto, physicalProtocol);

        log.debug("下发指令到设备  sendCommandToDevice  :\n" + returnMsg);
        if (!"".equals(returnMsg)) {
            try {
                // A reply that is not JSON, such as the fixed failure text or a bare X_RESULTINFO,
                // throws here. A reply without X_RESULTCODE gives a null code, which throws on
                // equals. Both cases land in the catch and mark failure.
                String code = JSONObject.parseObject(returnMsg).getString("X_RESULTCODE");

                if (!code.equals("0")) {
                    // State "4" (失败) keeps the raw reply as detail info. State "3" (成功) keeps the
                    // original command detail.
                    terminalCommand.setEventState("4");
                    terminalCommand.setEventStateDisplay("失败");
                    terminalCommand.setDetailInfo(returnMsg);
                } else {
                    terminalCommand.setEventState("3");
                    terminalCommand.setEventStateDisplay("成功");
                }
            } catch (Exception e) {
                terminalCommand.setEventState("4");
                terminalCommand.setEventStateDisplay("失败");
                terminalCommand.setDetailInfo(returnMsg);
            }
            // The raw reply is kept as the description whether the command succeeded or failed.
            terminalCommand.setDescription(returnMsg);
        }

        //保存到数据库里来
        ResTerminalCommand resTerminalCommand = new ResTerminalCommand();
        // The command id must be numeric text; otherwise NumberFormatException stops the method
        // before anything is saved.
        resTerminalCommand.setTerminalCommandId(Long.parseLong(terminalCommand.getTerminalCommandId()));
        resTerminalCommand.setCommandSpecId(terminalCommand.getCommandSpecId());
        resTerminalCommand.setCommandSpecName(terminalCommand.getCommandSpecName());
        // The command's event time becomes the stored command time.
        resTerminalCommand.setCommandTime(terminalCommand.getEventTime());
        resTerminalCommand.setCommandTimeStr(terminalCommand.getEventTimeStr());
        resTerminalCommand.setCustomerId(terminalCommand.getCustomerId());
        resTerminalCommand.setCustomerName(terminalCommand.getCustomerName());
        resTerminalCommand.setCommandStatus(terminalCommand.getEventState());
        resTerminalCommand.setCommandStatusDisplay(terminalCommand.getEventStateDisplay());
        resTerminalCommand.setDetailInfo(terminalCommand.getDetailInfo());
        resTerminalCommand.setTopic(terminalCommand.getTopic());
        resTerminalCommand.setResourceId(terminalCommand.getResourceId());
        resTerminalCommand.setResourceName(terminalCommand.getResourceName());
        resTerminalCommand.setResourceSpecId(terminalCommand.getResourceSpecId());
        resTerminalCommand.setResourceSpecName(terminalCommand.getResourceSpecName());

        resTerminalCommandService.saveResTerminalCommand(resTerminalCommand);
    }

    /**
     * An empty value selects a form POST built from ip, port and the register fields. Any other
     * value, as here, selects a GET with the encoded message appended to the URL.
     */
    String modbusWorkingMode = "TCPClient";
    @Autowired
    private RedisTemplate redisTemplate;
    @Override
    public String sendCommandToDevice(TerminalCommandMsgDto terminalCommandMsgDto, String physicalProtocol) {
        String retStr = "";
        log.debug("下发指令到设备START........ ");
        // The DTO goes through JSON and back to get a JSONObject keyed by its serialized property
        // names.
        JSONObject msg = JSONObject.parseObject(JSONObject.toJSONString(terminalCommandMsgDto));
        String msgStr = msg.toString();
        log.debug("下发指令内容........ " + msgStr);
        try {
            // If encoding fails, msgStr keeps the unencoded JSON and is still appended to URLs.
            msgStr = URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("指令编码异常....... ", e);
        }

        String httpUrl = terminalCommandMsgDto.getHttpUrl();

        if (physicalProtocol.equals(ResourceConsts.PHYSICAL_PROTOCOL_MODBUS + "")) {

            if (modbusWorkingMode.equals("")) {
                Map<String, String> params = new HashMap<>();
                Object detailInfo = terminalCommandMsgDto.getMsg();
                // Here the DTO's msg must be JSON text holding sl, ps, le and wv.
                JSONObject jsonObject = JSONObject.parseObject((String) detailInfo);
                params.put("ip", terminalCommandMsgDto.getIp());
                params.put("port", terminalCommandMsgDto.getPort());
                params.put("function", terminalCommandMsgDto.getTopic());
                params.put("sl", jsonObject.getString("sl"));
                params.put("ps", jsonObject.getString("ps"));
                params.put("le", jsonObject.getString("le"));
                params.put("wv", jsonObject.getString("wv"));
                retStr = HttpServiceUtil.sendPost(modbusServiceUrl, params, Charset.forName("UTF-8"));
            } else {
                // One fixed client id goes to the temperature-humidity service; every other Modbus
                // client goes to the general Modbus URL.
                if (terminalCommandMsgDto.getClient_id().equals("30025266")) {
                    retStr = HttpServiceUtil.sendRequest(modbusTempHumiServiceUrl + msgStr);
                } else {
                    retStr = HttpServiceUtil.sendRequest(modbusServiceUrl + msgStr);
                }
            }
        } else if(physicalProtocol.equals(ResourceConsts.PHYSICAL_PROTOCOL_HTTP + "")) {
            // A command without its own URL falls back to the configured HTTP service URL.
            if(terminalCommandMsgDto.getHttpUrl()==null||terminalCommandMsgDto.getHttpUrl().equals("")){
                httpUrl=httpServiceUrl;
            }
            log.debug("下发HTTP请求：" + httpUrl + "\n" + msg);
            // The body is the unencoded JSON object, not the URL-encoded text.
            retStr=HttpServiceUtil.sendPost(httpUrl,msg, Charset.forName("UTF-8"),null);
        } else if(physicalProtocol.equals(ResourceConsts.PHYSICAL_PROTOCOL_JT808 + "")){
            // Reads msg.command_content as a JSON object and adds the client id as terminalId
            // before sending.
            JSONObject data = msg.getJSONObject("msg").getJSONObject("command_content");
            data.put("terminalId",terminalCommandMsgDto.getClient_id());
            log.debug("下发JT808消息: " + data.toJSONString());
            try {
                String dataString = URLEncoder.encode(JSON.toJSONString(data),"UTF-8");
                // Encoded twice, so "{" becomes "%7B" and then "%257B"; the receiving URL sees
                // once-encoded text after its own decoding.
                dataString = URLEncoder.encode(dataString,"UTF-8");
                retStr = HttpServiceUtil.sendRequest(jt808BeidouServiceUrl + dataString);
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
        }else {
            // These four topics always go to the gateway, even when the command has its own URL.
            // Otherwise the command's URL wins, and then either the Redis push server or the
            // management URL.
            if (terminalCommandMsgDto.getTopic().equals("am") || terminalCommandMsgDto.getTopic().equals("sd") || terminalCommandMsgDto.getTopic().equals("sa")||terminalCommandMsgDto.getTopic().equals("sp")) {
                retStr = HttpServiceUtil.sendRequest(dmpGatewayServiceUrl + msgStr);
            }else if (StringUtils.isNotEmpty(httpUrl)){
                log.debug("下发指令的url：{}",httpUrl + msgStr);
                retStr = HttpServiceUtil.sendRequest(httpUrl + msgStr);
            } else {
                if ("true".equals(dmpMgmtServiceUrlFromRedis)) {
                    retStr = sendMessageToDmpServer(terminalCommandMsgDto);
                } else {
                    retStr = HttpServiceUtil.sendRequest(dmpMgmtServiceUrl + msgStr);
                }
            }
        }
        log.debug("下发指令到设备END........ " + retStr);
        // The fixed failure text is not JSON, so processTerminalCommand marks the command failed
        // and stores this text.
        if (retStr == null || "".equals(retStr))
            return "接口调用失败";
        else {
            log.debug("retStr:" + retStr);
            JSONObject returnJson;
            try {
                returnJson = JSONObject.parseObject(retStr);
            } catch (JSONException e) {
                // A reply that is not JSON goes back as it came, for the caller to record.
                return retStr;
            }
            if (physicalProtocol.equals(ResourceConsts.PHYSICAL_PROTOCOL_MODBUS + "")) {
                // Matches only the string "-1", not a numeric -1. For Modbus the whole JSON is
                // returned on -1; any other code returns null.
                if ("-1".equals(returnJson.get("X_RESULTCODE"))) {
                    return String.valueOf(returnJson);
                } else {
                    return null;
                }
            } else {
                if ("-1".equals(returnJson.get("X_RESULTCODE"))) {
                    // For {"X_RESULTCODE":"-1","X_RESULTINFO":"offline"} this returns "offline".
                    // That is not JSON, so the caller records failure with detail "offline".
                    return returnJson.get("X_RESULTINFO").toString();
                }
                return retStr;
            }
        }
    }

    /**
     * Sets the custom serializer on the injected template itself, so it stays in effect after the
     * call. A null key returns null without touching Redis.
     */
    public String getIpuValueByKey(String key) {
        MyStringRedisSerializer stringSerializer = new MyStringRedisSerializer();//自定义序列化
        //使用自定义序列化
        redisTemplate.setValueSerializer(stringSerializer);
        redisTemplate.setStringSerializer(stringSerializer);
        redisTemplate.setHashValueSerializer(stringSerializer);
        return key == null ? null : (String) redisTemplate.opsForValue().get(key);
    }

    /**
     * Writes through the same template after installing the same custom serializer.
     */
    public void setIpuValueByKey(String key, String value) {
        MyStringRedisSerializer stringSerializer = new MyStringRedisSerializer();//自定义序列化
        //使用自定义序列化
        redisTemplate.setValueSerializer(stringSerializer);
        redisTemplate.setStringSerializer(stringSerializer);
        redisTemplate.setHashValueSerializer(stringSerializer);
        redisTemplate.opsForValue().set(key, value);
    }

    /***
     * 按 Redis 中记录的客户端连接地址推送消息
     */
    private String sendMessageToDmpServer(TerminalCommandMsgDto terminalCommandMsgDto) {
        // Any failure to locate or reach the push server becomes a JSON reply with X_RESULTCODE
        // "-1" instead of an exception.
        log.debug("sendMessageToDmpServer：======================{}", JSONObject.toJSONString(terminalCommandMsgDto));
        JSONObject returnJson = new JSONObject();
        String dmpServer = "";
        String resultStr = "";
        String content = JSONObject.toJSONString(terminalCommandMsgDto.getMsg());
        //获取推送地址
        String checkRedisKey = "mqttclient:check:" + terminalCommandMsgDto.getClient_id();
        try {
            // Existence is checked through redisCacheUtil, but the address is read through
            // getIpuValueByKey with the custom serializer.
            if (redisCacheUtil.getStringValueByKey(checkRedisKey) == null) {
                resultStr = "客户端client_id[" + terminalCommandMsgDto.getClient_id() + "]连接信息不存在";
                log.debug(resultStr);
                returnJson.put("X_RESULTINFO", resultStr);
                returnJson.put("X_RESULTCODE", "-1");//-1失败
                return returnJson.toJSONString();
            }
            dmpServer = getIpuValueByKey(checkRedisKey);
            log.debug("获取到客户端client_id[" + terminalCommandMsgDto.getClient_id() + "]连接信息[" + dmpServer + "]");
        } catch (Exception e) {
            resultStr = "客户端client_id[" + terminalCommandMsgDto.getClient_id() + "]连接信息不存在";
            log.error(resultStr + e.getMessage());
            returnJson.put("X_RESULTINFO", resultStr);
            returnJson.put("X_RESULTCODE", "-1");//-1失败
            return returnJson.toJSONString();
        }
        boolean callError = false;
        log.debug("客户端【" + terminalCommandMsgDto.getClient_id() + "】发送消息请求msg=" + content);
        String pushUrl = "http://" + dmpServer + "/push/mobiledata";
        Map<String, Object> postParam = new HashMap<>();
        postParam.put("action", "NotifyById");//推送消息类型
        IData data = new DataMap();
        data.put("msg", content);
        data.put("client_id", terminalCommandMsgDto.getClient_id());
        data.put("topic", terminalCommandMsgDto.getTopic());
        data.put("data_type", terminalCommandMsgDto.getData_type());
        // The serial number is the client id followed by the millisecond value, so client "42"
        // gives "42" and then the digits.
        data.put("serial_number",terminalCommandMsgDto.getClient_id()+""+DateUtils.getMillis(new Date()));
        data.put("qos_level","AT_MOST_ONCE");
        Random r=new Random();
        // nextInt(6535) returns 0 to 6534, so the id ranges from 1 to 6535.
        int randNumber=r.nextInt(6535)+1;
        data.put("message_id",randNumber);
        // The payload is sent as a single string field next to the action name.
        postParam.put("data", data.toString());
        int i = 0;
        // With i fixed at 0 the request is sent exactly once.
        if (i < 3) {
            try {
                log.error("send message =================\n" + pushUrl + "\n" + JSONObject.toJSONString(postParam));
                // The response body is not read; only a thrown UnirestException counts as failure.
                UnirestUtil.requestByPost(pushUrl, postParam);
                callError = false;
            } catch (UnirestException e) {
                log.error("推送信息失败[" + terminalCommandMsgDto.getClient_id() + "," + dmpServer + "]", e);
                callError = true;
            }
        }
        // A transport failure gives code "-1", anything else "0", with matching text in
        // X_RESULTINFO.
        if (callError) {
            log.error("推送信息失败[" + terminalCommandMsgDto.getClient_id() + "]");
            resultStr = "客户端:" + terminalCommandMsgDto.getClient_id() + "实时推送失败。";
            returnJson.put("X_RESULTCODE", "-1");//-1失败
        } else {
            resultStr = "推送消息给指定人的任务成功。";
            returnJson.put("X_RESULTCODE", "0");
        }
        returnJson.put("X_RESULTINFO", resultStr);
        log.error("客户端【" + terminalCommandMsgDto.getClient_id() + "," + dmpServer + "】发送消息完成，result=" + resultStr);
        return returnJson.toJSONString();
    }

}
