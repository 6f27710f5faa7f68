/*
 * Maps res_terminal_resource_operation for JPA, one row per operation on a device resource. The
 * class has setters only: code fills it in and saves it, and the stored values are read back
 * through JPA's field access, not through getters. The two *Str fields are @Transient, so they are
 * never stored.
 */
package com.ai.bss.terminal.command.model;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The record of a read, write or execute on a resource of a device.
 */
@Entity
@Table(name = "res_terminal_resource_operation")
public class TerminalResourceOperation {

    /**
     * IDENTITY lets the database assign the key on insert, so operationId is null before saving.
     * The insert has to run at persist time for the key to be known.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long operationId;

    private Timestamp operationTime;

    /**
     * The text form of the time is not persisted and is lost when the row is reloaded.
     */
    @Transient
    private String operationTimeStr;

    private String url;

    private String action;

    /**
     * The value is kept as text whatever the resource's type.
     */
    private String actionValue;

    private String actionState;

    private String actionResult;

    private String actionResultDisplay;

    /**
     * actionTime is separate from operationTime, so the two moments can be stored apart.
     */
    private Timestamp actionTime;

    @Transient
    private String actionTimeStr;

    /**
     * The same IMEI that TerminalRepository.findByImei takes.
     */
    private String imei;

    private Long specId;

    private String specName;

    private String deviceId;

    /**
     * These id and name fields, down to resourceName, have the same names and String types as
     * those in TerminalResourceOperationParameterDto.
     */
    private String objectId;

    private String objectName;

    private String instanceId;

    private String instanceName;

    private String resourceId;

    private String resourceName;

    /**
     * Setters only: there are no getters for any field.
     */
    public void setOperationTime(Timestamp operationTime) {
        this.operationTime = operationTime;
    }

    public void setOperationTimeStr(String operationTimeStr) {
        this.operationTimeStr = operationTimeStr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public void setActionState(String actionState) {
        this.actionState = actionState;
    }

    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    public void setActionResultDisplay(String actionResultDisplay) {
        this.actionResultDisplay = actionResultDisplay;
    }

    public void setActionTime(Timestamp actionTime) {
        this.actionTime = actionTime;
    }

    public void setActionTimeStr(String actionTimeStr) {
        this.actionTimeStr = actionTimeStr;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
