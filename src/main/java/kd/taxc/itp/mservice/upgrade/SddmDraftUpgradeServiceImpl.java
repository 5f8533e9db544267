/*
 * Backfills missing detail cells for income-tax declaration drafts of template types sdsjt_jt and
 * sdsjt_bd whose period start is on or after a fixed cutoff. Two raw SQL queries on the taxc route
 * find drafts lacking the preyear sum cells and drafts lacking the three zysb cells. doUpgrade
 * runs both queries before any write, then fills each set. Sum cells get values added up from the
 * draft's existing preyear details, while zysb cells are created with zero. Each step saves its
 * new detail objects in one batch, and a text log built in a StringBuilder becomes the upgrade
 * result.
 */
package kd.taxc.itp.mservice.upgrade;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class SddmDraftUpgradeServiceImpl implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(SddmDraftUpgradeServiceImpl.class);
    /**
     * A single result instance per service object, filled and returned by
     * beforeExecuteSqlWithResult; success starts true and is passed through as is.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    /**
     * Each query keeps a draft only if it has none of the listed cells. One listed cell is enough
     * to exclude it, so after a successful save a rerun finds nothing.
     */
    private static final String selectPreyearSql = "select fid from t_tpo_declare_main_tsd where ftemplatetype in ('sdsjt_jt','sdsjt_bd') and fskssqq>='2026-01-01' and fid not in (select fentryid from t_tpo_declare_detail_tsd where fcellnumber in ('preyear2#preyear2to5sum','preyear3#preyear2to5sum','preyear1#preyear2to5sum','preyear5#preyear2to5sum','preyear4#preyear2to5sum'))";
    private static final String selectZysbSql = "select fid from t_tpo_declare_main_tsd where ftemplatetype in ('sdsjt_jt','sdsjt_bd') and fskssqq>='2026-01-01' and fid not in (select fentryid from t_tpo_declare_detail_tsd where fcellnumber in ('zysb_hjbhzy#kjzyhnddmdse','zysb_jnjszy#kjzyhnddmdse','zysb_aqsczy#kjzyhnddmdse'))";

    /**
     * Looked up by index i-1 while i runs from 5 down to 2, so preyear5 takes the last entry and
     * preyear2 the second.
     */
    private static final List<Long> rowMembers = Lists.newArrayList(
            1945066906033707008L,
            1945066661916949504L,
            1945066286358845440L,
            1945065980980083712L,
            1945065648891870208L
    );

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        // doUpgrade does all the work; its returned text is both logged and set as the result log.
        String log = doUpgrade();
        result.setLog(log);
        result.setSuccess(success);
        logger.info("Upgrade Result: " + log);
        return result;
    }

    public String doUpgrade() {



        StringBuilder sb = new StringBuilder("SddmDraftUpgradeServiceImpl start\r\n");

        // Both id lists are read before either step writes, and the two steps add different
        // cellnumbers, so neither list is changed by the other step.
        List<Long> preyearFidList = queryFidList(selectPreyearSql);
        List<Long> zysbFidList = queryFidList(selectZysbSql);

        if(preyearFidList.isEmpty()){
            sb.append("SddmDraftUpgradeServiceImpl no preyear data to upgrade\r\n");
        }else{
            buildPreyearSums(sb, preyearFidList);
        }
        if (zysbFidList.isEmpty()) {
            // This return happens after any preyear rows were already saved, so only the ending
            // message differs.
            return sb.append("SddmDraftUpgradeServiceImpl end, no data to upgrade\r\n").toString();
        }else{
            buildZysbDetails(zysbFidList);
        }

        return sb.append("SddmDraftUpgradeServiceImpl end\r\n").toString();

    }

    /**
     * 根据主表id把3个新的明细数据补充上
     */
    private static void buildZysbDetails(List<Long> fidList) {
        // Mains are loaded only to get their ids, in skssqq order. Each draft gets three
        // zero-valued details, for example two drafts yield six objects saved in one call.
        List<DynamicObject> saveList = new ArrayList<>();
        DynamicObject[] mains = BusinessDataServiceHelper.load("tpo_declare_main_tsd",
                "id,org,templateid,taxsystem,skssqq,skssqz,templatetype,isadjustperiod,adjustperiod",
                new QFilter[]{new QFilter("id", "in", fidList)}, "skssqq asc");
        for (DynamicObject main : mains) {
            List<String> cellnumbers = Lists.newArrayList(
                    "zysb_hjbhzy#kjzyhnddmdse",
                "zysb_jnjszy#kjzyhnddmdse",
                "zysb_aqsczy#kjzyhnddmdse"
            );
            for (String cellnumber : cellnumbers) {
                DynamicObject kjzyhnddmdse = BusinessDataServiceHelper.newDynamicObject("tpo_declare_detail_tsd");
                kjzyhnddmdse.set("entryid", main.getLong("id"));
                kjzyhnddmdse.set("cellnumber", cellnumber);
                kjzyhnddmdse.set("value", BigDecimal.ZERO);
                // Each cellnumber gets its own row id; the else branch covers
                // zysb_aqsczy#kjzyhnddmdse.
                if("zysb_hjbhzy#kjzyhnddmdse".equals(cellnumber)){
                    kjzyhnddmdse.set("row", 2502236475135887360L);
                }else if("zysb_jnjszy#kjzyhnddmdse".equals(cellnumber)){
                    kjzyhnddmdse.set("row", 2502236709966579712L);
                }else{
                    kjzyhnddmdse.set("row", 2502236917685292032L);
                }
                kjzyhnddmdse.set("column", 1945074272733215744L);
                saveList.add(kjzyhnddmdse);
            }
        }
        if(!saveList.isEmpty()){
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Loads only the ten source cells (preyearN#preyearM with M from N down to 2) of the selected
     * drafts, groups them by draft and adds four sum cells per draft that has any of them.
     */
    private void buildPreyearSums(StringBuilder sb, List<Long> fidList) {
        ArrayList<String> list = Lists.newArrayList(
                "preyear5#preyear5",
                "preyear5#preyear4",
                "preyear5#preyear3",
                "preyear5#preyear2",
                "preyear4#preyear4",
                "preyear4#preyear3",
                "preyear4#preyear2",
                "preyear3#preyear3",
                "preyear3#preyear2",
                "preyear2#preyear2"
        );
        QFilter fcellnumbers = new QFilter("cellnumber", "in", list);
        QFilter filter = new QFilter("entryid", "in", fidList);

        DynamicObject[] mains = BusinessDataServiceHelper.load("tpo_declare_main_tsd",
                "id,org,templateid,taxsystem,skssqq,skssqz,templatetype,isadjustperiod,adjustperiod",
                new QFilter[]{new QFilter("id", "in", fidList)}, "skssqq asc");

        DynamicObject[] detailtsd = BusinessDataServiceHelper.load("tpo_declare_detail_tsd",
                "id,entryid,cellnumber,row,column,value", new QFilter[]{fcellnumbers,filter});
        // Grouping by entryid makes each draft sum only its own detail values.
        Map<Long, List<DynamicObject>> entryidMap = Arrays.stream(detailtsd)
                .collect(Collectors.groupingBy(s -> s.getLong("entryid")));

        List<DynamicObject> saveList = new ArrayList<>();

        for (DynamicObject dynamicObject : mains) {
            Long id = dynamicObject.getLong("id");
            // The org reference's id is read only for the log line.
            long org = dynamicObject.getLong("org_id");
            Date skssqq = dynamicObject.getDate("skssqq");
            Date skssqz = dynamicObject.getDate("skssqz");
            List<DynamicObject> details = entryidMap.get(id);
            // A draft with none of these source cells gets no sum cells, so selectPreyearSql
            // returns it again on the next run.
            if(details==null|| details.isEmpty()){
                sb.append(String.format("SddmDraftUpgradeServiceImpl no data to upgrade, entryid:%d\r\n", id));
                continue;
            }
            sb.append(String.format("SddmDraftUpgradeServiceImpl processing...%d\r\n", id));

            for(int i=5; i>1; i--){
                DynamicObject preyear2to5sum = BusinessDataServiceHelper.newDynamicObject("tpo_declare_detail_tsd");
                preyear2to5sum.set("entryid", id);
                String cellnumber = String.format("preyear%d#preyear2to5sum", i);
                preyear2to5sum.set("cellnumber", cellnumber);
                // For example, preyear4#preyear4=100 and preyear4#preyear3=20 with no
                // preyear4#preyear2 cell give a preyear4 sum of 120.
                BigDecimal lastPeriodValue = getLastPeriodValue(cellnumber, details);
                preyear2to5sum.set("value", lastPeriodValue);
                preyear2to5sum.set("row", rowMembers.get(i-1));
                // All four sum cells share this column id and differ by row id.
                preyear2to5sum.set("column", 2501042967008703488L);
                saveList.add(preyear2to5sum);
                sb.append( String.format("org：%d,start:%s,end:%s,entryid:%d,cellnumber=%s,value=%s\r\n", org, DateUtils.format(skssqq), DateUtils.format(skssqz), id, cellnumber, lastPeriodValue));

            }
        }
        // Nothing is saved when every draft was skipped for lacking source cells.
        if(!saveList.isEmpty()) {
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Reads the fid column of every returned row as a long; try-with-resources closes the DataSet,
     * and no rows give an empty list.
     */
    private List<Long> queryFidList(String selectSql) {
        List<Long> fidList = new ArrayList<>();
        try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("taxc"),
                selectSql)) {
            for (Row row : dataSet) {
                fidList.add(row.getLong("fid"));
            }
        }
        return fidList;
    }

    /**
     * 汇总Cellnumber对应年度各明细的数值
     */
    public BigDecimal getLastPeriodValue(String cellnumber, List<DynamicObject> details) {
        // The sum for year N adds cells preyearN#preyearN down to preyearN#preyear2, so preyear5
        // adds four cells and preyear2 only one. The reduce starts from zero, so no matching
        // detail gives zero, as does an unknown cellnumber.
        if ("preyear5#preyear2to5sum".equals(cellnumber)) {
            return details.stream()
                    .filter(detail -> Lists.newArrayList("preyear5#preyear5",
                            "preyear5#preyear4",
                            "preyear5#preyear3",
                            "preyear5#preyear2").contains(detail.getString("cellnumber")))
                    .map(s -> s.getBigDecimal("value"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        } else if ("preyear4#preyear2to5sum".equals(cellnumber)) {
            return details.stream()
                    .filter(detail -> Lists.newArrayList("preyear4#preyear4",
                            "preyear4#preyear3",
                            "preyear4#preyear2").contains(detail.getString("cellnumber")))
                    .map(s -> s.getBigDecimal("value"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        } else if ("preyear3#preyear2to5sum".equals(cellnumber)) {
            return details.stream()
                    .filter(detail -> Lists.newArrayList("preyear3#preyear3",
                            "preyear3#preyear2").contains(detail.getString("cellnumber")))
                    .map(s -> s.getBigDecimal("value"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        } else if ("preyear2#preyear2to5sum".equals(cellnumber)) {
            return details.stream()
                    .filter(detail -> "preyear2#preyear2".equals(detail.getString("cellnumber")))
                    .map(s -> s.getBigDecimal("value"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return BigDecimal.ZERO;

    }

}
