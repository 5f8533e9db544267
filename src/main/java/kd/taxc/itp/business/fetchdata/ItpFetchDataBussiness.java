/*
 * Builds the parameter map that draft data fetching takes from a declaration request, copying its
 * organisation id, tax period start and end, tax system and template type under fixed string keys.
 */
package kd.taxc.itp.business.fetchdata;

import java.util.HashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

/**
 * @description: 计提底稿取数
 */
public class ItpFetchDataBussiness {

    /**
     * @description: 底稿取数参数：组织、税款所属期、税制及模板类型
     */
    public static Map<String, String> getFetchConfigParams(DeclareRequestModel declareRequest) {
        // Capacity 5 for five entries: HashMap rounds it up to 8 with a resize threshold of 6, so
        // these puts never trigger a resize.
        Map<String, String> params = new HashMap<>(5);
        params.put("org", String.valueOf(declareRequest.getOrgId()));
        params.put("skssqq", declareRequest.getSkssqq());
        params.put("skssqz", declareRequest.getSkssqz());
        params.put("taxsystem", String.valueOf(declareRequest.getTaxationsys()));
        params.put("templatetype", declareRequest.getTemplateType());
        return params;
    }
}
