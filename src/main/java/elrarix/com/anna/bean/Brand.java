/*
 * A brand holding only a logo path, which can be read and replaced.
 */
package elrarix.com.anna.bean;

/**
 * 产品展示中的品牌
 */
public class Brand {
    private String logo;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
