/*
 * A serializable foreman profile with an id, name, years of work, work type, face and background
 * images, introduction, mobile number and a province, city, county and detail address. Only the
 * two image paths have setters, so they are the only fields that can change after the object is
 * filled.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 工长
 */
public class Foreman implements Serializable {
    private int id;
    private String name;
    /**
     * Whole years as an int, with no setter.
     */
    private int workyears;
    private String worktype;
    private String face;
    private String background_image;
    private String introduction;
    private String mobile;
    private String province;
    private String city;
    private String county;
    private String detailaddress;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWorkyears() {
        return workyears;
    }

    public String getWorktype() {
        return worktype;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBackground_image() {
        return background_image;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getMobile() {
        return mobile;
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
}
