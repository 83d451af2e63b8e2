/*
 * Client record that combines who applied (applyid, mid, name, mobile, face avatar) with the house
 * they booked (title, type, area, address, images), a booking time and a status. Only the face and
 * singleHouseImage paths are settable; everything else is read-only.
 */
package elrarix.com.anna.bean;

/**
 * 我的客户（预约参观展厅的人）
 */
public class People {
    private int applyid;
    private int mid;
    private String applyname;
    private String applymobile;
    private String face;
    /**
     * Held as an int, so any conversion to a displayable time is done by the caller.
     */
    private int bookTime;
    private int status;
    private String housetitle;
    private String houseType;
    /**
     * A double here, while Project and ServiceOrder keep house area as a String.
     */
    private double houseArea;
    private String address;
    private String houseimage;
    private String singleHouseImage;

    public int getApplyid() {
        return applyid;
    }

    public int getMid() {
        return mid;
    }

    public String getApplyname() {
        return applyname;
    }

    public String getApplymobile() {
        return applymobile;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getBookTime() {
        return bookTime;
    }

    public int getStatus() {
        return status;
    }

    public String getHousetitle() {
        return housetitle;
    }

    public String getHouseType() {
        return houseType;
    }

    public double getHouseArea() {
        return houseArea;
    }

    public String getAddress() {
        return address;
    }

    public String getHouseimage() {
        return houseimage;
    }

    public String getSingleHouseImage() {
        return singleHouseImage;
    }

    public void setSingleHouseImage(String singleHouseImage) {
        this.singleHouseImage = singleHouseImage;
    }
}
