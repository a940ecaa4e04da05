/*
 * Immutable record of one review, built only through the constructor since it has no setters.
 * avatar is held as an int, not as an address.
 */
package test.liruimin.utils.bean;

/**
 * 用户评价：头像、昵称、评价内容。
 */
public class Evaluation {
    private int avatar;
    private String nickName;
    private String commentText;

    public Evaluation(int avatar, String nickName, String commentText) {
        this.avatar = avatar;
        this.nickName = nickName;
        this.commentText = commentText;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCommentText() {
        return commentText;
    }
}
