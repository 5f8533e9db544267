/*
 * Copies data held under the report cell 'sdsjt_gyhw_lr#sdsjt_gylw_je' to the cell
 * 'gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je' on the taxc route, as an upgrade step that runs before SQL
 * execution. The copy goes in four stages: declaration detail cells, rule-fetch sum rows, their
 * card rows, then the card detail rows. Each later stage links its copies to the ids generated in
 * the stage before, through sumIdMap and cardDetailMap. A declaration or fetch run that already
 * holds the target is skipped, so a rerun only adds copies where the target is missing.
 */
package kd.taxc.itp.mservice.upgrade;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 会计利润升级
 */
public class ItpAddKjlrUpgradeServiceImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(ItpAddKjlrUpgradeServiceImpl.class);
    /**
     * These instance fields carry the outcome returned by beforeExecuteSqlWithResult. Failure
     * reaches the caller through the exception that doUpgrade rethrows, not through this flag.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // If the declaration main table does not exist, no work is done and the result carries an
        // empty log with success true.
        String msg = "";

        //判断申报主表是否存在
        if (DB.exitsTable(DBRoute.of("taxc"),"t_tpo_declare_main_tsd")) {
            //调用执行
            msg = doUpgrade();
        }
        result.setLog(msg);
        result.setSuccess(success);
        return result;
    }

    /**
     * Three batches are collected: cells, sums and cards, plus details later. Each is written only
     * when non-empty. Cards and details depend on the sum stage having inserted at least one row.
     */
    public String doUpgrade(){
        List<Object[]> cellParams = new ArrayList<>(64);
        List<Object[]> sumParams = new ArrayList<>(64);
        List<Object[]> cardParams = new ArrayList<>(64);
        // Both cell queries are limited to declarations whose main record has template type
        // sdsjt_jt or sdsjt_bd. fentryid on a detail row is the fid of its declaration main
        // record.
        String selectTargetCellSql = " select fid,fentryid,fvalue from t_tpo_declare_detail_tsd where fcellnumber = 'gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je' and fentryid in (select fid from t_tpo_declare_main_tsd where ftemplatetype in ('sdsjt_jt','sdsjt_bd'));";
        String selectSourceCellSql = " select fid,fentryid,fvalue from t_tpo_declare_detail_tsd where fcellnumber = 'sdsjt_gyhw_lr#sdsjt_gylw_je' and fentryid in (select fid from t_tpo_declare_main_tsd where ftemplatetype in ('sdsjt_jt','sdsjt_bd'));";
        String insertCellSql = " insert into t_tpo_declare_detail_tsd (fid,fcellnumber,findex,fvalue,fvaluetype,frow,fcolumn,fentryid,fseq) values (?,?,?,?,?,?,?,?,?); ";

        String selectSourceSumSql = "select fid,forgid,fskssqq,fskssqz,fruletable,fruleid,fruleitem,famount,foriginamount,fadjustamount,flastamount,frulefetchmainid,fcreater,fcreatetime,freportitem from t_bdtaxr_rulefetch_sum where frulefetchmainid in (select fid from t_bdtaxr_rulefetch_main where ftemplateid in (1535360343574841344,1551997998211269632) and fdatastatus = '1') and freportitem = 'sdsjt_gyhw_lr#sdsjt_gylw_je';";
        String insertSumSql = "insert into t_bdtaxr_rulefetch_sum (fid,forgid,fskssqq,fskssqz,fruletable,fruleid,fruleitem,famount,foriginamount,fadjustamount,flastamount,frulefetchmainid,fcreater,fcreatetime,freportitem) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        try {
            //获取已存在会计利润单元格的申报主表ID
            List<Long> existingEntryIdList = new ArrayList<>(12);
            // Records every declaration that already has the target cell, so that declaration gets
            // no second copy.
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectTargetCellSql);) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long fentryid = row.getLong("fentryid");
                    existingEntryIdList.add(fentryid);
                }
            }

            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectSourceCellSql);) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long fentryid = row.getLong("fentryid");
                    // Skipping here keeps each declaration at one target cell across repeated
                    // runs.
                    if(existingEntryIdList.contains(fentryid)){
                        continue;
                    }
                    Object fvalue = row.get("fvalue");
                    // Each copied cell gets a freshly generated id, so the source row is never
                    // overwritten.
                    long fid = DB.genLongId("t_tpo_declare_detail_tsd");

                    // Only fvalue and fentryid come from the source row. The row and column ids
                    // are fixed, and findex and fseq are always 0.
                    cellParams.add(new Object[]{
                            // fid
                            fid,
                            // fcellnumber
                            "gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je",
                            // findex
                            0,
                            // fvalue
                            fvalue,
                            // fvaluetype
                            "decimal",
                            // frow
                            1535766662723556352L,
                            // fcolumn
                            1535512681963005956L,
                            //fentryid
                            fentryid,
                            // fseq
                            0
                    });
                }
            }
            if (ObjectUtils.isNotEmpty(cellParams)) {
                DB.executeBatch(DBRoute.of("taxc"), insertCellSql, cellParams);
            }

            //获取sum已经存在的frulefetchmainid
            List<Long> frulefetchmainidList = new ArrayList<>(12);
            // Finds fetch runs from the two listed template ids with fdatastatus '1' that already
            // have a sum row for the target report item.
            String selectTargetSumSql = "select fid,forgid,fskssqq,fskssqz,fruletable,fruleid,fruleitem,famount,foriginamount,fadjustamount,flastamount,frulefetchmainid,fcreater,fcreatetime,freportitem from t_bdtaxr_rulefetch_sum where frulefetchmainid in (select fid from t_bdtaxr_rulefetch_main where ftemplateid in (1535360343574841344,1551997998211269632) and fdatastatus = '1') and freportitem = 'gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je';";
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectTargetSumSql);) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    frulefetchmainidList.add(row.getLong("frulefetchmainid"));
                }
            }

            // Maps each copied source sum fid to the new sum fid. Cards are attached to their new
            // parent through this map, and a run skipped below is never added to it.
            Map<Long, Long> sumIdMap = new HashMap<>(12);
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectSourceSumSql);) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    long fid = DB.genLongId("t_bdtaxr_rulefetch_sum");
                    long orgId = row.getLong("forgid");
                    Date fskssqq = row.getDate("fskssqq");
                    Date fskssqz = row.getDate("fskssqz");
                    String fruletable = row.getString("fruletable");
                    // A null or empty fruleid or fruleitem is written as "0". For example, a
                    // source row with null fruleid inserts fruleid "0".
                    String fruleid = ObjectUtils.isNotEmpty(row.get("fruleid")) ? row.getString("fruleid") : "0";
                    String fruleitem = ObjectUtils.isNotEmpty(row.get("fruleitem")) ? row.getString("fruleitem") : "0";
                    BigDecimal famount = row.getBigDecimal("famount");
                    BigDecimal foriginamount = row.getBigDecimal("foriginamount");
                    BigDecimal fadjustamount = row.getBigDecimal("fadjustamount");
                    BigDecimal flastamount = row.getBigDecimal("flastamount");
                    Long frulefetchmainid = row.getLong("frulefetchmainid");
                    // A run that already has the target sum is skipped. Because it never enters
                    // sumIdMap, its cards and details are skipped in the later stages too.
                    if(frulefetchmainidList.contains(frulefetchmainid)){
                        continue;
                    }
                    Long fcreater = row.getLong("fcreater");
                    Date fcreatetime = row.getDate("fcreatetime");
                    String freportitem = "gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je";

                    sumParams.add(new Object[]{
                            // fid
                            fid,
                            // forgid
                            orgId,
                            // fskssqq
                            fskssqq,
                            // fskssqz
                            fskssqz,
                            // fruletable
                            fruletable,
                            // fruleid
                            fruleid,
                            // fruleitem
                            fruleitem,
                            // famount
                            famount,
                            // foriginamount
                            foriginamount,
                            // fadjustamount
                            fadjustamount,
                            // flastamount
                            flastamount,
                            //frulefetchmainid
                            frulefetchmainid,
                            // fcreater
                            fcreater,
                            // fcreatetime
                            fcreatetime,
                            // freportitem
                            freportitem
                    });
                    // Keyed by the source row's fid, which is the value that card rows hold in
                    // their fid column.
                    sumIdMap.put(row.getLong("fid"), fid);
                }
            }
            // If every sum row was skipped or none existed, the card and detail stages do not run
            // at all.
            if(ObjectUtils.isNotEmpty(sumParams)){
                DB.executeBatch(DBRoute.of("taxc"), insertSumSql, sumParams);

                // Selects the cards of every source sum row, including rows whose run was skipped
                // above. The sumIdMap check below filters those out.
                String selectCardSql = "\n" +
                        "select fid,fentryid,fcardname,ffetchorg,famount,fadjustamount,ftotalamount,fadjustexplain,frulename,fruleid from t_bdtaxr_rulefetch_card where fid in (select fid from t_bdtaxr_rulefetch_sum where frulefetchmainid in (select fid from t_bdtaxr_rulefetch_main where ftemplateid in (1535360343574841344,1551997998211269632) and fdatastatus = '1') and freportitem = 'sdsjt_gyhw_lr#sdsjt_gylw_je')";
                // On a card, fid is the parent sum id and fentryid is the card's own id, so a
                // copied card gets the new sum id and a new entry id.
                String insertCardSql = "insert into t_bdtaxr_rulefetch_card (fid,fentryid,fseq,fcardname,ffetchorg,famount,fadjustamount,ftotalamount,fadjustexplain,frulename,fruleid) values (?,?,?,?,?,?,?,?,?,?,?)";
                // Maps each source card fentryid to its new fentryid, and the detail stage links
                // its copies through it. For example, card 10 copied as card 55 means every detail
                // of card 10 is inserted under 55.
                Map<Long, Long> cardDetailMap = new HashMap<>(64);
                try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectCardSql);) {
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        long fentryid = DB.genLongId("t_bdtaxr_rulefetch_card");
                        // A card whose parent sum was not copied has no entry in sumIdMap and is
                        // left out.
                        if(ObjectUtils.isEmpty(sumIdMap.get(row.getLong("fid")))){
                            continue;
                        }
                        Long fid = sumIdMap.get(row.getLong("fid"));
                        String fcardname = row.getString("fcardname");
                        Long ffetchorg = row.getLong("ffetchorg");
                        BigDecimal famount = row.getBigDecimal("famount");
                        BigDecimal fadjustamount = row.getBigDecimal("fadjustamount");
                        BigDecimal ftotalamount = row.getBigDecimal("ftotalamount");
                        String fadjustexplain = row.getString("fadjustexplain");
                        String frulename = row.getString("frulename");
                        Long fruleid = row.getLong("fruleid");

                        // fseq is reset to 0 for each copied card. The amounts, names and rule
                        // fields are carried over as read.
                        cardParams.add(new Object[]{
                                //fid
                                fid,
                                //fentryid
                                fentryid,
                                //fseq
                                0,
                                //fcardname
                                fcardname,
                                //ffetchorg
                                ffetchorg,
                                //famount
                                famount,
                                //fadjustamount
                                fadjustamount,
                                //ftotalamount
                                ftotalamount,
                                //fadjustexplain
                                fadjustexplain,
                                //frulename
                                frulename,
                                //fruleid
                                fruleid
                        });
                        cardDetailMap.put(row.getLong("fentryid"), fentryid);
                    }
                }
                if(ObjectUtils.isNotEmpty(cardParams)){
                    DB.executeBatch(DBRoute.of("taxc"), insertCardSql, cardParams);
                }

                //转换明细表
                List<Object[]> detailParams = new ArrayList<>(64);
                // Details are copied only when at least one card was copied.
                if(ObjectUtils.isNotEmpty(cardDetailMap)){
                    // This query returns the details of every source card. Details of cards not
                    // copied in this run are dropped by the map check below.
                    String selectCardDetailSql =  "select fentryid,fdetailid,fseq,fstartdate,fenddate,fbizname,ffetchtype,ffetchdirection,fabsolute,ffiltercondition,ffetchamount,foriginamount,fdatasource,famountfield,famounttype,fconditionjson,fadvancedconfjson from t_bdtaxr_rulefetch_detail where fentryid in (select fentryid from t_bdtaxr_rulefetch_card where fid in (select fid from t_bdtaxr_rulefetch_sum where frulefetchmainid in (select fid from t_bdtaxr_rulefetch_main where ftemplateid in (1535360343574841344,1551997998211269632) and fdatastatus = '1') and freportitem = 'sdsjt_gyhw_lr#sdsjt_gylw_je'))";
                    String insertCardDetailSql = "insert into t_bdtaxr_rulefetch_detail (fentryid,fdetailid,fseq,fstartdate,fenddate,fbizname,ffetchtype,ffetchdirection,fabsolute,ffiltercondition,ffetchamount,foriginamount,fdatasource,famountfield,famounttype,fconditionjson,fadvancedconfjson) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                    try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectCardDetailSql);) {
                        while (dataSet.hasNext()) {
                            Row row = dataSet.next();
                            if(!cardDetailMap.containsKey(row.getLong("fentryid"))){

                                continue;
                            }
                            // Because of the check above, this always takes the mapped new card
                            // id.
                            Long fentryid = cardDetailMap.containsKey(row.getLong("fentryid")) ? cardDetailMap.get(row.getLong("fentryid")) : 0L;
                            // Each detail gets a new fdetailid but keeps its source fseq, unlike
                            // the cells and cards, which are reset to 0.
                            Long fdetailid = DB.genLongId("t_bdtaxr_rulefetch_detail");
                            Long fseq = row.getLong("fseq");
                            Date fstartdate = row.getDate("fstartdate");
                            Date fenddate = row.getDate("fenddate");
                            String fbizname = row.getString("fbizname");
                            String ffetchtype =  row.getString("ffetchtype");
                            String ffetchdirection = row.getString("ffetchdirection");
                            String fabsolute = row.getString("fabsolute");
                            String ffiltercondition = row.getString("ffiltercondition");
                            BigDecimal ffetchamount =  row.getBigDecimal("ffetchamount");
                            BigDecimal foriginamount =  row.getBigDecimal("foriginamount");
                            Long fdatasource = row.getLong("fdatasource");
                            Long famountfield =  row.getLong("famountfield");
                            String famounttype = row.getString("famounttype");
                            String fconditionjson = row.getString("fconditionjson");
                            String fadvancedconfjson = row.getString("fadvancedconfjson");

                            detailParams.add(new Object[]{
                                    //fentryid
                                    fentryid,
                                    //fdetailid
                                    fdetailid,
                                    //fseq
                                    fseq,
                                    //fstartdate
                                    fstartdate,
                                    //fenddate
                                    fenddate,
                                    //fbizname
                                    fbizname,
                                    //ffetchtype
                                    ffetchtype,
                                    //ffetchdirection
                                    ffetchdirection,
                                    //fabsolute
                                    fabsolute,
                                    //ffiltercondition
                                    ffiltercondition,
                                    //ffetchamount
                                    ffetchamount,
                                    //foriginamount
                                    foriginamount,
                                    //fdatasource
                                    fdatasource,
                                    //famountfield
                                    famountfield,
                                    //famounttype
                                    famounttype,
                                    //fconditionjson
                                    fconditionjson,
                                    //fadvancedconfjson
                                    fadvancedconfjson
                            });
                        }
                    }
                    if(ObjectUtils.isNotEmpty(detailParams)){
                        DB.executeBatch(DBRoute.of("taxc"), insertCardDetailSql, detailParams);
                    }
                }
            }
            // The count in the message is the number of inserted declaration cells only. For
            // example, 3 cells and 5 sum rows copied reports 3.
            return String.format(ResManager.loadKDString("升级成功：%s", "TaxProvisionUpgradeServiceImpl_0", "taxc-itp-mservice", new Object[0]), cellParams.size());
        } catch (Throwable t){
            logger.info("升级会计利润 异常报错" + t.getMessage());
            throw  t;
        }
    }
}
