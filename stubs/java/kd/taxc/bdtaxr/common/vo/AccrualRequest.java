/*
 * Stand-in for the sibling tax app's accrual request, read from JSON.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.Date;

/**
 * Getters only; no constructor or setter here assigns the fields.
 */
public class AccrualRequest {

    private String orgId;
    private Date skssqq;
    private Date skssqz;
    private Long taxsystem;
    private String taxcatetory;
    private String category;
    private Long taxareagroup;

    public String getOrgId() {
        return orgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public Long getTaxsystem() {
        return taxsystem;
    }

    public String getTaxcatetory() {
        return taxcatetory;
    }

    public String getCategory() {
        return category;
    }

    public Long getTaxareagroup() {
        return taxareagroup;
    }
}
