/*
 * Checks the upgrade that adds preyear sum cells and three zysb cells to drafts, filling each sum
 * from the draft's source cells. It also checks that drafts from before 2026 are left alone, that
 * drafts without source cells are named in the log, and that a second run repeats nothing.
 */
package kd.taxc.itp.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.taxc.itp.DbTestSupport;

class SddmDraftUpgradeServiceImplTest extends DbTestSupport {

    /**
     * %% yields a literal % after String.format, so only the added cells ending in 2to5sum or
     * starting with zysb are read.
     */
    private static final String CELLS = "select fcellnumber,fvalue,frow,fcolumn from t_tpo_declare_detail_tsd where fentryid = %d"
            + " and (fcellnumber like '%%2to5sum' or fcellnumber like 'zysb%%') order by fcellnumber";

    @BeforeEach
    void drafts() {
        // Draft 1 covers 2026 and draft 2 covers 2025; draft 1 holds three preyear4 cells and one
        // preyear5 cell, and draft 2 holds one preyear5 cell.
        sql("insert into t_tpo_declare_main_tsd (fid,forg,ftemplatetype,fskssqq,fskssqz) values"
                        + " (1,100,'sdsjt_bd','2026-01-01','2026-12-31'), (2,100,'sdsjt_bd','2025-01-01','2025-12-31')",
                "insert into t_tpo_declare_detail_tsd (fid,fentryid,fcellnumber,fvalue) values (11,1,'preyear4#preyear4','100'),"
                        + " (12,1,'preyear4#preyear3','20'), (13,1,'preyear4#preyear2','5'), (14,1,'preyear5#preyear5','7'),"
                        + " (15,2,'preyear5#preyear5','9')");
    }

    private static List<String> cells(long draftId) {
        return rows(String.format(CELLS, draftId), "fcellnumber", "fvalue", "frow", "fcolumn");
    }

    @Test
    void addsPreyearSumsAndZysbCellsToA2026Draft() {
        upgrade("SddmDraftUpgradeServiceImpl");

        // The sums trace as preyear4 = 100 + 20 + 5 = 125 and preyear5 = 7; preyear2 and preyear3
        // have no source cells and get 0, as do the zysb cells; the row and column ids are fixed
        // per cell.
        assertEquals(List.of(
                "fcellnumber=preyear2#preyear2to5sum,fvalue=0,frow=1945066661916949504,fcolumn=2501042967008703488",
                "fcellnumber=preyear3#preyear2to5sum,fvalue=0,frow=1945066286358845440,fcolumn=2501042967008703488",
                "fcellnumber=preyear4#preyear2to5sum,fvalue=125,frow=1945065980980083712,fcolumn=2501042967008703488",
                "fcellnumber=preyear5#preyear2to5sum,fvalue=7,frow=1945065648891870208,fcolumn=2501042967008703488",
                "fcellnumber=zysb_aqsczy#kjzyhnddmdse,fvalue=0,frow=2502236917685292032,fcolumn=1945074272733215744",
                "fcellnumber=zysb_hjbhzy#kjzyhnddmdse,fvalue=0,frow=2502236475135887360,fcolumn=1945074272733215744",
                "fcellnumber=zysb_jnjszy#kjzyhnddmdse,fvalue=0,frow=2502236709966579712,fcolumn=1945074272733215744"),
                cells(1));
    }

    @Test
    void skipsEarlierDraftsNamesDraftsWithoutSourceCellsAndRunsOnce() {
        // Draft 3 starts in 2026 but has no source cells at all.
        sql("insert into t_tpo_declare_main_tsd (fid,ftemplatetype,fskssqq) values (3,'sdsjt_jt','2026-04-01')");
        upgrade("SddmDraftUpgradeServiceImpl");
        List<String> firstRun = cells(1);

        String log = (String) upgrade("SddmDraftUpgradeServiceImpl").get("log");

        // The second run leaves draft 1's added cells as they were.
        assertEquals(firstRun, cells(1));
        // The 2025 draft gets none of the cells.
        assertEquals(List.of(), cells(2));
        // Draft 3 still gets three cells even though it has no source data.
        assertEquals(3, cells(3).size());
        // The log names the draft that had nothing to sum.
        assertTrue(log.contains("no data to upgrade, entryid:3"), log);
    }
}
