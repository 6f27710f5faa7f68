/*
 * Runs a read, write or execute on one device resource over HTTP and saves a record of the
 * attempt. The request is checked and the terminal is found by its endpoint value, used as the
 * IMEI. The resource path is then built under lwm2mClientUrl, and the operation type picks GET,
 * PUT or POST. The JSON reply decides the state and result written onto the record. Any exception
 * while sending or parsing ends the method before the record is saved, while a failure of the save
 * itself is only logged.
 */
package com.ai.bss.terminal.command.service.impl;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;
import com.ai.bss.terminal.command.model.TerminalResourceOperation;
import com.ai.bss.terminal.command.repository.TerminalResourceOperationRepository;
import com.ai.bss.terminal.command.service.TerminalResourceOperationService;
import com.ai.bss.terminal.dto.ResourceOperationResultDto;
import com.ai.bss.terminal.dto.TerminalResourceOperationParameterDto;
import com.ai.bss.terminal.model.Terminal;
import com.ai.bss.terminal.service.TerminalService;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminalResourceOperationServiceImpl implements TerminalResourceOperationService {

	private static final Logger log = LoggerFactory.getLogger(TerminalResourceOperationServiceImpl.class);
	@Autowired
	TerminalResourceOperationRepository terminalResourceOperationRepository;
	@Autowired
	TerminalService terminalService;
	@Autowired
	ResourceSpecService resourceSpecService;

	/**
	 * When the property is unset, the base is the literal text Empty and every request URL starts
	 * with that text.
	 */
	@Value("${lwm2m.client.url:Empty}")
	private String lwm2mClientUrl;

	/**
	 * Appended to every built path, so each request carries this format query.
	 */
	private String lwm2mClientUrlFormat = "?format=TLV";

	/**
	 * These codes are matched with equals against the request's operation type. A type matching
	 * none sends nothing and leaves returnMsg empty, so the record is saved in the failed state.
	 */
	private String OPERATION_TYPE_E = "E";
	private String OPERATION_TYPE_W = "W";
	private String OPERATION_TYPE_R = "R";

	@Override
	public ResourceOperationResultDto operationTerminalResource(
			TerminalResourceOperationParameterDto terminalResourceOperationParameterDto) {

		log.warn("设备  操作 terminalResourceOperationParameterDto :  "
				+ JSONObject.toJSONString(terminalResourceOperationParameterDto));

		// URL, operation type and endpoint must all be non-empty, because the endpoint is the IMEI
		// used for lookup and path building.
		if (terminalResourceOperationParameterDto == null
				|| StringUtils.isEmpty(terminalResourceOperationParameterDto.getUrl())
				|| StringUtils.isEmpty(terminalResourceOperationParameterDto.getOperationType())
				|| StringUtils.isEmpty(terminalResourceOperationParameterDto.getEndpoint())) {

			throw new BaseException("10013","参数不得为空!");
		}

		TerminalResourceOperation terminalResourceOperation = new TerminalResourceOperation();

		String imei = terminalResourceOperationParameterDto.getEndpoint();

		Terminal terminal = terminalService.findTerminalByImei(imei);

		// The operation time is taken before the terminal check. The same formatter is reused
		// later for the action time.
		Timestamp operationTime = new Timestamp(System.currentTimeMillis());
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		terminalResourceOperation.setOperationTime(operationTime);
		terminalResourceOperation.setOperationTimeStr(sdf.format(operationTime));

		if (terminal == null) {
			throw new BaseException("10013",
					ExceptionMsgConsts.paramNotExist("设备"));

		}

		log.warn("设备  操作 terminal :  " + JSONObject.toJSONString(terminal));

		// The spec is used only when the record is saved. If it comes back null, that save step
		// throws and the error is only logged.
		ResourceSpec resourceSpec = resourceSpecService.findResourceSpecSimpleBySpecId(terminal.getSpecId());
		log.warn("设备  操作 resourceSpec :  " + JSONObject.toJSONString(resourceSpec));

		String url = terminalResourceOperationParameterDto.getUrl();

		String returnMsg = "";
		ResourceOperationResultDto resourceOperationResultDto = new ResourceOperationResultDto();
		terminalResourceOperation.setUrl(terminalResourceOperationParameterDto.getUrl());

		ResourceOperationResultDto operationValue = null;
		try {
			// Both URL forms produce the same path: endpoint 123 with /3/0/1 or with 3/0/1 gives
			// 123/3/0/1?format=TLV, and the base URL is prefixed when sending.
			if (url.indexOf("/") == 0) {

				url = imei + url + lwm2mClientUrlFormat;
			} else {

				url = imei + "/" + url + lwm2mClientUrlFormat;
			}

			if (terminalResourceOperationParameterDto.getOperationType().equals(OPERATION_TYPE_R)) {
				log.warn("设备 Read 操作 :  " + lwm2mClientUrl + url);
				returnMsg = HttpServiceUtil.sendGet(lwm2mClientUrl + url, null);

			}

			if (terminalResourceOperationParameterDto.getOperationType().equals(OPERATION_TYPE_W)) {
				operationValue = terminalResourceOperationParameterDto.getOperationValue();

				log.warn("设备 Writer 操作 :operationValue=  " + operationValue);

				// A write needs a value object with both id and value, or it fails with code
				// 10013.
				if (operationValue == null || operationValue.getId() == null || operationValue.getValue() == null) {
					throw new BaseException("10013","参数不得为空!");
				}

				resourceOperationResultDto.setId(operationValue.getId());

				Map paramMap = new HashMap();

				paramMap.put("id", operationValue.getId());

				// The value must parse as a double, so 12.5 is sent as 12.5 and abc fails with
				// code 10012. Because this runs inside the outer try, that code is rewrapped as
				// 23001.
				double value = 0;
				try {

					value = Double.parseDouble(operationValue.getValue());

					paramMap.put("value", value);

				} catch (Exception e) {
					throw new BaseException("10012","操作值必须为数字");
				}

				log.warn("设备 Writer 操作 :  " + lwm2mClientUrl + url);
				returnMsg = HttpServiceUtil.sendPut(lwm2mClientUrl + url, paramMap, null);

			}

			if (terminalResourceOperationParameterDto.getOperationType().equals(OPERATION_TYPE_E)) {

				log.warn("设备 Exec 操作 :  " + lwm2mClientUrl + url);
				returnMsg = HttpServiceUtil.sendPost(lwm2mClientUrl + url, null, null);
			}

			log.warn("设备 操作 结果 :  " + returnMsg);

			// The record starts as failed and changes only when a non-empty reply does not report
			// success false.
			terminalResourceOperation.setActionState("0");
			terminalResourceOperation.setActionResultDisplay("失败");

			if (!StringUtils.isEmpty(returnMsg)) {

				Timestamp actionTime = new Timestamp(System.currentTimeMillis());
				JSONObject js = JSONObject.parseObject(returnMsg);

				boolean resultState = true;

				// A reply without a success key counts as success. A non-Boolean success value
				// fails the cast, and that error is rewrapped as 23001.
				if (js.get("success") != null) {
					resultState = (boolean) js.get("success");
				}

				if (!resultState) {
					terminalResourceOperation.setActionState("0");
					terminalResourceOperation.setActionResultDisplay("失败");
					throw new BaseException("23001","操作资源失败");
				}
				terminalResourceOperation.setActionState("1");
				terminalResourceOperation.setActionResultDisplay("成功");

				// Parsing content replaces the whole result object, so the id set for a write
				// survives only if content carries it. A missing value shows as the text null.
				if (js.get("content") != null) {
					resourceOperationResultDto = JSONObject.parseObject(js.get("content").toString(),
							ResourceOperationResultDto.class);

					terminalResourceOperation.setActionResultDisplay(resourceOperationResultDto.getValue() + "");
				}

				terminalResourceOperation.setActionTime(actionTime);
				terminalResourceOperation.setActionTimeStr(sdf.format(actionTime));

			}

			// The time is stamped on whichever result object is current after parsing.
			resourceOperationResultDto.setOperationTime(new Date());
		} catch (Exception e) {
			// Every exception from the try, including the 10012 and 10013 ones above, becomes
			// 23001 with the original message appended, and no record is saved.
			throw new BaseException("23001","操作资源失败："+e.getMessage());

		}

		// Save failures are swallowed with a log line and no exception detail, and the result is
		// still returned.
		try {
			
			// This IMEI from the endpoint is overwritten below by the terminal's own IMEI.
			terminalResourceOperation.setImei(imei);
			terminalResourceOperation.setSpecId(resourceSpec.getSpecId());
			terminalResourceOperation.setSpecName(resourceSpec.getSpecName());
			terminalResourceOperation.setDeviceId(terminal.getResourceId());
			terminalResourceOperation.setImei(terminal.getImei());
			terminalResourceOperation.setObjectId(terminalResourceOperationParameterDto.getObjectId());
			terminalResourceOperation.setObjectName(terminalResourceOperationParameterDto.getObjectName());
			terminalResourceOperation.setResourceName(terminalResourceOperationParameterDto.getResourceName());
			terminalResourceOperation.setResourceId(terminalResourceOperationParameterDto.getResourceId());
			terminalResourceOperation.setInstanceId(terminalResourceOperationParameterDto.getInstanceId());
			terminalResourceOperation.setInstanceName(terminalResourceOperationParameterDto.getInstanceName());
			terminalResourceOperation.setAction(terminalResourceOperationParameterDto.getOperationType());
			if (operationValue != null) {
				
				// Set only for writes, since only the write branch assigns operationValue.
				terminalResourceOperation.setActionValue(operationValue.getValue() + "");
			}
			if(resourceOperationResultDto!=null) {
				terminalResourceOperation.setActionResult(JSONObject.toJSONString(resourceOperationResultDto));
			}
			
			terminalResourceOperationRepository.saveTerminalResourceOperation(terminalResourceOperation);
		} catch (Exception e) {
			log.error("保存操作记录失败！");

		}

		return resourceOperationResultDto;
	}

	@Override
	public TerminalResourceOperation findTerminalResourceOperation(
			TerminalResourceOperation terminalResourceOperation) {

		return null;
	}

}
