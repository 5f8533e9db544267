/*
 * Stand-in for the sibling tax app's tree saver factory. Its handler, for sdsjt_jt and sdsjt_bd,
 * writes each tree entry as a cell of the declaration in t_tpo_declare_detail_tsd.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave;

import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;

public class DeclareReportSaveFactory {

    private static final String CELL_SQL = "insert into t_tpo_declare_detail_tsd (fid,fentryid,fseq,fcellnumber,findex,fvalue,fvaluetype)"
            + " values (?,?,0,?,0,?,'decimal')";

    public static DeclareReportSaveService createHandler(String templateType) {
        if (!"sdsjt_jt".equals(templateType) && !"sdsjt_bd".equals(templateType)) {
            return null;
        }
        return (declareRequest, treeMap) -> {
            // The values arrive from JSON as numbers or text, whatever the declared map type says.
            Map<String, ?> cells = treeMap;
            for (Map.Entry<String, ?> cell : cells.entrySet()) {
                DB.execute(DBRoute.of("taxc"), CELL_SQL, DB.genLongId("t_tpo_declare_detail_tsd"), declareRequest.getId(),
                        cell.getKey(), String.valueOf(cell.getValue()));
            }
        };
    }
}
