/*
 * Inherits ret and msg from Result and adds a list of CommendBrand entries as data.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.CommendBrand;

import java.util.List;

/**
 * 推荐品牌列表的返回
 */
public class CommendBrandRet extends Result {
    private List<CommendBrand> data;

    public List<CommendBrand> getData() {
        return data;
    }
}
