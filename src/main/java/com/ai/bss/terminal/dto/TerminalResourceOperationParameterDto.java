/*
 * A mutable request bean with no checks: operationType accepts any text, and every field may be
 * null. The object, instance and resource id fields are the three levels of an LwM2M resource
 * path, each with a name beside it. operationValue reuses the result DTO, which holds an id, a
 * value and a time.
 */
package com.ai.bss.terminal.dto;

/**
 * An operation (R read, W write, E execute) on a resource of the device whose IMEI
 * is the endpoint.
 */
public class TerminalResourceOperationParameterDto {

    private String endpoint;

    /**
     * A path in text form, kept alongside the separate id fields; nothing here keeps the two in
     * step.
     */
    private String url;

    /**
     * Any text is accepted, and this bean does not check the R, W or E values.
     */
    private String operationType;

    /**
     * The same type that operationTerminalResource returns, so a write can send the value in the
     * same shape that a read gives back.
     */
    private ResourceOperationResultDto operationValue;

    /**
     * The id fields are Strings, like those of TerminalResourceOperation.
     */
    private String objectId;

    private String objectName;

    private String instanceId;

    private String instanceName;

    private String resourceId;

    private String resourceName;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public ResourceOperationResultDto getOperationValue() {
        return operationValue;
    }

    public void setOperationValue(ResourceOperationResultDto operationValue) {
        this.operationValue = operationValue;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
