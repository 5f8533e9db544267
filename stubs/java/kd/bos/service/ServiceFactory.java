/*
 * Stand-in for the host platform's service factory. It serves the code-rule service, whose
 * numbers come from one database sequence per entity, so they are unique per entity across runs.
 */
package kd.bos.service;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.db.DB;

public class ServiceFactory {

    private static final ICodeRuleService CODE_RULE_SERVICE = (entityNumber, dataEntity, orgId) ->
            String.format("%s-%d", entityNumber.toUpperCase(), DB.nextValue("stub_no_" + entityNumber));

    public static <T> T getService(Class<T> type) {
        if (type == ICodeRuleService.class) {
            return type.cast(CODE_RULE_SERVICE);
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }
}
