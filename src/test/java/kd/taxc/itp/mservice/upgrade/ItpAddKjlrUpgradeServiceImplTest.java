/*
 * Checks the upgrade that copies one profit cell of sdsjt_jt drafts to a second cell number,
 * together with its rule-fetch sum, card and detail rows. It also checks that a second run copies
 * nothing and that a database without the declaration main table is skipped.
 */
package kd.taxc.itp.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.itp.DbTestSupport;

class ItpAddKjlrUpgradeServiceImplTest extends DbTestSupport {

    /**
     * The tables whose row counts must not change on a repeated or skipped run.
     */
    private static final String TABLES = "t_tpo_declare_detail_tsd,t_bdtaxr_rulefetch_sum,t_bdtaxr_rulefetch_card,t_bdtaxr_rulefetch_detail";

    @BeforeEach
    void profitCellAndItsRuleFetch() {
        // One sdsjt_jt draft (entry 1) holds the source cell. Rule fetch main 3 has sum 4 for that
        // cell, card entry 5, and details 6 and 7, whose amounts 100 and 23.45 add up to the
        // 123.45 total.
        sql("insert into t_tpo_declare_main_tsd (fid,ftemplatetype) values (1,'sdsjt_jt')",
                "insert into t_tpo_declare_detail_tsd (fid,fentryid,fcellnumber,fvalue) values (2,1,'sdsjt_gyhw_lr#sdsjt_gylw_je','123.45')",
                "insert into t_bdtaxr_rulefetch_main values (3,1535360343574841344,'1')",
                "insert into t_bdtaxr_rulefetch_sum (fid,forgid,fskssqq,fskssqz,famount,frulefetchmainid,fcreater,freportitem)"
                        + " values (4,100,'2026-01-01','2026-03-31',123.45,3,9,'sdsjt_gyhw_lr#sdsjt_gylw_je')",
                "insert into t_bdtaxr_rulefetch_card (fid,fentryid,famount,ffetchorg,fruleid,fadjustexplain) values (4,5,123.45,100,1,'rounded')",
                "insert into t_bdtaxr_rulefetch_detail (fentryid,fdetailid,fseq,ffetchamount,fdatasource,famountfield)"
                        + " values (5,6,1,100,1,1), (5,7,2,23.45,1,1)");
    }

    private static List<Long> counts() {
        return List.of(TABLES.split(",")).stream().map(table -> count(table)).toList();
    }

    @Test
    void copiesTheProfitCellAndItsSumCardAndDetails() {
        assertEquals("升级成功：1", upgrade("itpAddKjlrUpgradeServiceImpl").get("log"));

        // The copy sits in the same draft, with the same value, under the new cell number.
        assertEquals(List.of("fentryid=1,fvalue=123.45"), rows("select fentryid,fvalue from t_tpo_declare_detail_tsd"
                + " where fcellnumber = 'gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je'", "fentryid", "fvalue"));
        // The sum, the card and both details are copied under new ids (not 4, 5, 6 or 7) but keep
        // main 3, the amounts, the adjust note and the detail order; 100 reads back as 100.00.
        assertEquals(List.of("famount=123.45,card=123.45,fadjustexplain=rounded,fseq=1,ffetchamount=100.00",
                        "famount=123.45,card=123.45,fadjustexplain=rounded,fseq=2,ffetchamount=23.45"),
                rows("select s.famount, c.famount as card, c.fadjustexplain, d.fseq, d.ffetchamount from t_bdtaxr_rulefetch_sum s"
                        + " join t_bdtaxr_rulefetch_card c on c.fid = s.fid join t_bdtaxr_rulefetch_detail d on d.fentryid = c.fentryid"
                        + " where s.freportitem = 'gyxjzzcxekcjs_kjlr#gyxjzzcxekcjs_je' and s.frulefetchmainid = 3"
                        + " and s.fid <> 4 and c.fentryid <> 5 and d.fdetailid not in (6,7) order by d.fseq",
                        "famount", "card", "fadjustexplain", "fseq", "ffetchamount"));
    }

    @Test
    void aSecondRunAddsNothingAndNoDeclarationTableSkipsAll() {
        upgrade("itpAddKjlrUpgradeServiceImpl");
        List<Long> afterFirstRun = counts();

        // With nothing left to copy, the count is 0 and no table grows.
        assertEquals("升级成功：0", upgrade("itpAddKjlrUpgradeServiceImpl").get("log"));
        assertEquals(afterFirstRun, counts());

        // Deleting the copied sums while keeping the original sum 4 leaves work a run would
        // otherwise redo, so the empty log and unchanged counts show the run skipped everything
        // once the main table was gone.
        sql("drop table t_tpo_declare_main_tsd", "delete from t_bdtaxr_rulefetch_sum where fid <> 4");
        List<Long> withoutDeclarations = counts();
        assertEquals("", upgrade("itpAddKjlrUpgradeServiceImpl").get("log"));
        assertEquals(withoutDeclarations, counts());
    }
}
