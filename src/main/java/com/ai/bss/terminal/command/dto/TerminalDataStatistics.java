/*
 * Holds chart data as three parallel lists: position i in uploadData and downloadData belongs to
 * the label at position i in xData. Nothing here keeps the three lengths equal.
 */
package com.ai.bss.terminal.command.dto;

import java.util.List;

/**
 * Uploads and commands per time label.
 */
public class TerminalDataStatistics {

    private List<String> xData;

    /**
     * Number accepts Integer, Long or BigInteger counts alike.
     */
    private List<Number> uploadData;

    private List<Number> downloadData;

    public List<String> getXData() {
        return xData;
    }

    public void setXData(List<String> xData) {
        this.xData = xData;
    }

    public List<Number> getUploadData() {
        return uploadData;
    }

    public void setUploadData(List<Number> uploadData) {
        this.uploadData = uploadData;
    }

    public List<Number> getDownloadData() {
        return downloadData;
    }

    public void setDownloadData(List<Number> downloadData) {
        this.downloadData = downloadData;
    }
}
