/*
 * Adds a list of NewEvent entries as data to the inherited ret and msg.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.NewEvent;

import java.util.List;

/**
 * 最新活动列表的返回
 */
public class NewEventRet extends Result {
    private List<NewEvent> data;

    public List<NewEvent> getData() {
        return data;
    }
}
