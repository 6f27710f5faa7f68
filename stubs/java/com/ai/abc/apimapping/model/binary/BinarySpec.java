/*
 * Stand-in for the maker's general library (com.ai.abc), which no registry serves: the layout of a
 * binary message, its segments in order.
 */
package com.ai.abc.apimapping.model.binary;

import java.util.List;

public class BinarySpec {

    private List<BinarySegment> segments;

    public List<BinarySegment> getSegments() {
        return segments;
    }

    public void setSegments(List<BinarySegment> segments) {
        this.segments = segments;
    }
}
