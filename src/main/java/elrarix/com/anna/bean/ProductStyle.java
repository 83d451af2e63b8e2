/*
 * Minimal style entry: an id and a replaceable sample picture path, with no name or selection
 * state.
 */
package elrarix.com.anna.bean;

/**
 * 产品风格
 */
public class ProductStyle {
    private int id;
    private String demopic;

    public int getId() {
        return id;
    }

    public String getDemopic() {
        return demopic;
    }

    public void setDemopic(String demopic) {
        this.demopic = demopic;
    }
}
