/*
 * Adds a list of HouseInfo entries to all of Project's fields through inheritance.
 */
package elrarix.com.anna.bean;

import java.util.List;

/**
 * 新项目详情：项目信息加各户型（house）
 */
public class ProjectDetailInfo extends Project {
    private List<HouseInfo> house;

    public List<HouseInfo> getHouse() {
        return house;
    }
}
