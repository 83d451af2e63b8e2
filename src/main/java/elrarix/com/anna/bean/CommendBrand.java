/*
 * A recommended brand holding only an image path, which can be read and replaced.
 */
package elrarix.com.anna.bean;

/**
 * 首页推荐品牌
 */
public class CommendBrand {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
