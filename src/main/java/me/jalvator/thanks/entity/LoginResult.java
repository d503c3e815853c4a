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

    public String getMsg() {
        return msg;
    }

    public MemberInfo getMember_info() {
        return member_info;
    }
}
