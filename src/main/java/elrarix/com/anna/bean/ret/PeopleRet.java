/*
 * Adds a read-only list of People entries to Result's fields.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.People;

import java.util.List;

/**
 * 客户列表的返回
 */
public class PeopleRet extends Result {
    private List<People> data;

    public List<People> getData() {
        return data;
    }
}
