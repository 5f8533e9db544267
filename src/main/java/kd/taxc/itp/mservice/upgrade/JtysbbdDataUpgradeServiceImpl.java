/*
 * Adds an accrual-versus-declaration comparison row for each declaration that uses one of two
 * template ids and has no such row yet. beforeExecuteSqlWithResult runs doUpgrade only when the
 * declaration table exists. doUpgrade reads the matching declaration ids, drops those already
 * present in t_itp_accrualdec_than_rta, and batch-inserts one row for each id that remains.
 */
package kd.taxc.itp.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.ObjectUtils;

public class JtysbbdDataUpgradeServiceImpl implements IUpgradeService {




    private static final Log logger = LogFactory.getLog(TaxProvisionUpgradeServiceImpl.class);


    UpgradeResult result = new UpgradeResult();
    boolean success = true;
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String msg="";
        // When the table is missing, the log stays empty and the result still reports success.
        if(DB.exitsTable(DBRoute.of("taxc"),"t_tpo_declare_main_tsd")){
            msg=doUpgrade();
        }
        result.setLog(msg);
        result.setSuccess(success);
        return result;
    }


    public String doUpgrade() {
        List<Object[]> params = new ArrayList<>(64);
        String selectDisSql="select fid from t_tpo_declare_main_tsd where ftemplateid in (1560025098721903616,1560023403006739456)";

        String insertSql=" insert into t_itp_accrualdec_than_rta (fid,fentryid,fseq,fisadjuest,fdraftid) values (?,?,?,?,?)";


        try {
            List<Object> draftEntityList = new ArrayList<>();
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectDisSql)) {
                for (Row row : dataSet) {
                    draftEntityList.add(row.get("fid"));
                }
            }

            //去掉已有比对记录的申报单
            if(ObjectUtils.isNotEmpty(draftEntityList)){
                // The subquery applies the same template filter, so it returns only ids that could
                // be in draftEntityList.
                String selectRecordSql="select fid from t_itp_accrualdec_than_rta where fid in (select fid from t_tpo_declare_main_tsd where ftemplateid in (1560025098721903616,1560023403006739456))";
                try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectRecordSql)) {
                    for (Row row : dataSet) {
                        if(draftEntityList.contains(row.get("fid"))){
                            // row.get returns Object, so this call is List.remove(Object): it
                            // removes the first equal element, not the element at an index.
                            draftEntityList.remove(row.get("fid"));
                        }
                    }
                }
            }
            logger.info("升级计提与申报比对 开始执行");
            long beginTime = System.currentTimeMillis();

            if (ObjectUtils.isNotEmpty(draftEntityList)) {

                // Ids are allocated in one call, and fentryids[i] pairs with draftEntityList.get(i).
                long[] fentryids = DB.genLongIds("t_itp_accrualdec_than_rta", draftEntityList.size());
                for (int i = 0; i < draftEntityList.size(); i++) {
                    Object id = draftEntityList.get(i);
                    long fentryid = fentryids[i];
                    // The declaration id fills both fid and fdraftid; fseq is 0 and fisadjuest is
                    // "no".
                    params.add(new Object[]{id,fentryid,0,"no",id});
                }
            }

            if (ObjectUtils.isNotEmpty(params)) {
                DB.executeBatch(DBRoute.of("taxc"),insertSql,params);
            }
            logger.info("升级计提与申报比对 总体耗时："+ (System.currentTimeMillis() - beginTime));
            // Reports how many rows were inserted; for example, 5 matching declarations with 2
            // already compared give "success size :3".
            return "success size :"+draftEntityList.size();

        } catch (Throwable e) {
            // The error is logged and rethrown, so the upgrade run fails instead of returning a
            // message.
            logger.info("升级计提与申报比对 异常报错"+e.getMessage());
            throw e;
        }
    }
}
