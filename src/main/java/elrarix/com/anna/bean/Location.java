/*
 * Serializable holder for coordinates, province and city, plus a flag for a pending city switch.
 * Province has a setter but no getter, so it can be stored but never read back through this class.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 功能描述：当前位置（经纬度、省、市），changed 表示用户切换过城市，尚未被各界面刷新
 */
public class Location implements Serializable {
    private double latitude;
    private double lontitude;
    private String province;
    private String city;
    /**
     * Keeps its value until setChanged is called again; nothing in this class resets it.
     */
    private boolean changed;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLontitude() {
        return lontitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
