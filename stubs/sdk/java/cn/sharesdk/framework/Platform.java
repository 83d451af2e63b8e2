// Stand-in for ShareSDK's Platform: a share target (named by its subclass) and the parameters of one share.
// No ShareSDK or platform client runs here: share() sends nothing.
package cn.sharesdk.framework;

public abstract class Platform {

    public abstract String getName();

    public void share(ShareParams params) {
    }

    public static class ShareParams {
    }
}
