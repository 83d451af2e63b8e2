/*
 * Adds a list of Address entries as data on top of the ret and msg fields inherited from Result.
 */
package elrarix.com.anna.bean.ret;

import elrarix.com.anna.bean.Address;

import java.util.List;

/**
 * 地址列表的返回
 */
public class AddressRet extends Result {
    private List<Address> data;

    public List<Address> getData() {
        return data;
    }
}
