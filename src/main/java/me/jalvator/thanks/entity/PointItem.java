package me.jalvator.thanks.entity;

/**
 * An item points can be exchanged for. item_id and type_code are Strings because they travel as
 * String extras; type_code "2", "5" and "7" go through the web exchange page. image_url is relative
 * to the API base. target_name labels the input the exchange needs (empty: none), target_value
 * prefills it and target_text explains it.
 */
public class PointItem {
    private String item_id;
    private String type_code;
    private String item_name;
    private String item_point;
    private String item_text;
    private String image_url;
    private String target_name;
    private String target_value;
    private String target_text;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getType_code() {
        return type_code;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_point() {
        return item_point;
    }

    public void setItem_point(String item_point) {
        this.item_point = item_point;
    }

    public String getItem_text() {
        return item_text;
    }

    public void setItem_text(String item_text) {
        this.item_text = item_text;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getTarget_value() {
        return target_value;
    }

    public void setTarget_value(String target_value) {
        this.target_value = target_value;
    }

    public String getTarget_text() {
        return target_text;
    }

    public void setTarget_text(String target_text) {
        this.target_text = target_text;
    }
}
