/*
 * Plain data object for one user's account and profile, with a numeric code and a message carried
 * alongside. Every getter returns its field and every setter stores its argument unchanged, with
 * no validation or conversion, so any range or format rule must be enforced by whoever fills the
 * object. A fresh instance starts with zeros and nulls.
 */
package elrarix.com.anna.bean;

public class UserInfo {


    /**
     * ret and msg live beside the profile fields, so one object carries a code with its text as
     * well as the user data; an unset ret reads as 0, the same as an explicit 0.
     */
    private int ret;
    private String msg;

    /**
     * userid is text while id below is an int; they are separate fields and nothing here keeps
     * them in step.
     */
    private String userid;
    private String nickname;
    /**
     * balance is stored as text, unlike the int counters below, so any arithmetic needs parsing
     * first and a malformed value only fails at that point.
     */
    private String balance;
    /**
     * These int counters default to 0, so a count that was never set cannot be told apart from a
     * real zero.
     */
    private int score;
    private int fans;
    private int zan;
    private int follow;
    private String face;
    private int id;
    private int sex;
    private String message;
    private String email;
    /**
     * Each status int is separate from the value it sits beside, so changing email or mobile
     * leaves its status as it was.
     */
    private int email_status;
    private String mobile;
    private int mobile_status;
    private String birthday;
    private int mid;
    private String joinip;
    /**
     * Both times are long, so values above 2,147,483,647 fit without the overflow an int would
     * suffer.
     */
    private long jointime;
    private long lastlogintime;
    private int status;
    private String style;
    private String type;
    /**
     * The three image fields are strings, and IDImage starts with capitals unlike the other field
     * names.
     */
    private String businessCardImage;
    private String taxregistrationimage;
    private String IDImage;
    private String realname;
    /**
     * certificate, bindstatus and bindcompanyid take any int; bindcompanycity is held separately
     * from bindcompanyid and is not derived from it.
     */
    private int certificate;
    private int bindstatus;
    private int bindcompanyid;
    private String bindcompanycity;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBusinessCardImage() {
        return businessCardImage;
    }

    public void setBusinessCardImage(String businessCardImage) {
        this.businessCardImage = businessCardImage;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getJoinip() {
        return joinip;
    }

    public void setJoinip(String joinip) {
        this.joinip = joinip;
    }

    public long getJointime() {
        return jointime;
    }

    public void setJointime(long jointime) {
        this.jointime = jointime;
    }

    public long getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(long lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The underscore in the field name carries into the accessor name, so bean-style property
     * lookup sees email_status rather than emailStatus.
     */
    public int getEmail_status() {
        return email_status;
    }

    public void setEmail_status(int email_status) {
        this.email_status = email_status;
    }

    public int getMobile_status() {
        return mobile_status;
    }

    public void setMobile_status(int mobile_status) {
        this.mobile_status = mobile_status;
    }

    public String getBindcompanycity() {
        return bindcompanycity;
    }

    public void setBindcompanycity(String bindcompanycity) {
        this.bindcompanycity = bindcompanycity;
    }

    public int getBindcompanyid() {
        return bindcompanyid;
    }

    public void setBindcompanyid(int bindcompanyid) {
        this.bindcompanyid = bindcompanyid;
    }

    public int getBindstatus() {
        return bindstatus;
    }

    public void setBindstatus(int bindstatus) {
        this.bindstatus = bindstatus;
    }

    public int getCertificate() {
        return certificate;
    }

    public void setCertificate(int certificate) {
        this.certificate = certificate;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getTaxregistrationimage() {
        return taxregistrationimage;
    }

    public void setTaxregistrationimage(String taxregistrationimage) {
        this.taxregistrationimage = taxregistrationimage;
    }

    /**
     * Bean introspection leaves a name whose first two letters are capitals as it is, so this
     * property is read as IDImage, not iDImage.
     */
    public String getIDImage() {
        return IDImage;
    }

    public void setIDImage(String IDImage) {
        this.IDImage = IDImage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
