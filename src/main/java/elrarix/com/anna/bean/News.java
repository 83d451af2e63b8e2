/*
 * News item with id, title, description, two image paths (cover and litpic, both settable) and two
 * integer counters, click and zan, which have getters only.
 */
package elrarix.com.anna.bean;

/**
 * 行业资讯
 */
public class News {
    private int id;
    private String title;
    private String description;
    private String cover;
    private String litpic;
    /**
     * Plain ints with no bounds check, holding whatever value was assigned.
     */
    private int click;
    private int zan;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }

    public int getClick() {
        return click;
    }

    public int getZan() {
        return zan;
    }
}
