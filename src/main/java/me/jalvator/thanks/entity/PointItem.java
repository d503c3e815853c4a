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

    public String getType_code() {
        return type_code;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_point() {
        return item_point;
    }

    public String getItem_text() {
        return item_text;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getTarget_name() {
        return target_name;
    }

    public String getTarget_value() {
        return target_value;
    }

    public String getTarget_text() {
        return target_text;
    }
}
