/*
 * Serializable service provider with id, title, introduction, image, photo album, mobile, a
 * province, city and county plus a detail address, coordinates and a distance. Only image and
 * photoalbum are settable.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 服务商
 */
public class ServiceProvider implements Serializable {
    private int id;
    private String title;
    private String introduction;
    private String image;
    private String photoalbum;
    private String mobile;
    private String province;
    private String city;
    private String county;
    private String detailaddress;
    /**
     * lat and lon sit next to a distance field, but this class never computes distance from them.
     * With no setter, distance only holds a value assigned by something other than these methods.
     */
    private double lat;
    private double lon;
    private double distance;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhotoalbum() {
        return photoalbum;
    }

    public void setPhotoalbum(String photoalbum) {
        this.photoalbum = photoalbum;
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

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getDistance() {
        return distance;
    }
}
