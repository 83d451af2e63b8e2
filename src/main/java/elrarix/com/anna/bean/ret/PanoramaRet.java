/*
 * Result subclass whose data is a list of Panorama entries.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Panorama;

import java.util.List;

/**
 * 720°全景列表的返回
 */
public class PanoramaRet extends Result {
    private List<Panorama> data;

    public List<Panorama> getData() {
        return data;
    }
}
