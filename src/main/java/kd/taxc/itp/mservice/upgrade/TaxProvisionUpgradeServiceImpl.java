/*
 * Fills the blank source-draft-type column of provision tax rows with the zh_CN name of each row's
 * entity type. Distinct entity types of blank rows are read on the taxc route, and their names
 * come from the metadata table on the sys.meta route. The blank rows are then read again, and an
 * update is queued for each row whose type has a name. The queued updates run in one batch, and
 * their count goes into the returned log.
 */
package kd.taxc.itp.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 数据初始化：t_itp_proviston_taxes 税金详情提单，补充字段fsourcedrafttype
 */
public class TaxProvisionUpgradeServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(TaxProvisionUpgradeServiceImpl.class);

    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        result.setLog(doUpgrade());
        result.setSuccess(success);
        return result;
    }

    public String doUpgrade() {

        // Filled inside the anonymous ResultSetHandler, so it must exist before the query runs;
        // its size is the reported count.
        List<Object[]> params = new ArrayList<>(64);
        Map<String, String> map = new HashMap<>(64);
        String selectDisSql = " select distinct fentitytype as draftentity from t_itp_proviston_taxes where fsourcedrafttype =' ' or fsourcedrafttype is null or fsourcedrafttype = ''";
        String updateSql = " update t_itp_proviston_taxes set fsourcedrafttype = ? where fid  = ? ";
        try {
            List<Object> draftEntityList = new ArrayList<>();
            //不能后续用mainentityinfo_L 的表连查。mainentityinfo在元数据表，创建另外一个dbroute
            try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("taxc"), selectDisSql)) {
                for (Row row : dataSet) {
                    draftEntityList.add(row.get("draftentity"));
                }
            }

            // With no blank rows, no update is made and the log reports zero.
            if(ObjectUtils.isNotEmpty(draftEntityList)){
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.append(new StringBuilder(" select fid,fname from t_").append("meta_").append("mainentityinfo_L where flocaleid = 'zh_CN' ").toString());
                sqlBuilder.appendIn(" and fid", draftEntityList);
                try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("sys.meta"), sqlBuilder)) {
                    for (Row row : dataSet) {
                        map.put(row.getString("fid"), row.getString("fname"));
                    }
                }

                //执行sql语句 触发更新
                logger.info("升级税金计提单 开始执行");
                long start = System.currentTimeMillis();
                // This query has the same blank-value condition as selectDisSql, so its entity
                // types are among the names just loaded.
                DB.query(DBRoute.of("taxc"), "select fid,fentitytype from t_itp_proviston_taxes where fsourcedrafttype =' ' or fsourcedrafttype is null or fsourcedrafttype = '' ", new ResultSetHandler<DynamicObject>() {
                    @Override
                    public DynamicObject handle(ResultSet resultSet) throws Exception {
                        while (resultSet.next()) {
                            String entityId = resultSet.getString("fentitytype");
                            Long id = resultSet.getLong("fid");
                            // A type with no zh_CN name is skipped, so its rows stay blank and are
                            // selected again on the next run.
                            if(StringUtil.isNotEmpty(map.get(entityId))){
                                params.add(new Object[]{map.get(entityId), id});
                            }
                        }
                        return null;
                    }
                });

                if (ObjectUtils.isNotEmpty(params)){
                    DB.executeBatch(DBRoute.of("taxc"), updateSql, params);
                }

                logger.info("升级税金计提单 总体耗时："+(System.currentTimeMillis()-start));
            }
        return String.format(ResManager.loadKDString("升级成功：%s", "TaxProvisionUpgradeServiceImpl_0", "taxc-itp-mservice", new Object[0]), params.size());
        } catch (Throwable t){
           logger.info("升级税金计提单 异常报错"+t.getMessage());
            throw t;
        }
    }
}
