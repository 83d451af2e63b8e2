/*
 * The Application object holds the logged-in user and the current location. There is one
 * Application instance per process, so every screen that reads it sees the last values set, and
 * both values are gone when the process ends.
 */
package elrarix.com.anna.application;

import android.app.Application;

import elrarix.com.anna.bean.Location;
import elrarix.com.anna.bean.UserInfo;

/**
 * 功能描述：全局保存当前登录的用户和当前位置
 */
public class MyApplication extends Application {

    private UserInfo userInfo;//未登录时为null
    private Location location;//未定位时为null

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
