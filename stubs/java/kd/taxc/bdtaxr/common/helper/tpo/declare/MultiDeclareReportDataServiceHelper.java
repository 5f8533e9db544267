/*
 * Stand-in for the sibling tax app's declaration helper: stores the declaration of a request model
 * in t_tpo_declare_main_tsd and refuses a second one with the same unique key.
 */
package kd.taxc.bdtaxr.common.helper.tpo.declare;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class MultiDeclareReportDataServiceHelper {

    private static final String INSERT_SQL = "insert into t_tpo_declare_main_tsd"
            + " (fid,fbillno,forg,fskssqq,fskssqz,ftaxsystem,ftemplatetype,ftemplateid,funikey) values (?,?,?,?,?,?,?,?,?)";

    public static synchronized TaxResult<Map> create(String declareRequestJson) {
        DeclareRequestModel model = SerializationUtils.fromJsonString(declareRequestJson, DeclareRequestModel.class);
        try (DataSet existing = DB.queryDataSet(MultiDeclareReportDataServiceHelper.class.getName(), DBRoute.of("taxc"),
                "select fbillno from t_tpo_declare_main_tsd where funikey = ?", new Object[]{model.getUniKey()})) {
            if (existing.hasNext()) {
                return new TaxResult<>(false, "申报表已存在：" + existing.next().getString("fbillno"), null);
            }
        }
        DB.execute(DBRoute.of("taxc"), INSERT_SQL, model.getId(), model.getBillNo(), model.getOrgId(), model.getSkssqq(),
                model.getSkssqz(), model.getTaxationsys(), model.getTemplateType(), model.getModelId(), model.getUniKey());
        return new TaxResult<>(true, null, Map.of("id", model.getId(), "billno", model.getBillNo()));
    }
}
