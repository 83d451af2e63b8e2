/*
 * Event entry with id, title, image and an end time kept as a String, so any date parsing or
 * comparison happens outside this class. Only image is settable.
 */
package elrarix.com.anna.bean;

/**
 * 最新活动
 */
public class NewEvent {
    private int id;
    private String title;
    private String image;
    private String endtime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEndtime() {
        return endtime;
    }
}
