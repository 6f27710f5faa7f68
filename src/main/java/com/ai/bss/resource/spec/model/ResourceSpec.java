/*
 * JPA entity over res_resource_spec with a getter and a setter for each field, so a product can be
 * built in code as well as loaded; no setter checks its value.
 */
package com.ai.bss.resource.spec.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A product: how its devices are reached.
 */
@Entity
@Table(name = "res_resource_spec")
public class ResourceSpec {

    /**
     * ResourceSpecService looks rows up by this key and answers a null id with null before it
     * reaches JPA.
     */
    @Id
    private Long specId;

    private String specName;

    private String productKey;

    /**
     * ResourceConsts lists lower-case values for this field, such as modbus and http.
     */
    private String physicalProtocol;

    private String dataExchangeProtocol;

    private String basePath;

    /**
     * basePath, requestType and paramType are plain strings, and this class fixes no set of values
     * for them.
     */
    private String requestType;

    private String paramType;

    /**
     * All headers sit in one string, while HttpServiceUtil takes headers as a map of names to
     * values.
     */
    private String headers;

    public Long getSpecId() {
        return specId;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPhysicalProtocol() {
        return physicalProtocol;
    }

    public void setPhysicalProtocol(String physicalProtocol) {
        this.physicalProtocol = physicalProtocol;
    }

    public String getDataExchangeProtocol() {
        return dataExchangeProtocol;
    }

    public void setDataExchangeProtocol(String dataExchangeProtocol) {
        this.dataExchangeProtocol = dataExchangeProtocol;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
