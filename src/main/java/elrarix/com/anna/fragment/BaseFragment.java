/*
 * Base fragment whose after-show hook does nothing unless a subclass overrides it.
 */
package elrarix.com.anna.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * 在界面显示之后做的事情
     */
    public void doActionAfterShow(){

    }
}
