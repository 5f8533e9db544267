/*
 * Checks the upgrade that adds a comparison row flagged no to each declaration on certain
 * templates that lacks one.
 */
package kd.taxc.itp.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.taxc.itp.DbTestSupport;

class JtysbbdDataUpgradeServiceImplTest extends DbTestSupport {

    @Test
    void addsAComparisonRowToEachDeclarationWithoutOne() {
        // Drafts 1 to 3 use two templates the upgrade handles and draft 4 uses another; draft 3
        // already has a row flagged yes.
        sql("insert into t_tpo_declare_main_tsd (fid,ftemplateid) values (1,1560025098721903616), (2,1560023403006739456),"
                        + " (3,1560023403006739456), (4,1535360343574841344)",
                "insert into t_itp_accrualdec_than_rta values (3,30,0,'yes',3)");

        // Only drafts 1 and 2 get new rows; draft 3 keeps its own row and draft 4 gets none.
        assertEquals("success size :2", upgrade("JtysbbdDataUpgradeServiceImpl").get("log"));

        assertEquals(List.of("fid=1,fdraftid=1,fisadjuest=no", "fid=2,fdraftid=2,fisadjuest=no", "fid=3,fdraftid=3,fisadjuest=yes"),
                rows("select fid,fdraftid,fisadjuest from t_itp_accrualdec_than_rta order by fid", "fid", "fdraftid", "fisadjuest"));
    }
}
