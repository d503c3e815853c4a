package me.jalvator.thanks.entity;

/**
 * Result of diary/get_diary_list: error "0" on success, msg for the user, list with one page of
 * diaries.
 */
public class DiaryInfoListResult {
    private String error;
    private String msg;
    private DiaryInfoList list;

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

    public DiaryInfoList getList() {
        return list;
    }

    public void setList(DiaryInfoList list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "DiaryInfoListResult{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", list=" + list +
                '}';
    }
}
