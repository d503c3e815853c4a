package me.jalvator.thanks.entity;

/**
 * Result of members/login: error "0" on success, msg for the user, member_info with the member's
 * ids, status and notice flags.
 */
public class LoginResult {
    private String error;
    private String msg;
    private MemberInfo member_info;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MemberInfo getMember_info() {
        return member_info;
    }

    public void setMember_info(MemberInfo member_info) {
        this.member_info = member_info;
    }
}
