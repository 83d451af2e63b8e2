/*
 * Serializable pair of a room name and a count, both with getters and setters; num is an int with
 * no range check.
 */
package elrarix.com.anna.bean;

import java.io.Serializable;

/**
 * 房间数量
 */
public class RoomNum implements Serializable {
    private String roomname;
    private int num;

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
