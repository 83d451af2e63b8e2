/*
 * Result subclass whose data is a read-only list of Project entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Project;

import java.util.List;

/**
 * 新项目列表的返回
 */
public class ProjectRet extends Result {
    private List<Project> data;

    public List<Project> getData() {
        return data;
    }
}
