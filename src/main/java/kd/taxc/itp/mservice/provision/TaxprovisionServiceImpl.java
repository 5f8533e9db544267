/*
 * Builds new provision bill records from a JSON array of field maps and saves them together in one
 * call. It reports back which bill number each saved record received. createTaxprovision parses
 * the JSON and wraps the outcome in a serialized BaseResult. doCreateTaxprovision copies each
 * map's values onto a new record, adds fixed status values, timestamps and a generated bill
 * number, then saves all records in a single batch.
 */
package kd.taxc.itp.mservice.provision;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.itp.common.model.result.BaseResult;
import kd.taxc.itp.mservice.api.provision.TaxprovisionService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 计提服务接口实现
 */
@Deprecated
public class TaxprovisionServiceImpl implements TaxprovisionService {

    /**
     * A null parse result gives a serialized fail result. Otherwise the list built by
     * doCreateTaxprovision is wrapped as an ok result, even when that list is empty.
     */
    @Override
    public String createTaxprovision(String paramsJson) {
        // Each element must deserialize as a LinkedHashMap because of the cast in
        // doCreateTaxprovision. Any other element type throws ClassCastException there.
        List listparams = SerializationUtils.fromJsonString(paramsJson, List.class);
        if (listparams == null) {
            return SerializationUtils.toJsonString(BaseResult.fail(ResManager.loadKDString("参数不能为空。", "TaxprovisionServiceImpl_0", "taxc-itp-mservice", new Object[0])));
        }
        List<Map<String, String>> message = this.doCreateTaxprovision(listparams);
        if (message != null) {
            return SerializationUtils.toJsonString(BaseResult.ok(message));
        } else {
            return SerializationUtils.toJsonString(BaseResult.fail(ResManager.loadKDString("计提单生成失败。", "TaxprovisionServiceImpl_1", "taxc-itp-mservice", new Object[0])));
        }

    }

    /**
     * The array and the result list are both sized to the input count. Each result entry is a
     * single-key map from entitynumber to billno. For example, two saved inputs with entity
     * numbers E1 and E2 give [{E1: B1}, {E2: B2}].
     */
    public List<Map<String, String>> doCreateTaxprovision(List listparams) {
        DynamicObject[] saveObjects = new DynamicObject[listparams.size()];
        List<Map<String, String>> message = new ArrayList<Map<String, String>>(listparams.size());
        for (int i = 0; i < listparams.size(); i++) {
            // A key that is absent reads as null, and that null is then set on the record
            // unchanged.
            LinkedHashMap map = (LinkedHashMap) listparams.get(i);
            Object taxsystem = map.get("taxsystem");
            Object taxtype = map.get("taxtype");
            Object taxorg = map.get("taxorg");
            Object accountorg = map.get("accountorg");
            Object item = map.get("provistonitem");
            Object startdate = map.get("startdate");
            Object enddate = map.get("enddate");
            Object entrydate = map.get("entrydate");
            Object coins = map.get("coins");
            Object total = map.get("total");
            Object entitytype = map.get("entitytype");
            Object entitynumber = map.get("entitynumber");
            Object creator = map.get("creator");
            Object modifier = map.get("modifier");
            Object accountsettype = map.get("accountsettype");
            Object sourcedrafttype = map.get("sourcedrafttype");

            // The same Date instance is used for createtime and modifytime, so the two timestamps
            // are equal on a new bill.
            Date date = new Date();
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("itp_proviston_taxes");
            dynamicObject.set("taxorg", taxorg);
            dynamicObject.set("accountorg", accountorg);
            dynamicObject.set("taxsystem", taxsystem);
            dynamicObject.set("taxtype", taxtype);
            dynamicObject.set("provistonitem", item);
            // A date value must be a String in yyyy-MM-dd form. A non-String value throws on the
            // cast. A null value leaves the field null.
            dynamicObject.set("startdate", null != startdate ? DateUtils.stringToDate2((String) startdate, "yyyy-MM-dd") : null);
            dynamicObject.set("enddate", null != enddate ? DateUtils.stringToDate2((String) enddate, "yyyy-MM-dd") : null);
            dynamicObject.set("entrydate", null != entrydate ? DateUtils.stringToDate2((String) entrydate, "yyyy-MM-dd") : null);
            dynamicObject.set("coins", coins);
            dynamicObject.set("total", total);
            // These two values are the same for every bill created here and are not taken from the
            // input.
            dynamicObject.set("isvoucher", "0");
            dynamicObject.set("billstatus", "A");
            dynamicObject.set("entitytype", entitytype);
            dynamicObject.set("entitynumber", entitynumber);
            dynamicObject.set("creator", creator);
            dynamicObject.set("createtime", date);
            dynamicObject.set("modifier", modifier);
            dynamicObject.set("modifytime", date);
            dynamicObject.set("accountsettype", accountsettype);
            // sourcedrafttype is set only when it is non-null and non-empty. A null or empty
            // string leaves whatever value the new object already holds.
            if(ObjectUtils.isNotEmpty(sourcedrafttype)){
                dynamicObject.set("sourcedrafttype", sourcedrafttype);
            }

            // 获取计提单单据编号
            ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
            // The bill number is requested after all fields are set, because the populated object
            // is what gets passed to the code rule service.
            String number = codeRuleService.getNumber("itp_proviston_taxes", dynamicObject, null);
            dynamicObject.set("billno", number);

            // 暂存待保存的计提单
            saveObjects[i] = dynamicObject;
        }
        // All records go to one save call. Only the objects it returns are reported in the
        // message.
        Object[] successResult = SaveServiceHelper.save(saveObjects);
        // A null or empty save result leaves the message empty, and the caller then receives an ok
        // result with an empty list.
        if (ObjectUtils.isNotEmpty(successResult)) {
            for (Object result : successResult) {
                Map<String, String> map = new HashMap<String, String>(1);
                DynamicObject dynamicObject = (DynamicObject) result;
                map.put(dynamicObject.getString("entitynumber"), dynamicObject.getString("billno"));
                message.add(map);
            }
        }
        return message;
    }
}
