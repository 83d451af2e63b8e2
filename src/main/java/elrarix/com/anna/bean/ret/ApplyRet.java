/*
 * Result subclass whose data field is a list of Apply entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Apply;

import java.util.List;

/**
 * 设计申请列表的返回
 */
public class ApplyRet extends Result {
    private List<Apply> data;

    public List<Apply> getData() {
        return data;
    }
}
