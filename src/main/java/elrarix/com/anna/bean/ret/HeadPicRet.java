/*
 * Result subclass whose data is a read-only list of HeadPic entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.HeadPic;

import java.util.List;

/**
 * 轮播图列表的返回
 */
public class HeadPicRet extends Result {
    private List<HeadPic> data;

    public List<HeadPic> getData() {
        return data;
    }
}
