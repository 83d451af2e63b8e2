/*
 * A region row with an id, a name and a parent id. The parent id can be set but has no getter, so
 * nothing here reads it back.
 */
package elrarix.com.anna.bean;

/**
 * 地区（省市区表 region 中的一行）
 */
public class Area {
    private int id;
    private String name;
    private int parentId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
