/*
 * A label paired with a count.
 */
package com.ai.bss.terminal.dto;

/**
 * A number under a name.
 */
public class CountDto {

    private String name;

    /**
     * A Long, so it is null until set.
     */
    private Long countValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountValue() {
        return countValue;
    }

    public void setCountValue(Long countValue) {
        this.countValue = countValue;
    }
}
