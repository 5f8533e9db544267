/*
 * Mutable outcome passed between draft generation steps: a success flag, a message and an optional
 * data map, made by the factories or filled in through setters, as the period check does.
 */
package kd.taxc.itp.mservice.declare.pojo;

import java.util.Map;

/**
 * @description: 底稿生成各步骤的处理结果
 */
public class DataResultVo {

    /**
     * Boxed, so it stays null after the no-argument constructor until a check sets it.
     */
    private Boolean success;

    private String message;

    /**
     * Only success() sets this; fail() and both constructors leave it null, and there is no
     * setter.
     */
    private Map<String, Object> data;

    public DataResultVo() {
    }

    public DataResultVo(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static DataResultVo success(String message, Map<String, Object> data) {
        DataResultVo vo = new DataResultVo(Boolean.TRUE, message);
        vo.data = data;
        return vo;
    }

    public static DataResultVo fail(String message) {
        return new DataResultVo(Boolean.FALSE, message);
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
