/*
 * JPA entity over log_ca keyed by caId; it has no setters, so code only reads the name, file type
 * and password it was loaded with.
 */
package com.ai.bss.log.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A certificate authority whose keystores are issued to devices.
 */
@Entity
@Table(name = "log_ca")
public class CaEntity {

    @Id
    private Long caId;

    private String caName;

    private String fileType;

    private String caPassword;

    public String getCaName() {
        return caName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCaPassword() {
        return caPassword;
    }
}
