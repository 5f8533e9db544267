/*
 * Checks the upgrade that builds fetch-item maps from fetch items: items 1, 2, 3 and 5 get map
 * rows, items 4 and 6 get none, and a second run adds nothing.
 */
package kd.taxc.itp.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.taxc.itp.DbTestSupport;

class ItpFetchItemMapUpgradeServiceImplTest extends DbTestSupport {

    @Test
    void mapsLeafItemsUnderOneHeaderPerGroupOnce() {
        // Six items in three groups, two per group, which differ only in the last three columns;
        // those columns decide which items are mapped.
        sql("insert into t_itp_fetchitem values (1,1505087334453237760,'1','1','1'), (2,1505087334453237760,'1','1','0'),"
                + " (3,1505086730305692672,'1','1','1'), (4,1505086730305692672,'0','1','1'),"
                + " (5,1505087153628403712,'1','0','1'), (6,1505087153628403712,'1','0','0')");

        assertEquals("升级成功。", upgrade("itpFetchItemMapUpgradeServiceImpl").get("log"));
        // Run again only to show that the maps checked below are not created twice.
        upgrade("itpFetchItemMapUpgradeServiceImpl");

        // Three maps: QSXMYS0001 with fissystemset 0, and QSXMYS0001_s and QSXMYS0002_s with
        // fissystemset 1.
        assertEquals(List.of("fnumber=QSXMYS0001,fissystemset=0", "fnumber=QSXMYS0001_s,fissystemset=1", "fnumber=QSXMYS0002_s,fissystemset=1"),
                rows("select fnumber,fissystemset from t_itp_fetchitem_map order by fnumber", "fnumber", "fissystemset"));
        // Each mapped item sits under its group's map and is numbered from 1 within that group, so
        // items 1 and 2 share a group with seq 1 and 2.
        assertEquals(List.of("ffetchitem=1,fgroupid=2153011823450855424,fseq=1", "ffetchitem=2,fgroupid=2153011823450855424,fseq=2",
                        "ffetchitem=3,fgroupid=2153025201368013824,fseq=1", "ffetchitem=5,fgroupid=2153015293817985024,fseq=1"),
                rows("select f.ffetchitem, m.fgroupid, f.fseq from t_itp_fetchitem_map_fetch f join t_itp_fetchitem_map m on m.fid = f.fid"
                        + " order by f.ffetchitem", "ffetchitem", "fgroupid", "fseq"));
    }
}
