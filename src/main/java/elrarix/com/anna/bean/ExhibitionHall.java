/*
 * A serializable showroom record. It holds the owner's ids and nickname, a face image, a title and
 * detail, the house type and area, a finish time, a province, city, county and address, a main
 * image, carousel images, coordinates, a distance and a status code. Only the face, image and
 * carousel image paths have setters, so these three alone can be rewritten after the object is
 * filled.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 展厅
 */
public class ExhibitionHall implements Serializable {
    private int id;
    private int mid;
    private String userid;
    private String nickname;
    private String face;
    private String title;
    private String detail;
    private String houseType;
    private double houseArea;
    /**
     * Held as a long, while the other time fields in these beans are ints. This class does not fix
     * the unit.
     */
    private long finishTime;
    private String province;
    private String city;
    private String county;
    private String address;
    private String image;
    /**
     * All carousel images are kept in one String rather than a list.
     */
    private String carouselImages;
    private double lat;
    private double lon;
    /**
     * The distance is stored as given. Nothing here computes it from lat and lon.
     */
    private double distance;
    private int status;

    public int getId() {
        return id;
    }

    public int getMid() {
        return mid;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getHouseType() {
        return houseType;
    }

    public double getHouseArea() {
        return houseArea;
    }

    public long getFinishTime() {
        return finishTime;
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

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCarouselImages() {
        return carouselImages;
    }

    public void setCarouselImages(String carouselImages) {
        this.carouselImages = carouselImages;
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

    public int getStatus() {
        return status;
    }
}
