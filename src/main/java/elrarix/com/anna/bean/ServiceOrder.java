/*
 * Serializable service order that puts every service kind into one shape: booking data (id, type,
 * status, time, bookTime), the applicant's name and mobile, the linked house (id, title, image,
 * carousel images, address, applied type and area), a furniture type, two image fields and an
 * address. One class covers every type value.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 服务订单，type 2 真实体验、3 装修、4 参观展厅，其余为维修
 */
public class ServiceOrder implements Serializable {
    private int id;
    private int type;
    private int status;
    /**
     * time and bookTime are separate ints, and this class defines no relation between them.
     */
    private int time;
    private int bookTime;
    private String realname;
    private String mobile;
    private int houseId;
    private String houseTitle;
    /**
     * The image fields (houseImage, carouselImages, image, images) have setters, while the
     * descriptive fields are read-only.
     */
    private String houseImage;
    private String carouselImages;
    private String houseAddress;
    private String appliedHouseType;
    /**
     * Both applied fields are text, unlike People's double houseArea.
     */
    private String appliedHouseArea;
    private String furnitureType;
    /**
     * image and images are stored independently of houseImage and carouselImages; setting one
     * leaves the others unchanged.
     */
    private String image;
    private String images;
    private String address;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public int getBookTime() {
        return bookTime;
    }

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public int getHouseId() {
        return houseId;
    }

    public String getHouseTitle() {
        return houseTitle;
    }

    public String getHouseImage() {
        return houseImage;
    }

    public void setHouseImage(String houseImage) {
        this.houseImage = houseImage;
    }

    public String getCarouselImages() {
        return carouselImages;
    }

    public void setCarouselImages(String carouselImages) {
        this.carouselImages = carouselImages;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getAppliedHouseType() {
        return appliedHouseType;
    }

    public String getAppliedHouseArea() {
        return appliedHouseArea;
    }

    public String getFurnitureType() {
        return furnitureType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getAddress() {
        return address;
    }
}
