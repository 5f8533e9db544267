/*
 * Hands out the draft request check, which is always a new PeriodDataCheckFilter.
 */
package kd.taxc.itp.mservice.declare.filter;

/**
 * @description: 创建底稿请求参数校验器
 */
public class DataCheckFilterFactory {

    public static AbstractDataCheckFilter createDataCheckFilter() {
        return new PeriodDataCheckFilter();
    }
}
