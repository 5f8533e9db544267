/*
 * Stand-in for the sibling tax app's declaration plug-in service: a new id for a declaration.
 */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import kd.bos.db.DB;

public class TaxDeclarePluginService {

    public static Long generateSBBId(String mainTable) {
        return DB.genLongId("t_" + mainTable);
    }
}
