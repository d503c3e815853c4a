/*
 * Answers the app's requests from an in-memory State that reset() replaces with a fresh
 * State.seed(). The request entry points call() and exchangePage() are synchronized and first
 * store the request parameters in the shared params and answer fields, which the private handlers
 * read and fill. call() checks an optional MD5 sign, dispatches on "c/a" and returns {"result":
 * answer} as JSON; a Fail replaces the answer with error "1" and its message. Points are kept as a
 * log of Point records, and holdings are earned minus exchanged, while SP points are a Team
 * balance with an Sp history. exchangePage() runs the same exchange handler and answers a code and
 * message pair.
 */
package backend;

import static java.util.stream.Collectors.counting;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import backend.State.Diary;
import backend.State.Exchange;
import backend.State.Item;
import backend.State.Member;
import backend.State.Notice;
import backend.State.Point;
import backend.State.Shop;
import backend.State.Sp;
import backend.State.Stamp;
import backend.State.Team;
import backend.State.Thanks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The API: one dispatcher over c/a and handlers that compute every answer from {@link State}, by the rules
 * of the backend contract. Points: a thanks gives the sender {@link #SEND} and the receiver
 * {@link #RECEIVE} per recipient, a published diary {@link #DIARY}, a claimed SP amount its value.
 */
final class Api {

    private static final int PAGE = 10, SEND = 1, RECEIVE = 1, DIARY = 3;
    private static final String[] THEME_KEYS = {"theme_color_code", "launch_screen_img_url", "thanks_logo_img_url",
            "icon_back_btn_img_url", "icon_close_btn_img_url", "icon_check_img_url", "icon_about_img_url", "icon_add_diary_img_url",
            "icon_diary_thanks_btn_img_url", "icon_edit_profile_img_url", "icon_rankings_img_url", "icon_reply_thanks_btn_img_url",
            "icon_settings_img_url", "icon_settings2_img_url", "tab_icon_inbox_img_url", "tab_icon_outbox_img_url",
            "line_thanks_box_tab_img_url", "btn_selector_img_url"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private State state = State.seed();
    /** The current request's parameters and answer (calls are synchronized). */
    private Map<String, String> params;
    private Map<String, Object> answer;

    /** An error answer (error "1") with its message. */
    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    synchronized void reset() {
        state = State.seed();
    }

    synchronized void maintenance(Map<String, String> notice) {
        state.maintenance = notice;
    }

    synchronized byte[] file(String rel) {
        return state.files.get(rel);
    }

    /** Stores an upload and answers one JSON line with its relative path. */
    synchronized String upload(boolean video, String name, byte[] data) {
        if (data == null) {
            return GSON.toJson(map("result", map("error", "1", "msg", "ファイルを受け取れませんでした")));
        }
        int dot = name.lastIndexOf('.');
        String path = "upload/" + id() + (dot < 0 ? video ? ".mp4" : ".jpg" : name.substring(dot).replaceAll("[^.\\w]", ""));
        state.files.put(path, data);
        return GSON.toJson(map("result", map("error", "0", "msg", "", video ? "video_url" : "image_url", path)));
    }

    /** The web exchange of type 2/5/7 items: {ret_code, msg}. */
    synchronized String[] exchangePage(Map<String, String> params) {
        this.params = params;
        answer = map("msg", "");
        try {
            exchange();
            return new String[]{"0", (String) answer.get("msg")};
        } catch (Fail f) {
            return new String[]{"1", f.getMessage()};
        }
    }

    /** One index.php call: the JSON envelope. */
    synchronized String call(Map<String, String> params) {
        this.params = params;
        answer = map("error", "0", "msg", "");
        String ca = param("c") + "/" + param("a");
        try {
            checkSign();
            switch (ca) {
                case "members/login" -> login();
                case "members/reg_mail" -> {
                    if (byEmail(param("email")) != null) {
                        throw new Fail("このメールアドレスは既に登録されています");
                    }
                    Member m = new Member();
                    m.member_id = id();
                    m.email = param("email");
                    m.password = param("password");
                    m.status = "0";
                    m.insert_time = now();
                    state.members.add(m);
                    answer.put("member_id", m.member_id);
                }
                case "members/reg_profile" -> {
                    Member m = saveProfile();
                    if (m.status.equals("0")) {
                        m.status = "1";
                    }
                }
                case "members/edit_profile" -> saveProfile();
                case "members/reg_shop" -> {
                    Member m = member();
                    Team t = join(m.member_id, byCode());
                    state.teams.forEach(x -> x.active = x.member_id.equals(m.member_id) ? x == t : x.active);
                    m.status = "2";
                    answer.put("shop_id", t.shop_id);
                }
                case "members/approval_check" -> answer.put("approval_status", teamOf().approval_status);
                case "members/approval_again" -> {
                    Team t = teamOf();
                    if (!t.approval_status.equals("1")) {
                        t.approval_status = "0";
                    }
                }
                case "members/status_chk" -> {
                    Member m = member();
                    Team t = active(m.member_id);
                    answer.put("list", List.of(map("status", m.status, "shop_id", t == null ? "" : t.shop_id, "thanks_notice_flg", m.thanks_notice_flg,
                            "valid_team_cnt", "" + state.teams.stream().filter(x -> x.valid && x.member_id.equals(m.member_id)).count(),
                            "current_team_status", t == null ? "0" : "1")));
                }
                case "members/upt_final_login" -> member().final_login_time = now();
                case "members/profile" -> answer.put("list", assistant(member(), param("shop_id")));
                case "members/get_mail_address" -> answer.put("email", member().email);
                case "members/mail_auth" -> {
                    // no mail can go out here: the address counts as confirmed at once
                    member().mail_auth_flg = "1";
                    answer.put("msg", "認証メールを送信しました");
                }
                case "members/mail_auth_check" -> answer.put("mail_auth_flg", member().mail_auth_flg);
                case "members/edit_email" -> {
                    Member m = member(), other = byEmail(param("email"));
                    if (other != null && other != m) {
                        throw new Fail("このメールアドレスは既に登録されています");
                    }
                    m.email = param("email");
                    m.mail_auth_flg = "0";
                }
                case "members/edit_pw" -> {
                    member().password = param("password");
                    answer.put("msg", "パスワードを変更しました");
                }
                case "members/delete_account" -> {
                    Member m = member();
                    m.status = "9";
                    state.teams.stream().filter(t -> t.member_id.equals(m.member_id)).forEach(t -> t.valid = t.active = false);
                }
                case "members/logout" -> member();
                case "members/set_thanks_notice_flg" -> member().thanks_notice_flg = flip(member().thanks_notice_flg);
                case "members/set_birthday_notice_flg" -> member().birthday_notice_flg = flip(member().birthday_notice_flg);
                case "members/set_new_diary_notice_flg" -> member().diary_notice_flg = flip(member().diary_notice_flg);
                case "members/set_batch_notice_flg" -> member().batch_notice_flg = flip(member().batch_notice_flg);
                case "common/version_chk" -> {
                    if (older(param("version"), state.min_version)) {
                        throw new Fail("新しいバージョンがあります。アップデートしてください");
                    }
                }
                case "common/maintenance_chk" -> answer.put("msg", state.maintenance);
                case "common/get_theme_info" -> {
                    Shop sh = shop(param("shop_id"));
                    Map<String, Object> theme = new LinkedHashMap<>();
                    for (String k : THEME_KEYS) {
                        theme.put(k, sh.theme.getOrDefault(k, ""));
                    }
                    answer.put("list", theme);
                }
                case "team/get_team_list" -> {
                    String me = member().member_id;
                    answer.put("list", map("team_list", state.teams.stream().filter(t -> t.valid && t.member_id.equals(me))
                            .map(t -> map("team_name", shop(t.shop_id).shop_name, "active_flg", t.active ? "1" : "0",
                                    "shop_id", t.shop_id, "unread_count", unreadNotices(me, t.shop_id))).collect(toList())));
                }
                case "team/active_team" -> {
                    Team t = teamOf();
                    state.teams.forEach(x -> x.active = x.member_id.equals(t.member_id) ? x == t : x.active);
                }
                case "team/add_team" -> {
                    String me = member().member_id;
                    Shop sh = byCode();
                    if (team(me, sh.shop_id) != null) {
                        throw new Fail("既に参加しているチームです");
                    }
                    if (join(me, sh).approval_status.equals("0")) {
                        answer.put("error", "2");
                        answer.put("msg", "参加を申請しました。承認をお待ちください");
                    }
                }
                case "team/delete_team" -> {
                    Team t = teamOf();
                    if (t.active) {
                        throw new Fail("選択中のチームは削除できません");
                    }
                    t.valid = false;
                }
                case "diary/get_diary_list" -> diaryList();
                case "diary/get_diary_thanks_list" -> {
                    String v = param("login_member_id");
                    Diary d = diary(param("diary_id"));
                    Team t = team(v, d.shop_id);
                    answer.put("list", unseen(map("diary_info", diary(d, v),
                            "diary_thanks_list", newest(state.thanks, x -> d.diary_id.equals(x.diary_id), x -> x.send_time).stream()
                                    .map(x -> thanks(x, v, x.from_id)).collect(toList()),
                            "holding_sp_points", t == null ? 0 : t.holding_sp_points, "point_sp_flg", t == null ? 0 : t.point_sp_flg), v, d.shop_id));
                }
                case "diary/send_diary_thanks" -> diaryThanks();
                case "diary/accept_sp_point" -> acceptSp();
                case "diary/new_diary", "diary/new_video_diary" -> saveDiary(false, false);
                case "diary/edit_diary", "diary/edit_video_diary" -> saveDiary(true, false);
                case "diary/new_diary_multiple_shop", "diary/new_video_diary_multiple_shop" -> saveDiary(false, true);
                case "diary/delete_diary" -> {
                    Diary d = state.diaries.stream().filter(x -> x.diary_id.equals(param("diary_id"))).findFirst().orElse(null);
                    if (d != null && !d.member_id.equals(param("member_id"))) {
                        throw new Fail("この日記は削除できません");
                    }
                    state.diaries.remove(d);
                }
                case "thanks/get_thanks_stamp_list" -> answer.put("list", map("category_name", state.stamps.stream().map(c -> c.name).collect(toList()),
                        "category_list", state.stamps.stream().map(c -> c.stamps).collect(toList())));
                case "thanks/get_all_send_staff_list" -> answer.put("list", map("staff_list", others().stream().map(this::staff).collect(toList()), "total_page", 1));
                case "thanks/send_thanks" -> sendThanks(List.of(param("target_id")));
                case "thanks/send_thanks_multiple" -> sendThanks(Arrays.stream(param("target_member_ids").split(",")).filter(x -> !x.isEmpty()).collect(toList()));
                case "thanks/send_thanks_to_all" -> sendThanks(others().stream().map(m -> m.member_id).collect(toList()));
                case "thanks/get_receive_thanks_list", "thanks/search_receive" -> received(false);
                case "thanks/get_receive_unread_thanks_list" -> received(true);
                case "thanks/set_reply_flg" -> thanksById(param("thanks_id")).reply_flg = "1";
                case "thanks/get_send_thanks_list", "thanks/search_send" -> {
                    String me = param("member_id"), shop = param("shop_id");
                    answer.put("list", pageOf("send_thanks_list", newest(state.thanks, t -> plain(t) && t.shop_id.equals(shop) && t.from_id.equals(me)
                            && has(t.thanks_msg + " " + name(t.target_id)), t -> t.send_time), t -> thanks(t, me, t.target_id)));
                }
                case "thanks/get_history_thanks_list" -> {
                    String me = param("member_id"), other = param("target_id");
                    answer.put("list", pageOf("history_thanks_list", newest(state.thanks, t -> plain(t) && (t.from_id.equals(me) && t.target_id.equals(other)
                            || t.from_id.equals(other) && t.target_id.equals(me)), t -> t.send_time), t -> thanks(t, me, t.from_id)));
                }
                case "thanks/get_ranking_list" -> {
                    String month = param("year") + "-" + param("month");
                    Map<String, Long> got = state.thanks.stream().filter(t -> t.shop_id.equals(param("shop_id")) && t.send_time.startsWith(month))
                            .collect(groupingBy(t -> t.target_id, counting()));
                    List<Object> ranking = staffOf(param("shop_id")).stream().filter(m -> got.containsKey(m.member_id))
                            .sorted(Comparator.comparing((Member m) -> -got.get(m.member_id)).thenComparing(m -> m.member_id))
                            .map(m -> map("member_id", m.member_id, "member_name", m.member_name, "profile_img_url", m.profile_img_url,
                                    "thanks_receives", "" + got.get(m.member_id))).collect(toList());
                    // The app shows its "no ranking" view only for an error answer.
                    if (ranking.isEmpty()) {
                        throw new Fail("この月のランキングはありません");
                    }
                    answer.put("list", ranking);
                }
                case "thanks/get_topic_staff_list" -> answer.put("list", map("staff_list", staffOf(param("shop_id")).stream().filter(m -> badge(m) < 4)
                        .map(this::staff).collect(toList()), "total_page", 1));
                case "thanks/get_all_staff_list", "thanks/search_staff" -> answer.put("list", pageOf("staff_list", staffOf(param("shop_id")).stream()
                        .filter(m -> has(m.member_name)).sorted(Comparator.comparing(m -> m.member_name)).collect(toList()), this::staff));
                case "thanks/get_recall_info" -> recall();
                case "point/get_point_info" -> {
                    String me = param("member_id");
                    Shop sh = shop(param("shop_id"));
                    boolean full = sh.point_exchange_limit > 0 && usedThisMonth() >= sh.point_exchange_limit;
                    answer.put("list", map("holding_points", holding(me, sh.shop_id), "total_receive_points", earnedTotal(me, sh.shop_id),
                            "point_exchange_limit", sh.point_exchange_limit, "reached_exchange_limit_msg", full ? "今月のポイント交換上限に達しました" : ""));
                }
                case "point/get_point_item_list" -> answer.put("list", pageOf("point_item_list", state.items, x -> x));
                case "point/get_point_item_info" -> answer.put("list", item());
                case "point/send_point_exchange_info" -> exchange();
                case "point/get_point_trade_list" -> tradeList();
                case "point/get_point_exchange_list" -> answer.put("list", pageOf("point_exchange_list",
                        newest(state.exchanges, e -> e.member_id.equals(param("member_id")) && e.shop_id.equals(param("shop_id")), e -> e.exchange_time), e -> e));
                case "point/get_sp_point_history_list" -> {
                    Shop sh = shop(param("shop_id"));
                    Map<String, Object> l = pageOf("sp_point_trade_list", newest(state.sp_history, x -> x.member_id.equals(param("member_id"))
                            && x.shop_id.equals(sh.shop_id), x -> x.trade_datetime), x -> map("member_id", x.other_id,
                            "member_name", x.other_id.isEmpty() ? sh.shop_name : name(x.other_id), "profile_img_url", avatar(x.other_id),
                            "trade_point", "" + x.trade_point, "trade_datetime", x.trade_datetime));
                    l.put("point_sp_reset_point", sh.sp_notice);
                    answer.put("list", l);
                }
                case "notice/get_notice_list" -> {
                    String me = param("member_id"), shop = param("shop_id");
                    List<Notice> all = newest(state.notices, n -> n.member_id.equals(me) && n.shop_id.equals(shop), n -> n.send_time);
                    answer.put("list", pageOf("receive_notice_list", all, n -> map("from_id", n.from_id, "member_name", name(n.from_id),
                            "profile_img_url", avatar(n.from_id), "notice_msg", n.notice_msg, "send_time", n.send_time, "diary_id", n.diary_id)));
                    page(all).forEach(n -> n.read = true);
                }
                default -> throw new Fail("不明なリクエストです");
            }
        } catch (Fail f) {
            answer = map("error", "1", "msg", f.getMessage());
            if (ca.matches("diary/(new_.*|send_diary_thanks)|thanks/send_thanks.*")) {
                answer.put("list", earned(0));
            }
        }
        return GSON.toJson(map("result", answer));
    }

    // ---- members

    private void login() {
        Member m = byEmail(param("email"));
        if (m == null || !m.password.equals(param("password"))) {
            throw new Fail("メールアドレスまたはパスワードが正しくありません");
        }
        m.final_login_time = now();
        Team t = active(m.member_id);
        answer.put("member_info", map("member_id", m.member_id, "shop_id", t == null ? "" : t.shop_id, "status", m.status,
                "thanks_notice_flg", m.thanks_notice_flg, "birthday_notice_flg", m.birthday_notice_flg, "diary_notice_flg", m.diary_notice_flg,
                "point_sp_flg", t == null ? 0 : t.point_sp_flg));
    }

    private Member saveProfile() {
        Member m = member();
        m.member_name = param("member_name");
        m.birthday = date(param("birthday")) == null ? "" : param("birthday");
        m.service_start_day = date(param("service_start_day")) == null ? "" : param("service_start_day");
        m.self_introduction = param("self_introduction");
        m.interest = param("interest");
        m.profile_img_url = param("image_url");
        return m;
    }

    /** The profile of m as seen in shop (counts, level and points are per shop). */
    private Map<String, Object> assistant(Member m, String shop) {
        Team t = team(m.member_id, shop);
        Shop sh = state.shops.stream().filter(x -> x.shop_id.equals(shop)).findFirst().orElse(null);
        long got = state.thanks.stream().filter(x -> x.shop_id.equals(shop) && x.target_id.equals(m.member_id)).count();
        return map("member_id", m.member_id, "member_name", m.member_name, "profile_img_url", m.profile_img_url, "final_login_time", m.final_login_time,
                "birthday", m.birthday, "service_start_day", m.service_start_day, "service_days", days(m.service_start_day),
                "receive_thanks_cnt", "" + got, "send_thanks_cnt", "" + state.thanks.stream().filter(x -> x.shop_id.equals(shop) && x.from_id.equals(m.member_id)).count(),
                "self_introduction", m.self_introduction, "interest", m.interest, "icon_flg", badge(m),
                "thanks_level", got / 10 + 1, "thanks_level_percent", got % 10 / 10.0,
                "holding_points", holding(m.member_id, shop), "point_sp_flg", t == null ? 0 : t.point_sp_flg,
                "holding_sp_points", t == null ? 0 : t.holding_sp_points, "point_status", sh == null ? 1 : sh.point_status,
                "point_exchange_status", sh == null ? 1 : sh.point_exchange_status, "thanks_notice_flg", m.thanks_notice_flg,
                "birthday_notice_flg", m.birthday_notice_flg, "diary_notice_flg", m.diary_notice_flg, "batch_notice_flg", m.batch_notice_flg);
    }

    /** 3 birthday this month, 1 new (started within 30 days), 2 service anniversary this month, 4 none. */
    private static int badge(Member m) {
        LocalDate now = LocalDate.now(), birth = date(m.birthday), start = date(m.service_start_day.isEmpty() ? m.insert_time : m.service_start_day);
        if (birth != null && birth.getMonth() == now.getMonth()) {
            return 3;
        }
        if (start != null && start.isAfter(now.minusDays(30))) {
            return 1;
        }
        return start != null && start.getMonth() == now.getMonth() ? 2 : 4;
    }

    private Map<String, Object> staff(Member m) {
        return map("member_id", m.member_id, "member_name", m.member_name, "profile_img_url", m.profile_img_url, "icon_flg", badge(m));
    }

    /** A membership of member in sh: the existing one, or a new / revived one, approved at once if the shop does so. */
    private Team join(String member, Shop sh) {
        Team t = state.teams.stream().filter(x -> x.member_id.equals(member) && x.shop_id.equals(sh.shop_id)).findFirst().orElse(null);
        if (t == null) {
            t = new Team();
            t.member_id = member;
            t.shop_id = sh.shop_id;
            t.valid = false;
            state.teams.add(t);
        }
        if (!t.valid) {
            t.valid = true;
            t.approval_status = sh.auto_approve ? "1" : "0";
        }
        return t;
    }

    // ---- diaries

    private void diaryList() {
        String v = param("login_member_id"), flg = param("get_flg"), who = param("member_id");
        Shop sh = shop(param("shop_id"));
        Predicate<Diary> f = flg.equals("1") ? d -> d.diary_id.equals(param("diary_id")) && (d.draft_flg == 0 || d.member_id.equals(v))
                : d -> d.shop_id.equals(sh.shop_id) && (d.draft_flg == 1) == flg.equals("5") && (!flg.matches("[235]") || d.member_id.equals(who))
                && (!flg.equals("4") || has(d.diary_contents + " " + name(d.member_id)));
        List<Diary> all = newest(state.diaries, f, d -> d.insert_time);
        Team t = team(v, sh.shop_id);
        answer.put("list", map("diary_list", (flg.equals("2") ? all.subList(0, Math.min(PAGE, all.size())) : page(all)).stream()
                        .map(d -> diary(d, v)).collect(toList()), "total_page", pages(all), "more_flg", all.size() > PAGE ? 1 : 0,
                "video_flg", sh.video_flg, "add_note_flg", t != null && t.approval_status.equals("1") ? 1 : 0,
                "draft_cnt", state.diaries.stream().filter(d -> d.draft_flg == 1 && d.member_id.equals(v) && d.shop_id.equals(sh.shop_id)).count(),
                "holding_sp_points", t == null ? 0 : t.holding_sp_points, "point_sp_flg", t == null ? 0 : t.point_sp_flg));
    }

    /** A diary as viewer sees it (thanks_cnt_color_flg and receivable_flg are the viewer's). */
    private Map<String, Object> diary(Diary d, String viewer) {
        List<Thanks> th = newest(state.thanks, t -> d.diary_id.equals(t.diary_id), t -> t.send_time);
        String first = th.isEmpty() ? "" : th.get(th.size() - 1).from_id;
        int mine = th.stream().anyMatch(t -> t.from_id.equals(viewer)) ? 1 : 0;
        return images(map("diary_id", d.diary_id, "member_id", d.member_id, "member_name", name(d.member_id),
                "profile_img_url", avatar(d.member_id), "insert_time", d.insert_time, "diary_contents", d.diary_contents,
                "stamp_id", d.stamp_id, "stamp_image_url", stampUrl(d.stamp_id), "media_type", d.video_url.isEmpty() ? 1 : 2,
                "thumb_url", d.thumb_url, "video_url", d.video_url, "thanks_cnt", "" + th.size(),
                "first_thanks_name", name(first), "first_thanks_avatar", avatar(first), "thanks_cnt_color_flg", mine,
                "diary_thanks_cnt_color_flg", mine, "to_member_id", d.to_member_id, "to_member_name", name(d.to_member_id),
                "to_avatar_url", avatar(d.to_member_id), "send_sp_point", "" + d.send_sp_point,
                "receivable_flg", claimable(d.send_sp_point, d.claimed, d.to_member_id, viewer)), d.images);
    }

    /** new / edit (replace) / copy to another shop; a diary that is no draft is published once: SP paid, points and notice given. */
    private void saveDiary(boolean edit, boolean copy) {
        Member me = member();
        Diary old = edit ? diary(param("diary_id")) : null;
        if (edit && !old.member_id.equals(me.member_id)) {
            throw new Fail("この日記は編集できません");
        }
        Diary d = new Diary();
        d.diary_id = edit ? old.diary_id : id();
        d.shop_id = edit ? old.shop_id : param("shop_id");
        d.member_id = me.member_id;
        d.insert_time = edit ? old.insert_time : now();
        d.posted = edit && old.posted;
        d.sp_paid = edit ? old.sp_paid : 0;
        d.claimed = edit && old.claimed;
        d.stamp_id = edit && param("stamp_id").isEmpty() ? old.stamp_id : param("stamp_id");
        d.diary_contents = param("diary_contents");
        d.images = images();
        if (param("a").contains("video")) {
            d.thumb_url = param("thumb_url");
            d.video_url = param("video_url");
        }
        if (!copy) {
            d.draft_flg = param("draft_flg").equals("1") ? 1 : 0;
            d.to_member_id = param("to_member_id");
            d.send_sp_point = Math.max(0, num("send_sp_point"));
        } else if (team(me.member_id, d.shop_id) == null) {
            throw new Fail("このチームには投稿できません");
        }
        int points = 0;
        if (d.draft_flg == 0) {
            int due = d.sp_paid == 0 ? d.send_sp_point : 0;
            paySp(spPayer(me.member_id, d.shop_id, due), d.to_member_id, due);
            d.sp_paid += due;
            if (!d.posted) {
                d.posted = true;
                d.insert_time = now();
                points = DIARY;
                earn(me.member_id, d.shop_id, "diary", DIARY, false);
                notice(d.to_member_id, me.member_id, d.shop_id, d.diary_id, "さんがあなた宛ての日記を投稿しました");
            }
        }
        if (edit) {
            state.diaries.set(state.diaries.indexOf(old), d);
        } else {
            state.diaries.add(d);
        }
        answer.put("msg", d.draft_flg == 1 ? "下書きを保存しました" : copy ? "他のチームに日記を投稿しました" : edit && old.posted ? "日記を更新しました" : "日記を投稿しました");
        answer.put("list", earned(points));
    }

    private void diaryThanks() {
        String me = member().member_id;
        Diary d = diary(param("diary_id"));
        int sp = Math.max(0, num("send_sp_point"));
        Thanks t = newThanks(me, d.member_id, d.shop_id, sp);
        t.diary_id = d.diary_id;
        t.to_member_id = param("to_member_id");
        paySp(spPayer(me, d.shop_id, sp), spTo(t), sp);
        state.thanks.add(t);
        earn(me, d.shop_id, "send", SEND, false);
        earn(d.member_id, d.shop_id, "receive", RECEIVE, true);
        notice(d.member_id, me, d.shop_id, d.diary_id, "さんがあなたの日記にThanksしました");
        if (sp > 0 && !spTo(t).equals(d.member_id)) {
            notice(spTo(t), me, d.shop_id, d.diary_id, "さんからSPポイントが届きました");
        }
        answer.put("msg", "Thanksを送りました");
        answer.put("list", earned(SEND));
    }

    /** origin_flg 1: a diary's SP points, 2/3: a (diary) thanks' SP points, claimed once by their recipient. */
    private void acceptSp() {
        String me = member().member_id;
        Diary d = param("origin_flg").equals("1") ? state.diaries.stream().filter(x -> x.diary_id.equals(param("origin_id"))).findFirst().orElse(null) : null;
        Thanks t = param("origin_flg").equals("1") ? null : state.thanks.stream().filter(x -> x.thanks_id.equals(param("origin_id"))).findFirst().orElse(null);
        if (d != null ? claimable(d.send_sp_point, d.claimed, d.to_member_id, me) != 0 : t == null || claimable(t.send_sp_point, t.claimed, spTo(t), me) != 0) {
            throw new Fail("受け取れるSPポイントがありません");
        }
        int sp = d != null ? d.send_sp_point : t.send_sp_point;
        String shop = d != null ? d.shop_id : t.shop_id;
        if (d != null) {
            d.claimed = true;
        } else {
            t.claimed = true;
        }
        earn(me, shop, "sp", sp, false);
        spLog(me, shop, d != null ? d.member_id : t.from_id, sp);
    }

    // ---- thanks

    private void sendThanks(List<String> targets) {
        String me = member().member_id, shop = param("shop_id");
        int sp = Math.max(0, num("send_sp_point"));
        if (targets.isEmpty()) {
            throw new Fail("送り先を選んでください");
        }
        List<Member> staff = staffOf(shop);
        if (!targets.stream().allMatch(id -> staff.stream().anyMatch(m -> m.member_id.equals(id)))) {
            throw new Fail("送り先が見つかりません");
        }
        Team payer = spPayer(me, shop, sp * targets.size());
        for (String id : targets) {
            state.thanks.add(newThanks(me, id, shop, sp));
            paySp(payer, id, sp);
            earn(me, shop, "send", SEND, false);
            earn(id, shop, "receive", RECEIVE, true);
            notice(id, me, shop, "", "さんからThanksが届きました");
        }
        answer.put("msg", "Thanksを送りました");
        answer.put("list", earned(SEND * targets.size()));
    }

    private Thanks newThanks(String from, String to, String shop, int sp) {
        Thanks t = new Thanks();
        t.thanks_id = id();
        t.shop_id = shop;
        t.from_id = from;
        t.target_id = to;
        t.stamp_id = param("stamp_id");
        t.thanks_msg = param("thanks_msg");
        t.images = images();
        t.send_sp_point = sp;
        t.send_time = now();
        return t;
    }

    /** Received thanks of ME (all, paged and marked read; or the unread ones only). */
    private void received(boolean unread) {
        String me = param("member_id"), shop = param("shop_id");
        List<Thanks> all = newest(state.thanks, t -> plain(t) && t.shop_id.equals(shop) && t.target_id.equals(me) && !(unread && t.read)
                && has(t.thanks_msg + " " + name(t.from_id)), t -> t.send_time);
        List<Thanks> shown = unread ? all : page(all);
        List<Object> list = shown.stream().map(t -> thanks(t, me, t.from_id)).collect(toList());
        if (!unread) {
            shown.forEach(t -> t.read = true);
        }
        Map<String, Object> l = map("receive_thanks_list", list, "total_page", unread ? 1 : pages(all), "unread_thanks_count",
                state.thanks.stream().filter(t -> plain(t) && t.shop_id.equals(shop) && t.target_id.equals(me) && !t.read).count());
        answer.put("list", unread ? l : unseen(l, me, shop));
    }

    /** A thanks as viewer sees it; member_name / profile_img_url are those of shown. */
    private Map<String, Object> thanks(Thanks t, String viewer, String shown) {
        int flg = claimable(t.send_sp_point, t.claimed, spTo(t), viewer);
        return images(map("thanks_id", t.thanks_id, "from_id", t.from_id, "target_id", t.target_id, "member_name", name(shown),
                "profile_img_url", avatar(shown), "stamp_image_url", stampUrl(t.stamp_id), "thanks_msg", t.thanks_msg, "send_time", t.send_time,
                "reply_flg", t.reply_flg, "to_member_id", t.to_member_id, "to_member_name", name(t.to_member_id),
                "to_avatar_url", avatar(t.to_member_id), "send_sp_point", "" + t.send_sp_point, "receivable_flg", flg,
                "receive_sp_point_flg", flg), t.images);
    }

    /** The quick-thanks pop-up: offered while ME has sent no thanks today, one stamp per colleague. */
    private void recall() {
        String me = param("member_id");
        List<Member> others = others();
        List<Stamp> stamps = state.stamps.stream().flatMap(c -> c.stamps.stream()).collect(toList());
        boolean due = !others.isEmpty() && state.thanks.stream().noneMatch(t -> t.from_id.equals(me) && t.shop_id.equals(param("shop_id"))
                && t.send_time.startsWith(LocalDate.now().toString()));
        List<Object> list = new ArrayList<>();
        for (int i = 0; due && i < others.size(); i++) {
            Member m = others.get(i);
            Stamp st = stamps.get(i % stamps.size());
            list.add(map("member_id", m.member_id, "member_name", m.member_name, "profile_img_url", m.profile_img_url,
                    "stamp_id", st.stamp_id, "stamp_image_url", st.image_url));
        }
        answer.put("list", map("recall_info", due ? map("theme", "今日ありがとうを伝えたい人はいますか？") : null, "shop_member_info", list));
    }

    // ---- points

    private void exchange() {
        String me = param("member_id");
        Item it = item();
        Shop sh = shop(param("shop_id"));
        if (team(me, sh.shop_id) == null) {
            throw new Fail("チームが見つかりません");
        }
        if (sh.point_exchange_status == 1) {
            throw new Fail("現在ポイント交換はご利用いただけません");
        }
        if (holding(me, sh.shop_id) < it.item_point) {
            throw new Fail("ポイントが足りません");
        }
        if (sh.point_exchange_limit > 0 && usedThisMonth() + it.item_point > sh.point_exchange_limit) {
            throw new Fail("今月のポイント交換上限を超えています");
        }
        Exchange e = new Exchange();
        e.member_id = me;
        e.shop_id = sh.shop_id;
        e.exchange_time = now();
        e.exchange_item_name = it.item_name;
        e.exchange_point = it.item_point;
        e.exchange_status = 1;
        e.exchange_result_detail = param("target_value");
        state.exchanges.add(e);
        answer.put("msg", "ポイント交換を申請しました");
    }

    /** Earned points of ME per month, newest first, split by source. */
    private void tradeList() {
        TreeMap<String, List<Point>> months = state.points.stream().filter(x -> x.member_id.equals(param("member_id")) && x.shop_id.equals(param("shop_id")))
                .collect(groupingBy(x -> x.time.substring(0, 7), TreeMap::new, toList()));
        List<Map<String, Object>> rows = new ArrayList<>();
        months.descendingMap().forEach((k, v) -> rows.add(map("summary_date", k.replace("-", "年") + "月", "total_receive_points", sum(v, null),
                "total_points_by_receive", sum(v, "receive"), "total_points_by_send", "" + sum(v, "send"),
                "total_points_by_diary", "" + sum(v, "diary"), "total_points_by_sp", sum(v, "sp"))));
        answer.put("list", pageOf("point_trade_list", rows, x -> x));
    }

    private static int sum(List<Point> v, String kind) {
        return v.stream().filter(x -> kind == null || x.kind.equals(kind)).mapToInt(x -> x.points).sum();
    }

    private void earn(String member, String shop, String kind, int points, boolean unseen) {
        Point x = new Point();
        x.member_id = member;
        x.shop_id = shop;
        x.kind = kind;
        x.points = points;
        x.time = now();
        state.points.add(x);
        Team t = team(member, shop);
        if (unseen && t != null) {
            t.unseen_points += points;
        }
    }

    private int earnedTotal(String member, String shop) {
        return state.points.stream().filter(x -> x.member_id.equals(member) && x.shop_id.equals(shop)).mapToInt(x -> x.points).sum();
    }

    private int holding(String member, String shop) {
        return earnedTotal(member, shop) - state.exchanges.stream().filter(e -> e.member_id.equals(member) && e.shop_id.equals(shop)).mapToInt(e -> e.exchange_point).sum();
    }

    private int usedThisMonth() {
        String month = LocalDate.now().toString().substring(0, 7);
        return state.exchanges.stream().filter(e -> e.member_id.equals(param("member_id")) && e.shop_id.equals(param("shop_id"))
                && e.exchange_time.startsWith(month)).mapToInt(e -> e.exchange_point).sum();
    }

    private static Map<String, Object> earned(int points) {
        return map("receive_point_sum_show_flg", points > 0 ? 0 : 1, "receive_point_sum", points);
    }

    /** Adds the points member got from others since last shown (flag 0 once), and marks them shown. */
    private Map<String, Object> unseen(Map<String, Object> l, String member, String shop) {
        Team t = team(member, shop);
        l.putAll(earned(t == null ? 0 : t.unseen_points));
        if (t != null) {
            t.unseen_points = 0;
        }
        return l;
    }

    private Team spPayer(String member, String shop, int total) {
        Team t = team(member, shop);
        if (total > 0 && (t == null || t.holding_sp_points < total)) {
            throw new Fail("SPポイントが足りません");
        }
        return t;
    }

    private void paySp(Team payer, String to, int sp) {
        if (sp > 0) {
            payer.holding_sp_points -= sp;
            spLog(payer.member_id, payer.shop_id, to, -sp);
        }
    }

    private void spLog(String member, String shop, String other, int points) {
        Sp x = new Sp();
        x.member_id = member;
        x.shop_id = shop;
        x.other_id = other;
        x.trade_point = points;
        x.trade_datetime = now();
        state.sp_history.add(x);
    }

    private static int claimable(int sp, boolean claimed, String to, String viewer) {
        return sp > 0 && !claimed && to.equals(viewer) ? 0 : 1;
    }

    private static String spTo(Thanks t) {
        return t.to_member_id.isEmpty() ? t.target_id : t.to_member_id;
    }

    // ---- lookups and helpers

    private String param(String k) {
        String v = params.get(k);
        return v == null || v.equals("null") ? "" : v;
    }

    private int num(String k) {
        try {
            return Integer.parseInt(param(k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** sign = lower-case hex MD5 of "k=v&…" over the other parameters sorted by key. */
    private void checkSign() {
        String sign = params.remove("sign");
        String text = new TreeMap<>(params).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(joining("&"));
        try {
            if (sign != null && !sign.equals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))))) {
                throw new Fail("署名が正しくありません");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String id() {
        return String.valueOf(++state.seq);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static LocalDate date(String v) {
        try {
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String days(String from) {
        LocalDate d = date(from);
        return d == null ? "" : "" + ChronoUnit.DAYS.between(d, LocalDate.now());
    }

    private static String flip(String v) {
        return "0".equals(v) ? "1" : "0";
    }

    /** true if version v is below min (dotted numbers). */
    private static boolean older(String v, String min) {
        String[] a = v.split("\\D+"), b = min.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private boolean has(String text) {
        return text.toLowerCase().contains(param("keywords").toLowerCase());
    }

    private static boolean plain(Thanks t) {
        return t.diary_id == null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private List<String> images() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String v = param(i == 0 ? "img_url" : "img_url_" + i);
            if (!v.isEmpty()) {
                l.add(v);
            }
        }
        return l;
    }

    private static Map<String, Object> images(Map<String, Object> m, List<String> images) {
        for (int i = 0; i < images.size(); i++) {
            m.put(i == 0 ? "img_url" : "img_url_" + i, images.get(i));
        }
        return m;
    }

    /** The matching records, newest first (records are kept in creation order, so ties go newest first too). */
    private static <T> List<T> newest(List<T> list, Predicate<T> f, Function<T, String> time) {
        List<T> l = list.stream().filter(f).collect(toList());
        Collections.reverse(l);
        l.sort(Comparator.comparing(time).reversed());
        return l;
    }

    private int page() {
        return Math.max(1, num("page"));
    }

    private <T> List<T> page(List<T> all) {
        int from = Math.min(all.size(), (page() - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static int pages(List<?> all) {
        return Math.max(1, (all.size() + PAGE - 1) / PAGE);
    }

    private <T> Map<String, Object> pageOf(String key, List<T> all, Function<T, Object> json) {
        return map(key, page(all).stream().map(json).collect(toList()), "total_page", pages(all));
    }

    private Member find(String id) {
        return state.members.stream().filter(m -> m.member_id.equals(id)).findFirst().orElse(null);
    }

    private Member member() {
        Member m = find(param("member_id"));
        if (m == null) {
            throw new Fail("会員が見つかりません");
        }
        return m;
    }

    private Member byEmail(String email) {
        return state.members.stream().filter(m -> !m.status.equals("9") && m.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private String name(String id) {
        Member m = find(id);
        return m == null ? "" : m.member_name;
    }

    private String avatar(String id) {
        Member m = find(id);
        return m == null ? "" : m.profile_img_url;
    }

    private Shop shop(String id) {
        return state.shops.stream().filter(x -> x.shop_id.equals(id)).findFirst().orElseThrow(() -> new Fail("店舗が見つかりません"));
    }

    private Shop byCode() {
        return state.shops.stream().filter(x -> x.auth_code.equals(param("shop_auth_code"))).findFirst().orElseThrow(() -> new Fail("店舗コードが正しくありません"));
    }

    private Team team(String member, String shop) {
        return state.teams.stream().filter(t -> t.valid && t.member_id.equals(member) && t.shop_id.equals(shop)).findFirst().orElse(null);
    }

    private Team teamOf() {
        Team t = team(param("member_id"), param("shop_id"));
        if (t == null) {
            throw new Fail("チームが見つかりません");
        }
        return t;
    }

    private Team active(String member) {
        return state.teams.stream().filter(t -> t.valid && t.active && t.member_id.equals(member)).findFirst().orElse(null);
    }

    /** Approved staff of a shop. */
    private List<Member> staffOf(String shop) {
        return state.teams.stream().filter(t -> t.valid && t.shop_id.equals(shop) && "1".equals(t.approval_status)).map(t -> find(t.member_id))
                .filter(m -> m != null && m.status.equals("2")).collect(toList());
    }

    /** Staff of SHOP but ME. */
    private List<Member> others() {
        return staffOf(param("shop_id")).stream().filter(m -> !m.member_id.equals(param("member_id"))).collect(toList());
    }

    private Diary diary(String id) {
        return state.diaries.stream().filter(d -> d.diary_id.equals(id)).findFirst().orElseThrow(() -> new Fail("日記が見つかりません"));
    }

    private Thanks thanksById(String id) {
        return state.thanks.stream().filter(t -> t.thanks_id.equals(id)).findFirst().orElseThrow(() -> new Fail("Thanksが見つかりません"));
    }

    private Item item() {
        return state.items.stream().filter(i -> i.item_id.equals(param("item_id"))).findFirst().orElseThrow(() -> new Fail("商品が見つかりません"));
    }

    private String stampUrl(String id) {
        return state.stamps.stream().flatMap(c -> c.stamps.stream()).filter(x -> x.stamp_id.equals(id)).map(x -> x.image_url).findFirst().orElse("");
    }

    private long unreadNotices(String member, String shop) {
        return state.notices.stream().filter(n -> !n.read && n.member_id.equals(member) && n.shop_id.equals(shop)).count();
    }

    private void notice(String to, String from, String shop, String diary, String text) {
        if (!to.isEmpty() && !to.equals(from)) {
            Notice n = new Notice();
            n.shop_id = shop;
            n.member_id = to;
            n.from_id = from;
            n.diary_id = diary;
            n.notice_msg = name(from) + text;
            n.send_time = now();
            state.notices.add(n);
        }
    }
}
