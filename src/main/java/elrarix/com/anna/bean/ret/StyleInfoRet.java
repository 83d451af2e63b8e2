/*
 * Adds a list of style entries to Result; nothing here assigns data, so getData returns null
 * unless the field is filled from outside.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.StyleInfo;

import java.util.List;

/**
 * 商品风格列表的返回
 */
public class StyleInfoRet extends Result {
    private List<StyleInfo> data;

    public List<StyleInfo> getData() {
        return data;
    }
}
