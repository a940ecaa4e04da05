/*
 * fastjson fills this through its setters. If the reply has no code, code stays 0 like a success,
 * and data keeps whatever JSON type arrived.
 */
package test.liruimin.utils.bean;

/**
 * 后台统一返回 {"code":0,"msg":"...","data":...}；code 为 0 表示成功，-3 表示 token 失效。
 * data 可能是对象、数组或字符串，由调用方转换。
 */
public class BaseResult {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
