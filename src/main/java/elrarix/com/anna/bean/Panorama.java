/*
 * Title, preview image and target url for one panorama entry; only the image path can be replaced.
 */
package elrarix.com.anna.bean;

/**
 * 720°全景
 */
public class Panorama {
    private String title;
    private String image;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }
}
