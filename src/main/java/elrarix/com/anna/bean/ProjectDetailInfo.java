package elrarix.com.anna.bean;

import java.util.List;

/**
 * 新项目详情，house 为各户型
 */
public class ProjectDetailInfo {
    private String title;
    private String houseType;
    private String houseArea;
    private String province;
    private String city;
    private String county;
    private String detailaddress;
    private String showtime;
    private String image;
    private List<HouseInfo> house;

    public String getTitle() {
        return title;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getHouseArea() {
        return houseArea;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public String getShowtime() {
        return showtime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<HouseInfo> getHouse() {
        return house;
    }
}
