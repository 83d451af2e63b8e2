/*
 * A read-only design-application record holding its id, house type, an int status code and an int
 * time value.
 */
package elrarix.com.anna.bean;

/**
 * 我的设计申请
 */
public class Apply {
    private int id;
    private String houseType;
    private int status;
    private int time;

    public int getId() {
        return id;
    }

    public String getHouseType() {
        return houseType;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }
}
