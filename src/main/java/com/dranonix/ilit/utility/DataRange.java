package com.dranonix.ilit.utility;

/**
 * Gradebook fetch range sent as "DataRangeType": the whole gradebook or only newer revisions.
 */
public enum DataRange {
    FULL("FULL"), DELTA("DELTA");

    private final String dataRange;

    DataRange(String dataRange) {
        this.dataRange = dataRange;
    }

    public String getDataRange() {
        return dataRange;
    }
}
