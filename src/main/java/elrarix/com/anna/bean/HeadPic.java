/*
 * Wraps a single image string for one slide and holds no other state.
 */
package elrarix.com.anna.bean;

/**
 * 轮播图
 */
public class HeadPic {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
