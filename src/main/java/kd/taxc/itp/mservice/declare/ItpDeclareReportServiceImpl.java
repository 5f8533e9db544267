/*
 * Entry point for draft generation: parses the JSON request into an AccrualRequest and hands it to
 * the provision-draft strategy, whose JSON answer it returns unchanged.
 */
package kd.taxc.itp.mservice.declare;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.itp.mservice.declare.strategy.ItpJtCreateDeclareReportStrategy;

/**
 * 计提底稿生成服务
 */
public class ItpDeclareReportServiceImpl {

    /**
     * Takes the AccrualRequest as JSON and returns the serialized EngineResponse of the generation.
     */
    public String createDeclareReport(String requestJson) {
        AccrualRequest requestVo = SerializationUtils.fromJsonString(requestJson, AccrualRequest.class);
        // A new strategy and an empty DeclareRequestModel are made on every call, so concurrent
        // requests never share a strategy instance or a model.
        return new ItpJtCreateDeclareReportStrategy().doGenerate(new DeclareRequestModel(), requestVo);
    }
}
