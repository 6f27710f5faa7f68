/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: one field of a
 * binary message and its length in bytes.
 */
package com.ai.abc.apimapping.model.binary;

public class BinarySegment {

    private String fieldName;

    private String description;

    private int length;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
