/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: turns the field
 * values of a message into the hex text of the binary layout stored under its code. Numbers are
 * written big-endian in the segment's length, text as its UTF-8 bytes padded with zeros.
 */
package com.ai.abc.apimapping.service;

import com.ai.abc.apimapping.model.binary.BinarySegment;
import com.ai.abc.apimapping.model.binary.BinarySpec;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonToBinaryConvert {

    @Autowired
    private IAiMetaDataService aiMetaDataService;

    /**
     * @param json one object per field name, holding the field's "value"
     */
    public String toBinary(String code, String json) {
        BinarySpec binarySpec = (BinarySpec) aiMetaDataService.getMetaDataObject(code);
        JSONObject fields = JSONObject.parseObject(json);
        StringBuilder hex = new StringBuilder();
        for (BinarySegment segment : binarySpec.getSegments()) {
            Object value = fields.getJSONObject(segment.getFieldName()).get("value");
            byte[] bytes = new byte[segment.getLength()];
            if (value instanceof Number) {
                long number = new BigDecimal(value.toString()).longValueExact();
                for (int i = bytes.length - 1; i >= 0; i--, number >>= 8) {
                    bytes[i] = (byte) number;
                }
            } else if (value != null) {
                byte[] text = value.toString().getBytes(StandardCharsets.UTF_8);
                System.arraycopy(text, 0, bytes, 0, Math.min(text.length, bytes.length));
            }
            for (byte b : bytes) {
                hex.append(String.format("%02X", b));
            }
        }
        return hex.toString();
    }
}
