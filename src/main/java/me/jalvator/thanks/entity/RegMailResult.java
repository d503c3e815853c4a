package me.jalvator.thanks.entity;

/**
 * Result of the calls that answer no list (registration, settings, posting edits...): error "0" on
 * success, msg for the user, and the one value some of them add: member_id (reg_mail), shop_id
 * (reg_shop), approval_status (approval_check), email (get_mail_address), mail_auth_flg
 * (mail_auth_check).
 */
public class RegMailResult {
    private String error;
    private String msg;
    private String member_id;
    private String shop_id;
    private String approval_status;
    private String email;
    private String mail_auth_flg;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public String getEmail() {
        return email;
    }

    public String getMail_auth_flg() {
        return mail_auth_flg;
    }

    @Override
    public String toString() {
        return "RegMailResult{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", member_id='" + member_id + '\'' +
                ", shop_id='" + shop_id + '\'' +
                ", approval_status='" + approval_status + '\'' +
                ", email='" + email + '\'' +
                ", mail_auth_flg='" + mail_auth_flg + '\'' +
                '}';
    }
}
