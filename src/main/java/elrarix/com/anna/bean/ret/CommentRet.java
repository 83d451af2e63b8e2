/*
 * Unlike most Result subclasses it has no data field: the page list and the overall count sit at
 * the top level.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Comment;

import java.util.List;

/**
 * 评论列表的返回，items 为本页评论，total 为评论总数
 */
public class CommentRet extends Result {
    private List<Comment> items;
    private int total;

    public List<Comment> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
