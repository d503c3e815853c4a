package me.jalvator.thanks.entity;

/**
 * Result of the diary thanks list and of the diary and thanks posting calls: error "0" on success,
 * msg for the user, list with the diary, its thanks and the point sums.
 */
public class DiaryThanksResult {
    private String error;
    private String msg;
    private DiaryThanksList list;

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

    public DiaryThanksList getList() {
        return list;
    }

    public void setList(DiaryThanksList list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DiaryThanksResult{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", list=" + list +
                '}';
    }
}
