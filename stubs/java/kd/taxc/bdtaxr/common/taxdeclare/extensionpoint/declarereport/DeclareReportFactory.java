/*
 * Stand-in for the sibling tax app's declaration report factory: handlers for the template types
 * sdsjt_jt and sdsjt_bd only.
 */
package kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DeclareReportService;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class DeclareReportFactory {

    private static final Map<String, Long> MODEL_IDS = Map.of(
            "sdsjt_jt", 1535360343574841344L,
            "sdsjt_bd", 1551997998211269632L);

    public static DeclareReportService createHandler(String templateType) {
        Long modelId = MODEL_IDS.get(templateType);
        return modelId == null ? null : new DeclareReportService() {
            @Override
            public Long getModleId() {
                return modelId;
            }

            /**
             * The template type and every entry of the map, in key order.
             */
            @Override
            public String getUniKey(Map<String, String> uniKeyMap) {
                return templateType + "#" + new TreeMap<>(uniKeyMap);
            }

            @Override
            public String getBillNumber(Date startDate, Date endDate, String orgId, Map<String, String> businessMap) {
                return String.join("-", templateType.toUpperCase(), orgId,
                        DateUtils.format(startDate, "yyyyMMdd"), DateUtils.format(endDate, "yyyyMMdd"));
            }
        };
    }
}
