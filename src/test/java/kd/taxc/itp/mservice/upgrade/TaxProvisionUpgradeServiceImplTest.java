/*
 * Checks the upgrade that fills a blank source draft type on provision bills with the entity
 * type's name.
 */
package kd.taxc.itp.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.taxc.itp.DbTestSupport;

class TaxProvisionUpgradeServiceImplTest extends DbTestSupport {

    @Test
    void fillsABlankSourceDraftTypeWithTheEntityTypeName() {
        // itp_a has a name in zh_CN and in en_US. The bills hold a space, a null, an empty string,
        // an entity type with no name, and a value that is already set.
        sql("insert into t_meta_mainentityinfo_l values ('itp_a','zh_CN','计提A'), ('itp_a','en_US','Provision A')",
                "insert into t_itp_proviston_taxes (fid,fentitytype,fsourcedrafttype) values (1,'itp_a',' '), (2,'itp_a',null),"
                        + " (3,'itp_a',''), (4,'itp_none',' '), (5,'itp_a','已有')");

        assertEquals("升级成功：3", upgrade("TaxProvisionUpgradeService").get("log"));

        // The space, null and empty bills all get the zh_CN name; the bill with no name row stays
        // a space and the set value is kept.
        assertEquals(List.of("fsourcedrafttype=计提A", "fsourcedrafttype=计提A", "fsourcedrafttype=计提A", "fsourcedrafttype= ",
                        "fsourcedrafttype=已有"),
                rows("select fsourcedrafttype from t_itp_proviston_taxes order by fid", "fsourcedrafttype"));
    }
}
