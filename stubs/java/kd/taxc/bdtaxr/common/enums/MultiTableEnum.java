/*
 * Stand-in for the sibling tax app's declaration table enum.
 */
package kd.taxc.bdtaxr.common.enums;

public enum MultiTableEnum {

    TSD001("tpo_declare_main_tsd");

    private final String declareMainTable;

    MultiTableEnum(String declareMainTable) {
        this.declareMainTable = declareMainTable;
    }

    public String getDeclareMainTable() {
        return declareMainTable;
    }
}
