/*
 * Result subclass whose data is a list of ExhibitionHall entries, exposed read-only.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ExhibitionHall;

import java.util.List;

/**
 * 展厅列表的返回
 */
public class ExhibitionHallRet extends Result {
    private List<ExhibitionHall> data;

    public List<ExhibitionHall> getData() {
        return data;
    }
}
