/*
 * Stand-in for the sibling tax app's tree loader factory. Its handler, for sdsjt_jt and sdsjt_bd,
 * loads the tree as report item -> amount from the rule-fetch sums of the org and period in the
 * model's fetch parameters (the business map).
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;

public class DeclareReportTreeFactory {

    private static final String SUM_SQL = "select freportitem, sum(famount) as famount from t_bdtaxr_rulefetch_sum"
            + " where forgid = ? and fskssqq = ? and fskssqz = ? group by freportitem";

    public static DeclareReportTreeService createHandler(String templateType) {
        if (!"sdsjt_jt".equals(templateType) && !"sdsjt_bd".equals(templateType)) {
            return null;
        }
        return (declareRequest, nodeId, nodeType) -> {
            Map<String, String> params = declareRequest.getBusinessMap();
            Map<String, Object> tree = new HashMap<>();
            try (DataSet dataSet = DB.queryDataSet(DeclareReportTreeFactory.class.getName(), DBRoute.of("taxc"), SUM_SQL,
                    new Object[]{params.get("org"), params.get("skssqq"), params.get("skssqz")})) {
                for (Row row : dataSet) {
                    tree.put(row.getString("freportitem"), row.getBigDecimal("famount"));
                }
            }
            return tree;
        };
    }
}
