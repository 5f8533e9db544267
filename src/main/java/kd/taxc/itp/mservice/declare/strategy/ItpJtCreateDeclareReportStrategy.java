/*
 * Accrual-draft strategy that validates the request, fills the declaration request with template,
 * model, unique key, bill number and business parameters, then merges fetch-configuration
 * parameters before the base class saves the draft. checkRequestParam requires five fields and
 * passes further checks to a filter from DataCheckFilterFactory. initData builds on the base
 * version, replaces the base template type with one chosen from the account-set category, and
 * needs a DeclareReportService registered for that type.
 */
package kd.taxc.itp.mservice.declare.strategy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.DeclareReportFactory;
import kd.taxc.bdtaxr.common.taxdeclare.extensionpoint.declarereport.service.DeclareReportService;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.itp.business.fetchdata.ItpFetchDataBussiness;
import kd.taxc.itp.mservice.declare.filter.AbstractDataCheckFilter;
import kd.taxc.itp.mservice.declare.filter.DataCheckFilterFactory;
import kd.taxc.itp.mservice.declare.pojo.DataResultVo;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 创建底稿模版服务
 */
public class ItpJtCreateDeclareReportStrategy extends AbstractCreateDeclareReportStrategy{

    private static Log logger = LogFactory.getLog(ItpJtCreateDeclareReportStrategy.class);

    /**
     * @description: 参数校验
     */
    @Override
    protected DataResultVo checkRequestParam(AccrualRequest requestVo){
        String orgId = requestVo.getOrgId();
        Date startDate = requestVo.getSkssqq();
        Date endDate = requestVo.getSkssqz();
        Long taxationsys = requestVo.getTaxsystem();
        String category = requestVo.getCategory();
        // If org, either date, tax system or category is empty, the check fails at once. Otherwise
        // the filter fills a fresh DataResultVo, so only the filter decides whether it succeeds.
        if (ObjectUtils.isEmpty(orgId) || ObjectUtils.isEmpty(startDate) || ObjectUtils.isEmpty(endDate) || ObjectUtils.isEmpty(taxationsys) ||  ObjectUtils.isEmpty(category)) {
            return new DataResultVo(Boolean.FALSE, ResManager.loadKDString("请求参数不能为空。",
                    "ItpJtCreateDeclareReportStrategy_0", "taxc-itp-mservice",
                    new Object[0]));
        }
        AbstractDataCheckFilter checkFilter = DataCheckFilterFactory.createDataCheckFilter();
        DataResultVo resultVo =new DataResultVo();
        checkFilter.checkData(resultVo,requestVo);
        return resultVo;
    }

    /**
     * @description: 按账套类型设置模板、唯一键、单据编号及业务参数
     */
    @Override
    protected DataResultVo initData(DeclareRequestModel declareRequest, AccrualRequest requestVo) {
        // The base call sets org, dates, tax system, flags and a generated id. Its returned result
        // is ignored, and the template type it set is overwritten just below.
        super.initData(declareRequest, requestVo);
        String orgId = requestVo.getOrgId();
        String startDate = DateUtils.format(requestVo.getSkssqq());
        String endDate = DateUtils.format(requestVo.getSkssqz());
        String category = requestVo.getCategory();
        // The category is matched ignoring case: "SDSJT_JT" gives template "sdsjt_jt", and any
        // other value, such as "bd", gives "sdsjt_bd".
        declareRequest.setTemplateType("sdsjt_jt".equalsIgnoreCase(category)?"sdsjt_jt":"sdsjt_bd");
        DeclareReportService declareReportService = DeclareReportFactory.createHandler(declareRequest.getTemplateType());
        // Without a report service for the chosen template the method returns a failure, which
        // doGenerate turns into a failure response.
        if (declareReportService != null) {
            declareRequest.setModelId(declareReportService.getModleId());
            // 获取唯一键标识
            Map<String, String> map = new HashMap<>(5);
            // The unique key is built from the org, the period, the raw category, the tax system
            // and the template type.
            map.put("org",requestVo.getOrgId());
            map.put("skssqq",DateUtils.format(requestVo.getSkssqq()));
            map.put("skssqz",DateUtils.format(requestVo.getSkssqz()));
            map.put("accountsettype",requestVo.getCategory());
            map.put("taxsystem",requestVo.getTaxsystem().toString());
            map.put("templatetype",declareRequest.getTemplateType());
            declareRequest.setUniKey(declareReportService.getUniKey(map));
            //获取单据编号
            String billNumber = declareReportService.getBillNumber(DateUtils.stringToDate2(startDate), DateUtils.stringToDate2(endDate),
                    orgId, declareRequest.getBusinessMap());
            // The bill number is generated from the period dates parsed back from their formatted
            // strings, and from the business map as it stood before this method's entries are
            // merged.
            declareRequest.setBillNo(billNumber);
            Map<String, String> businessMap = new HashMap<>(12);
            businessMap.put("billno", declareRequest.getBillNo());
            businessMap.put("taxsystem", declareRequest.getTaxationsys().toString());
            // The account-set type is stored as "jtzt" for the sdsjt_jt template and "bdzt"
            // otherwise; billstatus, taxtype and draftpurpose are fixed values.
            businessMap.put("accountsettype", "sdsjt_jt".equalsIgnoreCase(declareRequest.getTemplateType())?"jtzt":"bdzt");
            businessMap.put("billstatus", "A");
            businessMap.put("createtime", DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            businessMap.put("taxtype", "3");
            businessMap.put("draftpurpose", "sjjt");
            // A request without a tax area group gets a fixed default group id.
            if(ObjectUtils.isNotEmpty(requestVo.getTaxareagroup())){
                businessMap.put("taxareagroup", requestVo.getTaxareagroup().toString());
            }else {
                businessMap.put("taxareagroup", "1708040530098667520");
            }
            // Existing business entries are kept and are overwritten only where keys match; when
            // there are none, the new map itself becomes the business map.
            if (ObjectUtils.isNotEmpty(declareRequest.getBusinessMap())) {
                declareRequest.getBusinessMap().putAll(businessMap);
            } else {
                declareRequest.setBusinessMap(businessMap);
            }
            // Extend params receive copies of the same entries, so parameters that createCustomMap
            // later merges into the business map do not appear here.
            if (ObjectUtils.isNotEmpty(declareRequest.getExtendParams())) {
                declareRequest.getExtendParams().putAll(businessMap);
            } else {
                Map<String, Object> extendParams=new HashMap<>(12);
                extendParams.putAll(businessMap);
                declareRequest.setExtendParams(extendParams);
            }
            //返回结果
            Map<String, Object> result = new HashMap<>(16);
            // Same org and period payload as the base initData, used by the later responses.
            result.put("org", orgId);
            result.put("skssqq", startDate);
            result.put("skssqz", endDate);
            logger.info("ItpJtCreateDeclareReportStrategy initData finish");
            return DataResultVo.success("create data success", result);
        }
        return DataResultVo.fail("declareReportService init fail");
    }

    /**
     * @description: 获取模板类型参数
     */
    @Override
    protected String getTemplateType(AccrualRequest requestVo) {
        // Returns the TSD001 main table; initData replaces this value with sdsjt_jt or sdsjt_bd
        // after the base step.
        return MultiTableEnum.TSD001.getDeclareMainTable();
    }

    /**
     * @description: 将取数参数合并到业务参数
     */
    @Override
    protected void createCustomMap(DeclareRequestModel declareRequest) {
        //获取取数参数
        Map<String, String> fetchConfigParams = ItpFetchDataBussiness.getFetchConfigParams(declareRequest);
        // Fetch parameters are read from the request after initData has filled it, and they
        // override business entries with equal keys. An empty result leaves the business map
        // unchanged.
        if (ObjectUtils.isNotEmpty(fetchConfigParams)) {
            Map<String, String> businessMap = declareRequest.getBusinessMap();
            if (ObjectUtils.isNotEmpty(businessMap)) {
                declareRequest.getBusinessMap().putAll(fetchConfigParams);
            } else {
                declareRequest.setBusinessMap(fetchConfigParams);
            }
        }
    }
}
