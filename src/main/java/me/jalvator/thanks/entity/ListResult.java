package me.jalvator.thanks.entity;

/**
 * The result of most API answers: error "0" on success, msg for the user, list with the answer's
 * data (a list, a page or a single object). Each answer has a subclass that names the type of list,
 * which Gson reads from it.
 */
public class ListResult<T> {
    private String error;
    private String msg;
    private T list;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public T getList() {
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "error='" + error + '\'' +
                ", msg='" + msg + '\'' +
                ", list=" + list +
                '}';
    }
}
