/*
 * Stand-in for the app's backend: not part of the app. A member (user account) as the backend
 * stand-in keeps it in memory.
 */
package backend;

/**
 * One member. userid is the mobile number the member logs in with.
 */
public class Member {
    public int mid;
    public String userid;
    public String password;
    public String nickname;
    public String realname;
    public String face;
    public String mobile;
}
