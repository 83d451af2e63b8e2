/*
 * A comment record with the author's face image, nickname, an int time and the text. Only the face
 * path has a setter, so it alone can be rewritten after loading.
 */
package elrarix.com.anna.bean;

/**
 * 评论
 */
public class Comment {
    private String face;
    private String nickname;
    private int time;
    private String content;

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
