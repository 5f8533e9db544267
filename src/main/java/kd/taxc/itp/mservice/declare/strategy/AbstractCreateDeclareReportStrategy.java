/*
 * Turns a front-end accrual request into a saved declaration draft and returns the outcome as a
 * JSON EngineResponse string. doGenerate holds a distributed lock keyed on the request, then runs
 * checkRequestParam, initData, createCustomMap and saveDraftData in that order, each step only
 * when the previous one succeeded. Subclasses supply the validation and the template type and may
 * override the middle steps. The same DeclareRequestModel is changed in place by those steps and
 * then serialized for draft creation, tree loading and saving.
 */
package kd.taxc.itp.mservice.declare.strategy;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.DeclareReportSaveFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereportsave.service.DeclareReportSaveService;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.DeclareReportTreeFactory;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttree.service.DeclareReportTreeService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.helper.tpo.declare.MultiDeclareReportDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.itp.mservice.declare.pojo.DataResultVo;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 创建底稿模版服务抽象类
 */
public abstract class AbstractCreateDeclareReportStrategy {

    private static Log logger = LogFactory.getLog(AbstractCreateDeclareReportStrategy.class);

    /**
     * @description: 跟据前端请求参数创建底稿模版
     */
    public String doGenerate(DeclareRequestModel declareRequest, AccrualRequest requestVo) {

        // 加分布式锁
        DLock lock = DLock.create(RequestContext.get().getAccountId() + "ItpEngineService_BATCH_LOCK_" + requestVo.getOrgId()
                + requestVo.getTaxsystem() + requestVo.getTaxcatetory() + requestVo.getSkssqq()+requestVo.getSkssqz());
        String result="";
        try{
            // The lock key joins the account id, a fixed marker, org, tax system, tax category and
            // both period dates, so only concurrent calls with the same combination wait on each
            // other. The unlock in finally runs on every exit path, including the early return in
            // the outer catch.
            lock.lock();
            DataResultVo vo = checkRequestParam(requestVo);
            // A failed check returns the validation message with the raw period start and end
            // dates as data, and declareRequest is left untouched.
            if (!vo.getSuccess()) {
                Map<String, Object> resultMap = new HashMap<>(2);
                resultMap.put("skssqq",requestVo.getSkssqq());
                resultMap.put("skssqz",requestVo.getSkssqz());
                result=SerializationUtils.toJsonString(EngineResponse.fail(vo.getMessage(), resultMap));
            }else {
                DataResultVo initData = this.initData(declareRequest, requestVo);
                // This inner try covers createCustomMap and saveDraftData, so a KDBizException
                // from them still answers with the org and formatted period that initData
                // produced. Exceptions raised by initData itself go to the outer catch.
                try {
                    if (!initData.getSuccess()) {
                        result=SerializationUtils.toJsonString(EngineResponse.fail(initData.getMessage(), initData.getData()));
                    }else {
                        //构建自定义参数map
                        this.createCustomMap(declareRequest);

                        //保存底稿数据
                        result=this.saveDraftData(declareRequest,initData);
                    }
                }catch (KDBizException exception){
                    result=SerializationUtils.toJsonString(EngineResponse.fail(exception.getMessage(), initData.getData()));
                }
            }
        }catch (Exception e){
            // Any other exception, including one from taking the lock or from initData, becomes a
            // failure response that carries the raw period dates, the same shape as a validation
            // failure.
            Map<String, Object> resultMap = new HashMap<>(2);
            resultMap.put("skssqq",requestVo.getSkssqq());
            resultMap.put("skssqz",requestVo.getSkssqz());
            result=SerializationUtils.toJsonString(EngineResponse.fail(e.getMessage(), resultMap));
            return result;
        }finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * @Description 参数校验
     * @Param [requestVo]
     * @return kd.taxc.itp.mservice.declare.pojo.DataResultVo
     */
    protected abstract DataResultVo checkRequestParam(AccrualRequest requestVo);

    /**
     * @description: 底稿数据信息加工
     */
    protected DataResultVo initData(DeclareRequestModel declareRequest, AccrualRequest requestVo) {
        logger.info("AbstractCreateDeclareReportStrategy initData start");
        // Copies the org, the formatted period and the tax system into the request and marks it as
        // a refreshed add event in edit mode. Long.valueOf throws NumberFormatException for a
        // non-numeric org id, and doGenerate reports that through its outer catch.
        String orgId = requestVo.getOrgId();
        String startDate = DateUtils.format(requestVo.getSkssqq());
        String endDate = DateUtils.format(requestVo.getSkssqz());
        declareRequest.setOrgId(Long.valueOf(orgId));
        declareRequest.setSkssqq(startDate);
        declareRequest.setSkssqz(endDate);
        declareRequest.setTaxationsys(requestVo.getTaxsystem());
        declareRequest.setRefresh(true);
        declareRequest.setCustomEvent("add");
        // 传递页面操作状态
        declareRequest.setOperation("edit");
        // The template type comes from the subclass hook, and the id is newly generated against
        // the table returned by getMainTable, so each call creates a new draft id.
        declareRequest.setTemplateType(getTemplateType(requestVo));
        declareRequest.setId(TaxDeclarePluginService.generateSBBId(getMainTable()));

        //返回结果
        Map<String, Object> result = new HashMap<>(16);
        // This org and period map becomes the data payload of the final success or failure
        // response.
        result.put("org", orgId);
        result.put("skssqq", startDate);
        result.put("skssqz", endDate);
        logger.info("AbstractCreateDeclareReportStrategy initData finish");
        return DataResultVo.success("create data success", result);
    }

    /**
     * @description: 公共获取模版类型参数方法
     */
    protected abstract String getTemplateType(AccrualRequest requestVo);


    /**
     * @description: 创建自定义参数，为空不创建，不做处理
     */
    protected void createCustomMap(DeclareRequestModel declareRequest) {
    }

    /**
     * @description: 保存底稿数据
     */
    protected String saveDraftData(DeclareRequestModel declareRequest, DataResultVo initData) {
        //生成底稿
        logger.info("AbstractCreateDeclareReportStrategy doGenerate start MultiDeclareDataServiceHelper.create");
        // The whole request, as changed by initData and createCustomMap, is sent as JSON to create
        // the draft. An unsuccessful result or empty data leads to the failure response at the
        // end.
        TaxResult<Map> taxResult = MultiDeclareReportDataServiceHelper.create(SerializationUtils.toJsonString(declareRequest));
        logger.info("AbstractCreateDeclareReportStrategy doGenerate start MultiDeclareDataServiceHelper.create finish");
        if (ObjectUtils.isNotEmpty(taxResult) && taxResult.isSuccess()) {
            if (ObjectUtils.isNotEmpty(taxResult.getData())) {
                //拉取树
                Map<String, Object> treeData = new HashMap<>(12);
                // Tree and save handlers are looked up by template type. When no tree handler
                // exists the tree map stays empty, the save step is then skipped, and the method
                // still reports success.
                DeclareReportTreeService declareReportTreeService = DeclareReportTreeFactory.createHandler(declareRequest.getTemplateType());
                if (declareReportTreeService != null) {
                    treeData = declareReportTreeService.loadTree(declareRequest, "", "");
                }
                logger.info("declareReportTreeService.loadTree");
                //保存底稿数据
                DeclareReportSaveService declareReportSaveService = DeclareReportSaveFactory.createHandler(declareRequest.getTemplateType());
                if (declareReportSaveService != null && ObjectUtils.isNotEmpty(treeData)) {
                    // The round trip through JSON turns the tree data into the Map<String, String>
                    // shape that the save handler takes.
                    Map<String, String> treeMap = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(treeData), Map.class);
                    declareReportSaveService.saveTeeData(declareRequest, treeMap);
                    logger.info("declareReportSaveService.saveTeeData");

                }
                return SerializationUtils.toJsonString(EngineResponse.success(ResManager.loadKDString("计提底稿任务生成成功。",
                        "AbstractCreateDeclareReportStrategy_0", "taxc-itp-mservice",
                        new Object[0]), initData.getData()));
            }
        }
        // Reached when creation reported failure or returned no data; the helper's message is
        // returned with initData's org and period.
        return SerializationUtils.toJsonString(EngineResponse.fail(taxResult.getMessage(), initData.getData()));
    }

    /**
     * 获取主表标识
     */
    protected String getMainTable() {
        // Defaults to the TSD001 declaration main table, which initData uses for id generation.
        return MultiTableEnum.TSD001.getDeclareMainTable();
    }
}
