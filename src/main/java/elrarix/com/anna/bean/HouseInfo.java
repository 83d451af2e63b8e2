/*
 * Exposes name and detail through getters only; this class offers no way to set them.
 */
package elrarix.com.anna.bean;

/**
 * 新项目中的户型（名称和图文详情）
 */
public class HouseInfo {
    private String name;
    private String detail;

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
