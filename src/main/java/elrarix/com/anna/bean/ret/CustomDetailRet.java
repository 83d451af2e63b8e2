/*
 * Inherits ret and msg from Result and carries a list of CustomDetail entries in data.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.CustomDetail;

import java.util.List;

/**
 * 定制订单列表的返回
 */
public class CustomDetailRet extends Result {
    private List<CustomDetail> data;

    public List<CustomDetail> getData() {
        return data;
    }
}
