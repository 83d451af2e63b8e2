/*
 * Result subclass whose data is a read-only list of Material entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Material;

import java.util.List;

/**
 * 材料列表的返回
 */
public class MaterialRet extends Result {
    private List<Material> data;

    public List<Material> getData() {
        return data;
    }
}
