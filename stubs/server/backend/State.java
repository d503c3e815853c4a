package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The backend's records, as read from /backend/seed.json (field names are the seed's and the API's keys). */
final class State {

    static final class Shop {
        String shop_id, shop_name, auth_code, sp_notice = "";
        boolean auto_approve;
        int video_flg = 1, point_status, point_exchange_status, point_exchange_limit;
        Map<String, String> theme = new HashMap<>();
    }

    /** status: "0" e-mail only, "1" profile done, "2" joined a shop, "9" withdrawn. Notice flags: "0" = on. */
    static final class Member {
        String member_id, email, password, status, member_name = "", birthday = "", service_start_day = "", self_introduction = "",
                interest = "", profile_img_url = "", thanks_notice_flg = "0", birthday_notice_flg = "0", diary_notice_flg = "0",
                batch_notice_flg = "0", mail_auth_flg = "0", insert_time, final_login_time = "";
    }

    /** A membership of a member in a shop. approval_status: "0" pending, "1" approved, "9" refused. */
    static final class Team {
        String member_id, shop_id, approval_status;
        boolean active, valid = true;
        int point_sp_flg, holding_sp_points, unseen_points;
    }

    static final class Diary {
        String diary_id, shop_id, member_id, stamp_id = "", diary_contents = "", to_member_id = "", thumb_url = "", video_url = "", insert_time;
        List<String> images = new ArrayList<>();
        int draft_flg, send_sp_point, sp_paid;
        boolean posted, claimed;
    }

    /** A thanks; with diary_id set it is a thanks on that diary (target_id = its author). */
    static final class Thanks {
        String thanks_id, shop_id, from_id, target_id, diary_id, stamp_id = "", thanks_msg = "", to_member_id = "", send_time, reply_flg = "0";
        List<String> images = new ArrayList<>();
        int send_sp_point;
        boolean claimed, read;
    }

    static final class Notice {
        String shop_id, member_id, from_id, notice_msg, send_time, diary_id = "";
        boolean read;
    }

    /** Points earned; kind: receive, send, diary or sp. */
    static final class Point {
        String member_id, shop_id, kind, time;
        int points;
    }

    static final class Exchange {
        String member_id, shop_id, exchange_time, exchange_item_name, exchange_result_detail;
        int exchange_status, exchange_point;
    }

    /** An SP-point movement: + granted or received, - sent; other_id = the counterpart ("" for a grant). */
    static final class Sp {
        String member_id, shop_id, other_id, trade_datetime;
        int trade_point;
    }

    static final class Stamp {
        String stamp_id, image_url;
    }

    static final class Category {
        String name;
        List<Stamp> stamps;
    }

    static final class Item {
        String item_id, type_code, item_name, item_text, image_url, target_name, target_value, target_text;
        int item_point;
    }

    String min_version;
    Map<String, String> maintenance;
    int seq;
    List<Shop> shops;
    List<Member> members;
    List<Team> teams;
    List<Diary> diaries;
    List<Thanks> thanks;
    List<Notice> notices;
    List<Point> points;
    List<Exchange> exchanges;
    List<Sp> sp_history;
    List<Category> stamps;
    List<Item> items;
    /** Uploaded files by relative path. */
    transient Map<String, byte[]> files = new HashMap<>();

    static State seed() {
        try (Reader r = new InputStreamReader(State.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, State.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
