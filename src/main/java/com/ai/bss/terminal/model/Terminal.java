/*
 * Maps res_terminal, keyed by resourceId, for JPA. Every load brings the device's characteristic
 * rows with it, because the one-to-many is eager. mgmtState and resourceState are plain text, and
 * the TerminalConsts values "disable" and "offline" are matched against them.
 */
package com.ai.bss.terminal.model;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A device.
 */
@Entity
@Table(name = "res_terminal")
public class Terminal {

    /**
     * A text key with no generator, so it has to be set before saving.
     */
    @Id
    private String resourceId;

    private String resourceName;

    private Long specId;

    private Long customerId;

    /**
     * Compared with TerminalConsts.RESOURCE_STATUS_DISABLE.
     */
    private String mgmtState;

    /**
     * Compared with TerminalConsts.RESOURCE_STATUS_OFFLINE.
     */
    private String resourceState;

    /**
     * ip and port are text, the same types as in TerminalCommandMsgDto.
     */
    private String ip;

    private String port;

    private String imei;

    /**
     * A one-way link: resource_id is a column of res_terminal_cha, not of res_terminal. EAGER
     * loads the list with every Terminal, including those from the repository finders.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "resource_id")
    private List<TerminalCha> terminalChaList;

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

    public Long getSpecId() {
        return specId;
    }

    public void setSpecId(Long specId) {
        this.specId = specId;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getMgmtState() {
        return mgmtState;
    }

    public void setMgmtState(String mgmtState) {
        this.mgmtState = mgmtState;
    }

    public String getResourceState() {
        return resourceState;
    }

    public void setResourceState(String resourceState) {
        this.resourceState = resourceState;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public List<TerminalCha> getTerminalChaList() {
        return terminalChaList;
    }

    public void setTerminalChaList(List<TerminalCha> terminalChaList) {
        this.terminalChaList = terminalChaList;
    }
}
