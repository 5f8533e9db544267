/*
 * Rejects a draft request whose tax period starts after it ends, writing the verdict and the
 * message into the result object.
 */
package kd.taxc.itp.mservice.declare.filter;

import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.itp.mservice.declare.pojo.DataResultVo;

/**
 * @description: 校验税款所属期：起始日期不能晚于结束日期
 */
public class PeriodDataCheckFilter extends AbstractDataCheckFilter {

    @Override
    public void checkData(DataResultVo resultVo, AccrualRequest requestVo) {
        // Date.after is strict, so a period whose start equals its end passes, while a start of
        // 2026-04-01 against an end of 2026-03-31 fails; a null start throws NullPointerException.
        if (requestVo.getSkssqq().after(requestVo.getSkssqz())) {
            resultVo.setSuccess(Boolean.FALSE);
            resultVo.setMessage(ResManager.loadKDString("税款所属期起不能晚于税款所属期止。",
                    "PeriodDataCheckFilter_0", "taxc-itp-mservice", new Object[0]));
            // Returning here keeps the TRUE set below from overwriting the failure.
            return;
        }
        resultVo.setSuccess(Boolean.TRUE);
    }
}
