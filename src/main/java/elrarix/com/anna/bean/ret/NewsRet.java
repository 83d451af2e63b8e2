/*
 * Result subclass carrying a read-only list of News entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.News;

import java.util.List;

/**
 * 行业资讯列表的返回
 */
public class NewsRet extends Result {
    private List<News> data;

    public List<News> getData() {
        return data;
    }
}
