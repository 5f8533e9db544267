/*
 * Base for the checks run on a draft request before generation; each check reports through the
 * DataResultVo it is given instead of throwing.
 */
package kd.taxc.itp.mservice.declare.filter;

import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.itp.mservice.declare.pojo.DataResultVo;

/**
 * @description: 底稿请求参数校验，校验结果写入 resultVo
 */
public abstract class AbstractDataCheckFilter {

    /**
     * Implementations report by setting success, and a message on failure, on the resultVo passed
     * in.
     */
    public abstract void checkData(DataResultVo resultVo, AccrualRequest requestVo);
}
