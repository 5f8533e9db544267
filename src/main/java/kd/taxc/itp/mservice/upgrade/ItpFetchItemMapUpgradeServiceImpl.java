/*
 * Builds fetch-item mapping records for four business types during an upgrade. doUpgrade runs the
 * same steps twice, first for system leaf fetch items and then for enabled non-system ones. Each
 * pass groups the item ids by the mapping group found in relationmap, then creates one header row
 * per group and one entry row per item under that header. A header whose generated number already
 * exists in t_itp_fetchitem_map is skipped along with its entries, so a rerun does not duplicate
 * it. beforeExecuteSqlWithResult is the entry point and puts doUpgrade's message into the result
 * log.
 */
package kd.taxc.itp.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public class ItpFetchItemMapUpgradeServiceImpl  implements IUpgradeService {

    //业务类型id -> 取数映射分组id
    private static final Map<Long,Long> relationmap=new HashMap<>(16);
    static {
        relationmap.put(1505087334453237760L,2153011823450855424L);
        relationmap.put(1505086730305692672L,2153025201368013824L);
        relationmap.put(1505087153628403712L,2153015293817985024L);
        relationmap.put(1505086360863004672L,2153026401400331264L);
    }
    private static final Log logger = LogFactory.getLog(ItpAddKjlrUpgradeServiceImpl.class);

    /**
     * This instance state is returned from beforeExecuteSqlWithResult; success is never set to
     * false in this class, so a failure shows up only as the exception that doUpgrade rethrows.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // doUpgrade runs before the upgrade SQL file, and its return text becomes the result log.
        result.setLog(doUpgrade());
        result.setSuccess(success);
        return result;
    }


    public String doUpgrade() {

        // System items are leaf items with fissystem '1'; their headers get numbers ending in "_s"
        // and fissystemset '1'.
        String selectSystemItemSql="select fid,fbiztype from t_itp_fetchitem where fisleaf = '1' and fissystem = '1' and fbiztype in (1505087334453237760,1505086730305692672,1505087153628403712,1505086360863004672);";

        String selectEnabledItemSql="select fid,fbiztype from t_itp_fetchitem where fisleaf = '1' and fissystem = '0' and fenable = '1' and fbiztype in (1505087334453237760,1505086730305692672,1505087153628403712,1505086360863004672);";

        String insertMapSql="insert into t_itp_fetchitem_map (fid,fnumber,fgroupid,fissystemset,fcreatorid,fcreatetime,fmodifierid,fmodifytime) values (?,?,?,?,?,?,?,?);";
        String insertMapFetchSql="insert into t_itp_fetchitem_map_fetch (fid,fentryid,fseq,ffetchitem) values (?,?,?,?);";

        String selectNumberSql="select fid,fnumber from t_itp_fetchitem_map";


        try {
            List<Object[]> systemMapParams = new ArrayList<>(64);
            List<Object[]> systemFetchParams = new ArrayList<>(64);

            //1.获取取数项目数据属于那个类型，与关联关系加载对应数据:biztypeid=fid
            Map<Long, List<Long>> systemItemMap = new HashMap<>(16);
            // For example, two rows with fbiztype 1505087334453237760 both land in the list under
            // group 2153011823450855424, which gives one header with two entries.
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectSystemItemSql)) {
                for (Row row : dataSet) {
                    Long fid = row.getLong("fid");

                    Long fbiztype = row.getLong("fbiztype");
                    if(!systemItemMap.containsKey(relationmap.get(fbiztype))){
                        systemItemMap.put(relationmap.get(fbiztype),new ArrayList<>());
                    }
                    systemItemMap.get(relationmap.get(fbiztype)).add(fid);
                }
            }

            //已存在的取数映射编号
            List<String > numberList=new ArrayList<>(16);
            // The numbers are read once, before any insert, and both passes use them; the passes
            // cannot clash with each other because only system numbers carry the "_s" suffix.
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectNumberSql)) {
                for (Row row : dataSet) {
                    String fnumber = row.getString("fnumber");
                    numberList.add(fnumber);
                }
            }

            if (!ObjectUtils.isEmpty(systemItemMap)) {

                //生成主表主数据号码QSXMYS0001-已经生成的就不生成了
                Map<Long, List<Long>> headerItemMap = new HashMap<>(16);
                Set<Map.Entry<Long, List<Long>>> entries = systemItemMap.entrySet();
                int i=1;
                for (Map.Entry<Long, List<Long>> entry : entries) {
                    Long entryKey = entry.getKey();
                    List<Long> value = entry.getValue();

                    // An id is drawn for every group, including a group that is then skipped
                    // because its number already exists.
                    Long fid = DB.genLongId("t_itp_fetchitem_map");
                    // i counts groups in HashMap iteration order and also advances for skipped
                    // groups, so the second group is always "QSXMYS0002_s", whether or not the
                    // first group was inserted.
                    String number="QSXMYS000"+i+"_s";
                    if(numberList.contains(number)){
                        i++;
                        continue;

                    }
                    // The values follow the column order of insertMapSql: fid, number, group,
                    // system flag '1', creator 1, two timestamps and modifier 1.
                    systemMapParams.add(new Object[]{fid,number,entryKey,'1',1L,new Date(),1,new Date()});

                    // Only groups that passed the number check are kept here, so entries are built
                    // only for newly inserted headers.
                    headerItemMap.put(fid,value);
                    i++;
                }

                Set<Map.Entry<Long, List<Long>>> headerEntries = headerItemMap.entrySet();
                for (Map.Entry<Long, List<Long>> entry : headerEntries) {
                    Long entryKey = entry.getKey();
                    List<Long> value = entry.getValue();

                    // fseq restarts at 1 for each header and numbers its fetch items 1, 2, 3 in
                    // list order.
                    int k = 1;
                    for (Long v : value) {
                        Long fentryid = DB.genLongId("t_itp_fetchitem_map_fetch");
                        // Each row holds the header fid, a new entry id, the sequence and the
                        // fetch item id, as insertMapFetchSql expects.
                        systemFetchParams.add(new Object[]{entryKey,fentryid,k,v});
                        k++;
                    }
                }
            }

            // Headers are inserted before their entries, which reference the header fid.
            // systemFetchParams can only be filled when systemMapParams is, so this one check
            // covers both batches.
            if (ObjectUtils.isNotEmpty(systemMapParams)) {
                DB.executeBatch(DBRoute.of("taxc"),insertMapSql,systemMapParams);
                DB.executeBatch(DBRoute.of("taxc"),insertMapFetchSql,systemFetchParams);
            }

            //2.非系统 已启用
            //2.1获取取数项目数据属于那个类型，与关联关系加载对应数据:biztypeid=fid
            List<Object[]> enabledMapParams = new ArrayList<>(64);
            List<Object[]> enabledFetchParams = new ArrayList<>(64);

            Map<Long, List<Long>> enabledItemMap = new HashMap<>(16);
            try (DataSet dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.of("taxc"), selectEnabledItemSql)) {
                for (Row row : dataSet) {
                    Long fid = row.getLong("fid");

                    Long fbiztype = row.getLong("fbiztype");
                    if(!enabledItemMap.containsKey(relationmap.get(fbiztype))){
                        enabledItemMap.put(relationmap.get(fbiztype),new ArrayList<>());
                    }
                    enabledItemMap.get(relationmap.get(fbiztype)).add(fid);
                }
            }

            if (!ObjectUtils.isEmpty(enabledItemMap)) {
                //生成主表主数据号码QSXMYS0001-已经生成的就不生成了
                Map<Long, List<Long>> headerItemMap = new HashMap<>(16);
                Set<Map.Entry<Long, List<Long>>> entries = enabledItemMap.entrySet();
                int i=1;
                for (Map.Entry<Long, List<Long>> entry : entries) {
                    Long entryKey = entry.getKey();
                    List<Long> value = entry.getValue();
                    Long fid = DB.genLongId("t_itp_fetchitem_map");
                    // Non-system headers use the plain number without "_s", for example
                    // "QSXMYS0001" for the first group in iteration order.
                    String number="QSXMYS000"+i;
                    if(numberList.contains(number)){
                        i++;
                        continue;
                    }
                    enabledMapParams.add(new Object[]{fid,number,entryKey,'0',1L,new Date(),1,new Date()});
                    headerItemMap.put(fid,value);
                    i++;
                }

                Set<Map.Entry<Long, List<Long>>> headerEntries = headerItemMap.entrySet();
                for (Map.Entry<Long, List<Long>> entry : headerEntries) {
                    Long entryKey = entry.getKey();
                    List<Long> value = entry.getValue();
                    int k = 1;
                    for (Long v : value) {
                        Long fentryid = DB.genLongId("t_itp_fetchitem_map_fetch");
                        enabledFetchParams.add(new Object[]{entryKey,fentryid,k,v});
                        k++;
                    }
                }
            }
            // As with the system batch, entries exist only when headers do, and the headers are
            // inserted first.
            if (ObjectUtils.isNotEmpty(enabledMapParams)) {
                DB.executeBatch(DBRoute.of("taxc"),insertMapSql,enabledMapParams);
                DB.executeBatch(DBRoute.of("taxc"),insertMapFetchSql,enabledFetchParams);
            }

            return String.format(ResManager.loadKDString("升级成功。", "ItpFetchItemMapUpgradeServiceImpl_0",
                    "taxc-itp-mservice", new Object[0]));
        } catch (Throwable t) {
            // The message is logged and the throwable is rethrown, so the upgrade run fails
            // instead of reporting success.
            logger.info("异常报错" + t.getMessage());
            throw t;
        }
    }
}
