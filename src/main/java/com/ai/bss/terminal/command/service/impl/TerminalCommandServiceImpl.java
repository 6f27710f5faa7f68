/*
 * Accepts commands addressed to one or more devices, checks the device, its product and the
 * caller's permission, resolves the command's message spec, then sends and records the command.
 * saveTerminalCommand splits a comma-separated device list and hands each device to
 * saveTerminalCommandProcess. That method validates and fills in the command, relays it to related
 * member devices through sendTerminalCommandForRelTerminal, then calls sendAndSaveCommand for the
 * device itself. sendAndSaveCommand takes an ID from a Redis sequence and may re-encode the
 * payload. It then sends at once (Modbus), queues the send until after the record is saved, or
 * only saves when members received the command, and finally bumps Redis counters. A separate
 * native SQL query counts saved commands per hour.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.apimapping.service.JsonToBinaryConvert;
import com.ai.abc.exception.BaseException;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.bss.business.spec.model.BusinessSpecRelation;
import com.ai.bss.business.spec.service.BusinessSpecRelationService;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.HbasePageInfo;
import com.ai.bss.infrastructure.util.CheckSqlInjection;
import com.ai.bss.infrastructure.util.HexStringUtil;
import com.ai.bss.infrastructure.util.RedisCacheUtil;
import com.ai.bss.resource.spec.constant.ResourceConsts;
import com.ai.bss.resource.spec.dto.TerminalMessageSpecDto;
import com.ai.bss.resource.spec.model.MessageParsing;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.MessageParsingService;
import com.ai.bss.resource.spec.service.ResourceSpecModelService;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.command.dto.CommandTimeStatiscDto;
import com.ai.bss.terminal.command.dto.TerminalCommandDto;
import com.ai.bss.terminal.command.dto.TerminalCommandMsgDto;
import com.ai.bss.terminal.command.model.ResTerminalCommand;
import com.ai.bss.terminal.command.model.TerminalCommand;
import com.ai.bss.terminal.command.service.ResTerminalCommandService;
import com.ai.bss.terminal.command.service.TerminalCommandProcessService;
import com.ai.bss.terminal.command.service.TerminalCommandService;
import com.ai.bss.terminal.constant.TerminalConsts;
import com.ai.bss.terminal.event.service.TerminalEventService;
import com.ai.bss.terminal.message.spec.model.TerminalMessageSpec;
import com.ai.bss.terminal.message.spec.service.TerminalMessageSpecService;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.model.TerminalCha;
import com.ai.bss.terminal.service.OpCustomerListService;
import com.ai.bss.terminal.service.TerminalRelationService;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TerminalCommandServiceImpl implements TerminalCommandService {
	private static final Logger log = LoggerFactory.getLogger(TerminalCommandServiceImpl.class);
	@Autowired
	TerminalService terminalService;

	@Autowired
	OpCustomerListService opCustomerListService;

	@Autowired
	TerminalMessageSpecService terminalMessageSpecService;

	@Autowired
	ResourceSpecService resourceSpecService;

	@Autowired
	ResourceSpecModelService resourceSpecModelService;

	@Autowired
	TerminalCommandProcessService terminalCommandProcessService;
	

	@Autowired
	TerminalEventService terminalEventService;

	@Autowired
	JsonToBinaryConvert jsonToBinaryConvert;

	@Autowired
	MessageParsingService messageParsingService;

	@Autowired
	IAiMetaDataService aiMetaDataService;

	/**
	 * Source of command IDs and of the per-product and per-device send counters.
	 */
	@Autowired
	private RedisCacheUtil redisCacheUtil;

	@Autowired
	ResTerminalCommandService resTerminalCommandService;
	
	@Autowired
	BusinessSpecRelationService businessSpecRelationService;
	
	@Autowired
	TerminalRelationService terminalRelationService;
	
	/**
	 * Runs the native statistics query in statiscTerminalCommand.
	 */
	@Autowired
	EntityManager entityManager;

	@Override
	public String saveTerminalCommand(TerminalCommand terminalCommand) {
		// 兼容多选功能，逗号分隔的多个设备逐个下发指令
		String resourceId = terminalCommand.getResourceId();
		String returnMsg = "";
		// For several devices, each non-empty segment gets its own copy of the command with only
		// the resource ID replaced, so changes made further down for one device never leak into
		// the next. The returned text is only the last device's result: "a,,b" sends to a and b
		// and returns b's record JSON.
		if(resourceId.indexOf(",") != -1){
			TerminalCommand terminalCommandObj = new TerminalCommand();
			String[] resourceIdArr = resourceId.split(",");
			for (int i = 0; i < resourceIdArr.length; i++) {
				if(!StringUtils.isEmpty(resourceIdArr[i])){
					terminalCommandObj = new TerminalCommand();
					BeanUtils.copyProperties(terminalCommand, terminalCommandObj);
					terminalCommandObj.setResourceId(resourceIdArr[i]);
					returnMsg = saveTerminalCommandProcess(terminalCommandObj);
				}
			}
		}else{
			returnMsg = saveTerminalCommandProcess(terminalCommand);
		}
		return returnMsg;
		
	}
	

	/**
	 * Re-sends the master command to each related member device that has a message spec with the
	 * same topic. Each member gets its own copy of the command, since its sending goes on
	 * asynchronously while the master's command is saved. Any error is logged and ends the loop
	 * with the result so far.
	 */
	private boolean sendTerminalCommandForRelTerminal(TerminalCommand terminalCommand){
		// Set as soon as any member gets a copy; the caller passes it on as childCommand, so the
		// master's own command is then recorded but not sent.
		boolean childTerminalCommand = false;
		try{
			// The master's command spec gives the related spec IDs, and the master's resource ID
			// gives the member devices. Every member is tried against every related spec, so one
			// member can receive several commands.
			List<BusinessSpecRelation> childMessageSpecList = businessSpecRelationService.findBusinessSpecRelations(terminalCommand.getCommandSpecId());
			List<Terminal> childTerminalList = terminalRelationService.findTerminalRelationsByResourceId(terminalCommand.getResourceId());
			// With no members the relations are not used and false is returned.
			if(childTerminalList == null || childTerminalList.size() == 0){
			}else{
				TerminalMessageSpec terminalMessageSpec = null;
				TerminalMessageSpec childTerminalMessageSpec = null;
				ResourceSpec resourceSpec = null;
				TerminalMessageSpecDto terminalMessageSpecDto = null;
				for (Terminal childTerminal : childTerminalList) {
					resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(childTerminal.getSpecId());
					for (BusinessSpecRelation businessSpecRelation : childMessageSpecList) {
						//查询主设备指令的信息
						childTerminalMessageSpec= terminalMessageSpecService.findBySpecId(businessSpecRelation.getRelSpecId());
						//查询子设备是否含有主设备指令
						terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(childTerminalMessageSpec.getMessageTopic(), childTerminal.getSpecId());
						// Only members whose own product declares a spec with that topic get a
						// command. The copy takes the member's device, product and spec data, and
						// with childCommand false it goes through the full protocol handling and
						// gets its own record.
						if(terminalMessageSpec != null){
							TerminalCommand childCommand = new TerminalCommand();
							BeanUtils.copyProperties(terminalCommand, childCommand);
							childCommand.setResourceId(childTerminal.getResourceId());
							childCommand.setResourceName(childTerminal.getResourceName());
							childCommand.setTopic(terminalMessageSpec.getMessageTopic());
							childCommand.setResourceSpecId(childTerminal.getSpecId());
							childCommand.setCommandSpecId(terminalMessageSpec.getSpecId());
							childCommand.setCommandSpecName(terminalMessageSpec.getSpecName());
							terminalMessageSpecDto = resourceSpecModelService.findTerminalMessageSpecDto(terminalMessageSpec.getSpecId());
							sendAndSaveCommand(childCommand, childTerminal, resourceSpec, terminalMessageSpecDto,false);
							childTerminalCommand = true;
						}
					}
				}
			}
		}catch (Exception e) {
			log.error("根据设备及指令关联关系同步将主设备的指令下发到成员设备", e);
		}
		return childTerminalCommand;
	}
	
	/**
	 * Validates and completes a single-device command, then sends it. Checks run in this order:
	 * the device exists, its product exists, the caller may see the device's customer, and, except
	 * for OPC UA and IEC 104 products, the device is neither disabled nor offline. Each failed
	 * check throws BaseException. The state starts as "3"/成功 and only changes later if a Modbus
	 * send reports an error.
	 */
	public String saveTerminalCommandProcess(TerminalCommand terminalCommand) {
		log.debug("terminalCommand:{}",JSON.toJSONString(terminalCommand));
		// One timestamp serves as both creation and event time, and its formatted text is what the
		// saved record shows.
		Timestamp eventTime = new Timestamp(System.currentTimeMillis());
		terminalCommand.setCreateDate(eventTime);
		terminalCommand.setEventTime(eventTime);
		// 设置下发指令时间的中文显示的时间
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		terminalCommand.setEventTimeStr(sdf.format(eventTime));
		terminalCommand.setEventState("3");
		terminalCommand.setEventStateDisplay("成功");
		Terminal terminal = terminalService.findTerminalSimpleByResoureId(terminalCommand.getResourceId());
		if (terminal == null) {
			throw new BaseException("设备为空！");
		}
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		if (resourceSpec == null) {
			throw new BaseException("产品为空！");
		}
		if(!opCustomerListService.customerHasPermissions(terminal.getCustomerId())){
			throw new BaseException(ExceptionMsgConsts.paramNotPermissions("设备"));
		}
		if (!ResourceConsts.PHYSICAL_PROTOCOL_OPCUA.equals(resourceSpec.getPhysicalProtocol()) && !ResourceConsts.PHYSICAL_PROTOCOL_IEC104.equals(resourceSpec.getPhysicalProtocol())) {
			if (TerminalConsts.RESOURCE_STATUS_DISABLE.equals(terminal.getMgmtState()) || TerminalConsts.RESOURCE_STATUS_OFFLINE.equals(terminal.getResourceState())) {
				throw new BaseException("23001","设备不在线");
			}	
		}

		// A given commandSpecId wins over a topic. A topic is matched only among the specs of this
		// device's product, so the same topic on another product is not picked up.
		TerminalMessageSpecDto terminalMessageSpecDto = null;
		if (terminalCommand.getCommandSpecId() != null) {
			terminalMessageSpecDto = resourceSpecModelService.findTerminalMessageSpecDto(terminalCommand.getCommandSpecId());
		} else if (!StringUtils.isEmpty(terminalCommand.getTopic())) {
			TerminalMessageSpec terminalMessageSpec = terminalMessageSpecService.findByMessageTopicAndResoureSpecId(terminalCommand.getTopic(), terminal.getSpecId());
			if (terminalMessageSpec != null) {
				terminalMessageSpecDto = resourceSpecModelService.findTerminalMessageSpecDto(terminalMessageSpec.getSpecId());
			}
		}
		if (terminalMessageSpecDto == null) {
			throw new BaseException("messageTopic或commandSpecId不正确！");
		}
		// Overwrites the caller's spec, topic, customer and device fields with the stored values,
		// so the relay and the saved record both use the resolved data.
		terminalCommand.setCommandSpecId(terminalMessageSpecDto.getSpecId());
		terminalCommand.setCommandSpecName(terminalMessageSpecDto.getSpecName());
		terminalCommand.setTopic(terminalMessageSpecDto.getMessageTopic());
		terminalCommand.setCustomerId(terminal.getCustomerId());
		terminalCommand.setResourceId(terminal.getResourceId());
		terminalCommand.setResourceSpecId(terminal.getSpecId());
		terminalCommand.setResourceName(terminal.getResourceName());

		// Members are handled first because their outcome decides whether the master's command is
		// only recorded (true) or actually sent (false).
		boolean childCommand = sendTerminalCommandForRelTerminal(terminalCommand);
		ResTerminalCommand resTerminalCommand = sendAndSaveCommand(terminalCommand, terminal, resourceSpec, terminalMessageSpecDto,childCommand);
		return JSONObject.toJSONString(resTerminalCommand);
	}
	/**
	 * Gives the command a new ID, prepares the payload for the product's protocol, sends or queues
	 * it, and saves a ResTerminalCommand that is returned to the caller. The local detailInfo
	 * keeps the caller's original payload; the HTTP-style branch uses it as params even after the
	 * payload field was re-encoded.
	 */
	private ResTerminalCommand sendAndSaveCommand(TerminalCommand terminalCommand,Terminal terminal,ResourceSpec resourceSpec,TerminalMessageSpecDto terminalMessageSpecDto,boolean childCommand){
		String detailInfo = terminalCommand.getDetailInfo();
		try {
			// The Redis sequence value becomes the record ID and, hex-encoded, the serial number.
			// It must be numeric, because it is parsed with Long.parseLong when the record is
			// built.
			terminalCommand.setTerminalCommandId(String.valueOf(redisCacheUtil.getRedisTerminalCommandIdSeq()));
		} catch (Exception e) {
			throw new BaseException("指令ID生成失败！");
		}
		String detailInfoHEX = "";

		String serialNumber = terminalCommand.getTerminalCommandId();
		// 面向ModbusTcp协议的适配性处理，分离指令和流水号
		if ("701002002".equals(resourceSpec.getDataExchangeProtocol() + "")&&!childCommand) {
			MessageParsing messageParsing = new MessageParsing();
			messageParsing.setMessageSpecId(terminalCommand.getCommandSpecId());
			messageParsing = messageParsingService.findMessageParsing(messageParsing);
			terminalCommand.setSerialNumber(HexStringUtil.encodeHex(serialNumber));
			if (messageParsing != null) {
				try {
					JSONObject detailInfoJson = JSONObject.parseObject(detailInfo);
					BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(messageParsing.getMessageParsingCode());
					
					List<BinarySegment> binarySegmentList = binarySpec.getSegments();

					// Builds one entry per binary segment, keyed by field name, holding the name,
					// the description and the value read from the JSON payload. A field absent
					// from the payload gets a null value: payload {"addr":1} with segments addr
					// and len yields addr with value 1 and len with value null.
					Map metaJson = new HashMap();
					Map jsonMap = new HashMap();
					for (BinarySegment binarySegment : binarySegmentList) {
						jsonMap = new HashMap();
						jsonMap.put("name", binarySegment.getFieldName());
						jsonMap.put("description", binarySegment.getDescription());
						jsonMap.put("value", detailInfoJson.get(binarySegment.getFieldName()));
						metaJson.put(binarySegment.getFieldName(), jsonMap);
					}
					// Any failure in parsing, metadata lookup or conversion becomes one
					// BaseException, without the original cause.
					detailInfoHEX = jsonToBinaryConvert.toBinary(messageParsing.getMessageParsingCode(), JSONObject.toJSONString(metaJson));
				} catch (Exception e) {
					throw new BaseException("指令解析异常");
				}

			} else {
				// Without a parsing definition, the whole raw payload text is hex-encoded.
				detailInfoHEX = HexStringUtil.encodeHex(detailInfo);
			}
			terminalCommand.setDetailInfo(detailInfoHEX);
		}
		
		String returnMsg = "OK";
		String asyncProtocol = null;
		// Nothing is sent and asyncProtocol stays null, so only the record below is saved.
		if(childCommand){
			log.debug("指令下发到成员设备，主设备不需要执行，只保存记录");
		}else{
			// Modbus devices are called at once with the device IP, port and resource ID. A
			// non-null reply is taken as an error text and marks the command as failed ("4"), with
			// that text as its description.
			if (resourceSpec.getPhysicalProtocol().toString().equals(ResourceConsts.PHYSICAL_PROTOCOL_MODBUS + "")) {
				terminalCommand.setModbus(true);
				TerminalCommandMsgDto terminalCommandMsgDto = new TerminalCommandMsgDto();
				terminalCommandMsgDto.setTopic(terminalCommand.getTopic());
				terminalCommandMsgDto.setMsg(terminalCommand.getDetailInfo());
				terminalCommandMsgDto.setIp(terminal.getIp());
				terminalCommandMsgDto.setPort(terminal.getPort());
				terminalCommandMsgDto.setClient_id(terminal.getResourceId() + "");
				try{
					returnMsg = terminalCommandProcessService.sendCommandToDevice(terminalCommandMsgDto, resourceSpec.getPhysicalProtocol().toString());
				}catch (BaseException e) {
					throw new BaseException(e.getMessage());
				}
				if(null != returnMsg){
					terminalCommand.setEventState("4");
					terminalCommand.setEventStateDisplay("失败");
					terminalCommand.setDescription(returnMsg);
				}
				// Saves a record built only from the command's own fields, before the common
				// record below is also saved.
				ResTerminalCommand resTerminalCommand = buildResTerminalCommand(terminalCommand,returnMsg);
				resTerminalCommandService.saveResTerminalCommand(resTerminalCommand);
			// 如果是面向web协议的，要去查询topic属性值，并组装json数据结构
			} else if (ResourceConsts.PHYSICAL_PROTOCOL_HTTP.equals(resourceSpec.getPhysicalProtocol())|| ResourceConsts.PHYSICAL_PROTOCOL_OPCUA.equals(resourceSpec.getPhysicalProtocol())|| ResourceConsts.PHYSICAL_PROTOCOL_IEC104.equals(resourceSpec.getPhysicalProtocol())) {
				// 查询产品特性，并封装成请求参数
				String basePath = resourceSpec.getBasePath();
				String requestType = resourceSpec.getRequestType();
				String paramType = resourceSpec.getParamType();
				String headers = resourceSpec.getHeaders();

				// The payload becomes a JSON request description: request type, parameter type and
				// headers from the product, the original payload as params, then every device
				// characteristic under its own code. A characteristic whose code matches an
				// earlier key replaces that key.
				Map detailInfoMap = new HashMap();
				detailInfoMap.put("requestType", requestType);
				detailInfoMap.put("paramType", paramType);
				detailInfoMap.put("headers", headers);
				detailInfoMap.put("params", detailInfo);

				// 通过资源实例查询特性信息
				terminal = terminalService.findTerminalByResoureId(terminal.getResourceId());
				// The full device is reloaded because its characteristic list is needed. The
				// reloaded object also supplies the resource ID and name for the saved record.
				List<TerminalCha> terminalChaList = terminal.getTerminalChaList();
				Map chaMap = new HashMap();
				if (terminalChaList != null) {
					for (TerminalCha terminalCha : terminalChaList) {
						// The device's url characteristic is used only when the product has no
						// base path.
						if (terminalCha.getChaSpecCode().equals("url") && StringUtils.isEmpty(basePath)) {
							basePath = terminalCha.getValue();
						}
						detailInfoMap.put(terminalCha.getChaSpecCode(), terminalCha.getValue());
					}
				}
				// Put last, so the url key always holds the chosen base path, even over a url
				// characteristic.
				detailInfoMap.put("url", basePath);
				Map callBackEventMap = new HashMap();
				// The callback entry holds the event spec ID and topic of the command's linked
				// event, or is an empty object when there is none.
				TerminalMessageSpec callBackEvent = terminalMessageSpecDto.getTerminalevent();
				if (callBackEvent != null) {
					callBackEventMap.put("eventId", callBackEvent.getSpecId());
					callBackEventMap.put("topic", callBackEvent.getMessageTopic());
				}
				detailInfoMap.put("callBackEvent", callBackEventMap);

				terminalCommand.setDetailInfo(JSONObject.toJSONString(detailInfoMap));
				terminalCommand.setHttpUrl(basePath);
				// Sending happens later through processTerminalCommand with this protocol name.
				asyncProtocol = resourceSpec.getPhysicalProtocol().toString();
			} else {
				// Any other protocol is also sent asynchronously after the save, with no payload
				// changes here.
				asyncProtocol = resourceSpec.getPhysicalProtocol().toString();
			}
		}
		// Common record, saved on every path. Its detail text wraps the payload and the reply as
		// they are: payload {"a":1} with reply OK gives { "input":{"a":1},\r\n"output":"OK"}.
		ResTerminalCommand resTerminalCommand = new ResTerminalCommand();
		resTerminalCommand.setTerminalCommandId(Long.parseLong(terminalCommand.getTerminalCommandId()));
		resTerminalCommand.setCommandSpecId(terminalMessageSpecDto.getSpecId());
		resTerminalCommand.setCommandSpecName(terminalMessageSpecDto.getSpecName());
		resTerminalCommand.setCommandTime(terminalCommand.getEventTime());
		resTerminalCommand.setCommandTimeStr(terminalCommand.getEventTimeStr());
		resTerminalCommand.setCustomerId(terminalCommand.getCustomerId());
		resTerminalCommand.setCustomerName(terminalCommand.getCustomerName());
		resTerminalCommand.setCommandStatus(terminalCommand.getEventState());
		resTerminalCommand.setCommandStatusDisplay(terminalCommand.getEventStateDisplay());
		StringBuilder info = new StringBuilder();
		info.append("{ \"input\":").append(terminalCommand.getDetailInfo()).append(",\r\n\"output\":\"").append(returnMsg).append("\"}");
		resTerminalCommand.setDetailInfo(info.toString());
		resTerminalCommand.setTopic(terminalMessageSpecDto.getMessageTopic());
		// Uses the terminal passed in, or the reloaded one in the HTTP-style branch; for relayed
		// member commands this is the member device.
		resTerminalCommand.setResourceId(terminal.getResourceId());
		resTerminalCommand.setResourceName(terminal.getResourceName());
		resTerminalCommand.setResourceSpecId(resourceSpec.getSpecId());
		resTerminalCommand.setResourceSpecName(resourceSpec.getSpecName());
		resTerminalCommandService.saveResTerminalCommand(resTerminalCommand);
		// The asynchronous send saves the device's answer over this record, so it starts after the save.
		if (asyncProtocol != null) {
			terminalCommandProcessService.processTerminalCommand(terminalCommand, asyncProtocol);
		}
		try{
			// Counter updates come last, and any exception from them is dropped, so the saved
			// record is still returned.
			updateWebsocketMsg(resTerminalCommand);
		}catch (Exception e) {
		}
		log.debug("完成主线程");
		return resTerminalCommand;
	}
	/**
	 * 更新缓存中产品和设备的指令下发计数
	 * 
	 * @param resTerminalCommand
	 */
	private void updateWebsocketMsg(ResTerminalCommand resTerminalCommand) {
		// Increments four Redis counters, two keyed by product spec ID and two by device resource
		// ID, each ID appended to a fixed key prefix. A failure is logged together with the record
		// and not rethrown.
		try {
			log.debug("指令下发更新缓存：resTerminalCommand:{}",resTerminalCommand.toJSONString());
				redisCacheUtil.increase("productTotalDownKey" + resTerminalCommand.getResourceSpecId());
				redisCacheUtil.increase("productTodayDownKey" + resTerminalCommand.getResourceSpecId());
				redisCacheUtil.increase("terminalTotalDownKey" + resTerminalCommand.getResourceId());
				redisCacheUtil.increase("terminalTodayDownKey" + resTerminalCommand.getResourceId());
		}  catch (Exception e) {
			log.error("缓存下发错误：" + resTerminalCommand.toJSONString(), e);
		}

	}
	
	/**
	 * Copies the command's own fields one to one into a record, with the same input/output detail
	 * text as the common record. It is used only on the Modbus path.
	 */
	private ResTerminalCommand buildResTerminalCommand(TerminalCommand terminalCommand,String returnMsg){
		ResTerminalCommand resTerminalCommand = new ResTerminalCommand();
		resTerminalCommand.setTerminalCommandId(Long.parseLong(terminalCommand.getTerminalCommandId()));
		resTerminalCommand.setCommandSpecId(terminalCommand.getCommandSpecId());
		resTerminalCommand.setCommandSpecName(terminalCommand.getCommandSpecName());
		resTerminalCommand.setCommandTime(terminalCommand.getEventTime());
		resTerminalCommand.setCommandTimeStr(terminalCommand.getEventTimeStr());
		resTerminalCommand.setCustomerId(terminalCommand.getCustomerId());
		resTerminalCommand.setCustomerName(terminalCommand.getCustomerName());
		resTerminalCommand.setCommandStatus(terminalCommand.getEventState());
		resTerminalCommand.setCommandStatusDisplay(terminalCommand.getEventStateDisplay());
		StringBuilder info = new StringBuilder();
		info.append("{ \"input\":").append(terminalCommand.getDetailInfo()).append(",\r\n\"output\":\"").append(returnMsg).append("\"}");
		resTerminalCommand.setDetailInfo(info.toString());
		resTerminalCommand.setTopic(terminalCommand.getTopic());
		resTerminalCommand.setResourceId(terminalCommand.getResourceId());
		resTerminalCommand.setResourceName(terminalCommand.getResourceName());
		resTerminalCommand.setResourceSpecId(terminalCommand.getResourceSpecId());
		resTerminalCommand.setResourceSpecName(terminalCommand.getResourceSpecName());
		return resTerminalCommand;
	}

	@Override
	public List<TerminalCommand> findTerminalCommandByStartTimeAndEndTimeForPage(Long customerId, 
			Long commandSpecId,Long resourceSpecId, String resourceId, Timestamp startTime,
			Timestamp endTime, HbasePageInfo page, String objKey) {
		TerminalCommand terminalCommandSt = new TerminalCommand();
		TerminalCommand terminalCommandEt = new TerminalCommand();
		terminalCommandSt.setCustomerId(customerId);
		if (commandSpecId != null) {
			terminalCommandSt.setCommandSpecId(commandSpecId);
			terminalCommandEt.setCommandSpecId(commandSpecId);
		}
		if (resourceSpecId != null) {
			terminalCommandSt.setResourceSpecId(resourceSpecId);
			terminalCommandEt.setResourceSpecId(resourceSpecId);
		}
		if (resourceId != null) {
			terminalCommandSt.setResourceId(resourceId);
			terminalCommandEt.setResourceId(resourceId);
		}
		terminalCommandSt.setEventTime(startTime);
		terminalCommandEt.setEventTime(endTime);
		return null;
	}

	@Override
	public boolean verifyProductAndResouceId(TerminalCommandDto terminalCommandDto) {
		// Returns false only when both the device ID and the product spec ID are given and no
		// device has that pair; a null DTO or a missing ID passes.
		if (terminalCommandDto==null) {
			return true;
		}
		Terminal terminal=null;
		if (terminalCommandDto.getResourceId()!=null && terminalCommandDto.getResourceSpecId()!=null) {
			terminal = terminalService.findByResourceIdAndSpecId(terminalCommandDto.getResourceId(), terminalCommandDto.getResourceSpecId());
			if (terminal==null) {
				return false;
			}
			return true;
		}
		return true;
	}

	@Override
	public List<CommandTimeStatiscDto> statiscTerminalCommand(String specId, String resourceId, String startTime, String endTime) {
		// All four inputs go through CheckSqlInjection before any SQL is built; the values are
		// then bound as named parameters instead of being put into the text.
		Map checkParam = new HashMap();
		checkParam.put("specId", specId);
		checkParam.put("resourceId", resourceId);
		checkParam.put("startTime", startTime);
		checkParam.put("endTime", endTime);
		CheckSqlInjection.checkObject(checkParam);
		// The inner select cuts COMMAND_TIME to its first 13 characters, the hour part of a
		// yyyy-MM-dd HH:mm:ss text, and the outer select counts commands per such hour.
		StringBuilder sqlStr = new StringBuilder("select count(1) commandCount,t.commandTime from( select rtc.TERMINAL_COMMAND_ID , substr(rtc.COMMAND_TIME,1,13) commandTime from res_terminal_command rtc where 1=1 ");
		Map<String, Object> sqlParams = new HashMap<>();
		if(!StringUtils.isEmpty(specId)) {
			sqlStr.append("and rtc.RESOURCE_SPEC_ID  = :specId ");
			sqlParams.put("specId", specId);
		}
		if(!StringUtils.isEmpty(resourceId)) {
			sqlStr.append("and rtc.RESOURCE_ID  = :resourceId ");
			sqlParams.put("resourceId", resourceId);
		}
		// The time range applies only when both ends are given, and both bounds are exclusive.
		if(!StringUtils.isEmpty(startTime)&&!StringUtils.isEmpty(endTime) ) {
			sqlStr.append("and (rtc.COMMAND_TIME > :startTime and rtc.COMMAND_TIME < :endTime) ");
			sqlParams.put("startTime", startTime);
			sqlParams.put("endTime", endTime);
		}
		sqlStr.append(") t group by t.commandTime");
		
		Query query = entityManager.createNativeQuery(sqlStr.toString());
		for (Map.Entry<String, Object> sqlParam : sqlParams.entrySet()) {
			query.setParameter(sqlParam.getKey(), sqlParam.getValue());
		}
		// Declares both aliases as typed scalars so that aliasToBean can fill
		// CommandTimeStatiscDto through the setters matching commandTime and commandCount.
		query.unwrap(SQLQuery.class).addScalar("commandTime",StandardBasicTypes.STRING).addScalar("commandCount",StandardBasicTypes.LONG).setResultTransformer(
				Transformers.aliasToBean(CommandTimeStatiscDto.class)); 
		List<CommandTimeStatiscDto> commandTimeStatiscDtoList = query.getResultList();
		if(commandTimeStatiscDtoList!= null) {
			for (CommandTimeStatiscDto commandTimeStatiscDto : commandTimeStatiscDtoList) {
				// Pads hour prefixes to a full time text: yyyy-MM-dd HH becomes yyyy-MM-dd
				// HH:00:00. The second check runs on the already padded value, which is 19
				// characters long, so it is not padded again.
				if(commandTimeStatiscDto.getCommandTime().length()==13) {
					commandTimeStatiscDto.setCommandTime(commandTimeStatiscDto.getCommandTime()+":00:00");
				}if(commandTimeStatiscDto.getCommandTime().length()==16) {
					commandTimeStatiscDto.setCommandTime(commandTimeStatiscDto.getCommandTime()+":00");
				}
			}
		}
		return commandTimeStatiscDtoList;
	
		
	}

}
