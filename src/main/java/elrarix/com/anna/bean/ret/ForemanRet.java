/*
 * Adds a read-only list of Foreman entries to the inherited ret and msg.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Foreman;

import java.util.List;

/**
 * 工长列表的返回
 */
public class ForemanRet extends Result {
    private List<Foreman> data;

    public List<Foreman> getData() {
        return data;
    }
}
