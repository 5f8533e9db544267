/*
 * Stand-in for the sibling tax app's declaration report service of one template type.
 */
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service;

import java.util.Date;
import java.util.Map;

public interface DeclareReportService {

    Long getModleId();

    String getUniKey(Map<String, String> uniKeyMap);

    String getBillNumber(Date startDate, Date endDate, String orgId, Map<String, String> businessMap);
}
