/*
 * String names of the physicalProtocol values of a product, all in lower case, so exact
 * comparisons must use the same case.
 */
package com.ai.bss.resource.spec.constant;

/**
 * Physical protocols of products.
 */
public class ResourceConsts {

    public static final String PHYSICAL_PROTOCOL_MODBUS = "modbus";

    public static final String PHYSICAL_PROTOCOL_HTTP = "http";

    public static final String PHYSICAL_PROTOCOL_JT808 = "jt808";

    public static final String PHYSICAL_PROTOCOL_OPCUA = "opcua";

    public static final String PHYSICAL_PROTOCOL_IEC104 = "iec104";
}
