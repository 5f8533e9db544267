/*
 * Uniform service answer built only through ok, which leaves message null, or fail, which leaves
 * data null; the private constructor limits callers to those two shapes.
 */
package kd.taxc.itp.common.model.result;

/**
 * 服务接口统一返回结果
 */
public class BaseResult {

    private boolean success;

    private String message;

    private Object data;

    private BaseResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static BaseResult ok(Object data) {
        return new BaseResult(true, null, data);
    }

    public static BaseResult fail(String message) {
        return new BaseResult(false, message, null);
    }
}
