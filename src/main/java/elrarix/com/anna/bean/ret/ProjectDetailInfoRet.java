/*
 * Here data holds a single ProjectDetailInfo object rather than a list.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.ProjectDetailInfo;

/**
 * 新项目详情的返回
 */
public class ProjectDetailInfoRet extends Result {
    private ProjectDetailInfo data;

    public ProjectDetailInfo getData() {
        return data;
    }
}
