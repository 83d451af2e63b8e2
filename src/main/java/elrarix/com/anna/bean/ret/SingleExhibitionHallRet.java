/*
 * Adds one exhibition hall to Result; nothing here assigns data, so getData returns null unless
 * the field is filled from outside.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ExhibitionHall;

/**
 * 单个展厅的返回
 */
public class SingleExhibitionHallRet extends Result {
    private ExhibitionHall data;

    public ExhibitionHall getData() {
        return data;
    }
}
