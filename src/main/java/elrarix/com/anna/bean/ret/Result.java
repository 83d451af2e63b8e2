/*
 * Shared base of every response class in this package; msg is settable, while ret has a getter
 * only.
 */
package elrarix.com.anna.bean.ret;

/**
 * 接口返回的公共部分：ret 为 1 表示成功，msg 为提示信息
 */
public class Result {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
