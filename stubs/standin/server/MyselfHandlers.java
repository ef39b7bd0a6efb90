// Server stand-in: stands in for the app's own servers. The "myself" part: the account (balance,
// cash details, pay password, bank cards, withdrawals), payments (preReward for the balance,
// Alipay and WeChat Pay, the payment server's notice), scores (details, rules, sign-in, tasks),
// the score mall (products, exchange, physical orders), gifts (exchanged, given, received), red
// packets, collections, and the one-yuan treasure draw's pages. All is computed from the store:
// an exchange lowers the score and lists the gift or order, a gift given shows as received by the
// friend, an opened red packet raises the balance. The seed holds no balance and no score.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import static standin.server.HandlerHelpers.enc;
import static standin.server.HandlerHelpers.now;
import static standin.server.HandlerHelpers.today;
import static standin.server.Store.put;

public class MyselfHandlers implements StandInServer.Part {

    /** Score detail types (Score.type) that ScoreDetailAdapter draws. */
    static final int SCORE_SIGNIN = 0, SCORE_BUY = 20001, SCORE_EXCHANGE = 20002, SCORE_GIFT_TO_SCORE = 20003;
    /** User gift lists: exchanged (owned), received, given. */
    static final String GIFT_EXCHANGED = "30001", GIFT_RECEIVED = "30002", GIFT_GIVEN = "30003";

    @Override
    public void register(StandInServer.Routes r) {
        // account
        r.get("api/v2/account/isAvailable", true, this::isAvailable);
        r.get("api/v2/account/userMoney", true, this::userMoney);
        r.get("api/v2/account/userCashDetail/{start}/{limit}", true, this::cashDetail);
        r.get("api/v2/account/payPassword", true, this::payPassword);
        r.add("PUT", "api/v2/account/setPaycode", true, this::setPaycode);
        r.get("api/v2/account/verifyCode/{phone}", true, this::verifyCode);
        r.get("api/v2/account/sysbanks", true, req -> Reply.json(put(new JSONObject(), "dictBankBean", req.store.table("sysBanks"))));
        r.get("api/v2/account/bankCards", true, this::bankCards);
        r.post("api/v2/account/createBankCard", true, this::createBankCard);
        r.add("DELETE", "api/v2/account/deleteBankCard/{cardNo}/", true, this::deleteBankCard);
        r.add("DELETE", "api/v2/account/deleteBankCard/{cardNo}", true, this::deleteBankCard);
        r.get("api/v2/account/withdrawalsInfo", true, this::withdrawalsInfo);
        r.post("api/v2/account/applyForWithdrawals", true, this::applyForWithdrawals);
        // payments
        r.post("api/v2/preReward", true, this::preReward);
        r.post("v1/ThirdPay/preReward", true, this::preReward);
        r.post("api/v2/payNotify", false, this::payNotify);
        // scores
        r.get("api/v2/account/userScore", true, this::userScore);
        r.get("api/v2/account/userScoreDetail/{start}/{limit}", true, this::scoreDetail);
        r.get("api/v2/account/scoreRules", true, req -> Reply.json(put(new JSONObject(), "scoreRuleDict", req.store.table("scoreRules"))));
        r.get("api/v2/account/scoreRulesByUserId", true, this::scoreRulesByUserId);
        r.get("api/v2/account/scorePropertion", true, req -> Reply.json(put(new JSONObject(), "value", String.valueOf(ratio(req.store)))));
        r.post("api/v2/account/byScore", true, this::byScore);
        r.add("PUT", "api/v2/account/exChangeToScore", true, this::exchangeToScore);
        r.post("api/v2/pointdetail/search", true, this::signInInfo);
        r.post("api/v2/pointdetail", true, this::signIn);
        // score mall, gifts, orders
        r.post("api/v2/scoreshop/products", true, this::products);
        r.post("api/v2/scoreshop/exchange", true, this::exchange);
        r.post("api/v2/scoreshop/doSendGift", true, this::sendGift);
        r.get("api/v2/scoreshop/userGifts/{start}/{limit}/{type}", true, this::userGifts);
        r.post("api/v2/orderPhysical/userorders", true, this::userOrders);
        r.get("api/v2/orderPhysical/findOrderById/{id}", true, this::findOrder);
        r.get("mall/product.html", false, this::productPage);
        // red packets
        r.get("api/v2/account/userBonus/{type}/{start}/{end}", true, this::userBonus);
        r.add("PUT", "api/v2/account/openBonus/{id}", true, this::openBonus);
        r.get("api/v2/account/findEventProcess/{id}", true, this::eventProcess);
        // collections
        r.post("v1/getCollects", true, this::collections);
        r.add("DELETE", "v1/delCollect/{id}", true, this::deleteCollection);
        r.add("DELETE", "v1/delNearCollect/{id}", true, this::deleteCollection);
        // one-yuan treasure draw
        r.post("api/v2/activity/getDuringActivityRemianNumber/{num}", true, this::remainNumber);
        r.get("api/activitis/models/**", false, this::indianaPage);
    }

    /********************************
     * For tests and other parts: they give balance, score and a pay password by their own call
     ********************************/

    /** Adds money to the user's balance, with a cash detail "充值". */
    public static void giveMoney(Store store, String uid, double money) {
        synchronized (store) {
            JSONObject account = account(store, uid);
            put(account, "money", round(account.optDouble("money") + money));
            cashDetail(store, uid, money, 0, "充值", "");
        }
    }

    /** Adds score points to the user, with a score detail of this type and name. */
    public static void giveScore(Store store, String uid, int point, int type, String typeName) {
        synchronized (store) {
            addScore(store, uid, point, type, typeName);
        }
    }

    /** Sets the user's pay password (as SetUpdatePayPasswordsActivity does). */
    public static void setPayPassword(Store store, String uid, String password) {
        synchronized (store) {
            put(account(store, uid), "payPassword", password);
        }
    }

    public static double money(Store store, String uid) {
        synchronized (store) {
            return account(store, uid).optDouble("money");
        }
    }

    public static int score(Store store, String uid) {
        synchronized (store) {
            return account(store, uid).optInt("score");
        }
    }

    /********************************
     * Helpers
     ********************************/

    static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** The user's account row, made on first use: no balance, no score, no pay password. */
    static JSONObject account(Store store, String uid) {
        JSONObject account = store.find("accounts", "userId", uid);
        if (account == null) {
            account = new JSONObject();
            put(account, "userId", uid);
            put(account, "money", 0.0);
            put(account, "score", 0);
            put(account, "payPassword", "");
            put(account, "available", "true");
            store.table("accounts").put(account);
        }
        return account;
    }

    static void cashDetail(Store store, String uid, double money, int type, String typeName, String bonusName) {
        JSONObject d = new JSONObject();
        put(d, "userId", uid);
        put(d, "id", store.newId("cash"));
        put(d, "money", round(money));
        put(d, "type", type);
        put(d, "typeName", typeName);
        put(d, "createTime", now());
        put(d, "status", 1);
        put(d, "bonusName", bonusName);
        store.table("cashDetails").put(d);
    }

    static void addScore(Store store, String uid, int point, int type, String typeName) {
        JSONObject account = account(store, uid);
        put(account, "score", account.optInt("score") + point);
        JSONObject d = new JSONObject();
        put(d, "userId", uid);
        put(d, "id", store.newId("score"));
        put(d, "type", type);
        put(d, "typeName", typeName);
        put(d, "ruleName", typeName);
        put(d, "point", point);
        put(d, "desc", typeName);
        put(d, "createTime", now());
        store.table("scoreDetails").put(d);
    }

    static int ratio(Store store) {
        return store.object("scorePropertion").optInt("value", 10);
    }

    /** The user's rows of a table, newest (last added) first. */
    static List<JSONObject> newestFirst(Store store, String table, String key, String uid) {
        List<JSONObject> rows = store.findAll(table, key, uid);
        List<JSONObject> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            out.add(rows.get(i));
        }
        return out;
    }

    static JSONArray page(List<JSONObject> rows, int start, int limit) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < rows.size() && out.length() < limit; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    static int intVar(Req req, String name, int dflt) {
        try {
            return Integer.parseInt(req.var(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String fullName(Store store, String uid) {
        JSONObject user = store.user(uid);
        return user == null ? "" : user.optString("fullName");
    }

    static boolean remove(JSONArray rows, JSONObject row) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.opt(i) == row) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    static JSONObject status(String status) {
        return put(new JSONObject(), "status", status);
    }

    /********************************
     * Account
     ********************************/

    /** {"isAvailable":"true"|"false"}: a frozen account ("available" false) can't pay or top up. */
    private Reply isAvailable(Req req) {
        return Reply.json(put(new JSONObject(), "isAvailable", account(req.store, req.uid).optString("available", "true")));
    }

    private Reply userMoney(Req req) {
        return Reply.json(put(new JSONObject(), "money", account(req.store, req.uid).optDouble("money")));
    }

    /** {"data":[AccountDetail...]}, newest first, from start, limit rows. */
    private Reply cashDetail(Req req) {
        List<JSONObject> rows = newestFirst(req.store, "cashDetails", "userId", req.uid);
        return Reply.data(page(rows, intVar(req, "start", 0), intVar(req, "limit", 10)));
    }

    private Reply payPassword(Req req) {
        boolean exists = !account(req.store, req.uid).optString("payPassword").isEmpty();
        return Reply.json(put(new JSONObject(), "payPassExists", exists ? "true" : "false"));
    }

    /** {"newPayPass","verifyCode"}: six digits and the code last sent to the user's phone, else {"status":"failure"}. */
    private Reply setPaycode(Req req) {
        String pass = req.json().optString("newPayPass");
        JSONObject user = req.store.user(req.uid);
        String sent = user == null ? null : req.store.smsCode(user.optString("phoneNumber"));
        if (!pass.matches("\\d{6}") || sent == null || !sent.equals(req.json().optString("verifyCode"))) {
            return Reply.json(status("failure"));
        }
        put(account(req.store, req.uid), "payPassword", pass);
        return Reply.json(status("success"));
    }

    /** Sends an SMS code to the phone: {"data":{"code","userId"}} (kept in the store and logged). */
    private Reply verifyCode(Req req) {
        JSONObject o = new JSONObject();
        put(o, "code", req.store.sendSmsCode(req.var("phone")));
        put(o, "userId", req.uid);
        return Reply.data(o);
    }

    /** {"data":[BankCard...]}; no card is 204 with an empty body ("您还没有添加银行卡"). */
    private Reply bankCards(Req req) {
        List<JSONObject> cards = req.store.findAll("bankCards", "userId", req.uid);
        if (cards.isEmpty()) {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : cards) {
            out.put(card);
        }
        return Reply.data(out);
    }

    /**
     * {"bankCardNo","userRealName","payPass","bankCardType","subBranch"} -> {"status":"success"};
     * a card number the user has is 500 api.account.card.careIsExists; an unknown bank "failure".
     */
    private Reply createBankCard(Req req) {
        JSONObject body = req.json();
        String cardNo = body.optString("bankCardNo");
        for (JSONObject card : req.store.findAll("bankCards", "userId", req.uid)) {
            if (card.optString("cardNo").equals(cardNo)) {
                return Reply.error(500, "api.account.card.careIsExists", "银行卡已存在");
            }
        }
        JSONObject bank = req.store.find("sysBanks", "id", body.optString("bankCardType"));
        if (bank == null || cardNo.isEmpty() || body.optString("userRealName").isEmpty()) {
            return Reply.json(status("failure"));
        }
        JSONObject card = new JSONObject();
        put(card, "userId", req.uid);
        put(card, "id", req.store.newId("card"));
        put(card, "bankId", bank.optString("id"));
        put(card, "cardNo", cardNo);
        put(card, "bankName", bank.optString("name"));
        put(card, "bankImg", bank.optString("img"));
        put(card, "userRealName", body.optString("userRealName"));
        put(card, "subBranch", body.optString("subBranch"));
        req.store.table("bankCards").put(card);
        return Reply.json(status("success"));
    }

    private Reply deleteBankCard(Req req) {
        for (JSONObject card : req.store.findAll("bankCards", "userId", req.uid)) {
            if (card.optString("cardNo").equals(req.var("cardNo"))) {
                remove(req.store.table("bankCards"), card);
                return Reply.json(status("success"));
            }
        }
        return Reply.json(status("failure"));
    }

    /** The withdrawal rule (seed "withdrawalsRule") and how many the user made in its cycle. */
    private Reply withdrawalsInfo(Req req) {
        JSONObject rule = req.store.object("withdrawalsRule");
        JSONObject o = new JSONObject();
        put(o, "minMoney", rule.optInt("minMoney"));
        put(o, "cycle", rule.optInt("cycle"));
        put(o, "maxWithdrawalsCount", rule.optInt("maxWithdrawalsCount"));
        put(o, "withdrawalsCount", withdrawalsInCycle(req.store, req.uid, rule.optInt("cycle")));
        return Reply.json(o);
    }

    private static int withdrawalsInCycle(Store store, String uid, int cycle) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -cycle);
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
        int n = 0;
        for (JSONObject w : store.findAll("withdrawals", "userId", uid)) {
            if (w.optString("createTime").compareTo(since) > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * {"userBankCardNo","money","payCode"}: checks the pay password, the minimum, the count in the
     * cycle and the balance (errors 400 with keys api.account.paycode.nomatch,
     * api.account.withdrawals.min, api.account.withdrawals.maxOparation,
     * api.account.money.noenough), then lowers the balance and lists a cash detail "提现".
     */
    private Reply applyForWithdrawals(Req req) {
        JSONObject body = req.json();
        JSONObject account = account(req.store, req.uid);
        JSONObject rule = req.store.object("withdrawalsRule");
        double money = body.optDouble("money", 0);
        String pass = account.optString("payPassword");
        if (pass.isEmpty() || !pass.equals(body.optString("payCode"))) {
            return Reply.error(400, "api.account.paycode.nomatch", "提现密码错误");
        }
        if (money <= 0 || money < rule.optInt("minMoney")) {
            return Reply.error(400, "api.account.withdrawals.min", "提现金额过低");
        }
        if (withdrawalsInCycle(req.store, req.uid, rule.optInt("cycle")) >= rule.optInt("maxWithdrawalsCount")) {
            return Reply.error(400, "api.account.withdrawals.maxOparation", "提现次数已满");
        }
        if (account.optDouble("money") < money) {
            return Reply.error(400, "api.account.money.noenough", "余额不足");
        }
        JSONObject card = null;
        for (JSONObject c : req.store.findAll("bankCards", "userId", req.uid)) {
            if (c.optString("cardNo").equals(body.optString("userBankCardNo"))) {
                card = c;
            }
        }
        if (card == null) {
            return Reply.error(400, "api.account.card.notExists", "银行卡不存在");
        }
        put(account, "money", round(account.optDouble("money") - money));
        JSONObject w = new JSONObject();
        put(w, "userId", req.uid);
        put(w, "id", req.store.newId("withdraw"));
        put(w, "money", round(money));
        put(w, "userBankCardNo", card.optString("cardNo"));
        put(w, "bankName", card.optString("bankName"));
        put(w, "createTime", now());
        req.store.table("withdrawals").put(w);
        cashDetail(req.store, req.uid, -money, 0, "提现", "");
        return Reply.json(status("success"));
    }

    /********************************
     * Payments
     ********************************/

    /**
     * Starts a payment: {"payType":"account"|"alipay"|"weixin","money" (fen for weixin),
     * "password" (account),"opt","name","desc", and the fields of the opt}.
     * <ul>
     * <li>account: a frozen account is 403 api.account.disabled; a wrong pay password 400
     * apis.account.password.error; too little balance {"code":"110002","errorMsg":"余额不足"};
     * else the balance is lowered, the opt takes effect and {"hkey": the trade number} answers.</li>
     * <li>alipay: {"value": the order string for the cashier, with out_trade_no and notify_url};
     * weixin: {"value": the prepared order as JSON,"apiKey"}. The order waits unpaid until the
     * payment server's notice (api/v2/payNotify) says it was paid; then the opt takes effect.</li>
     * </ul>
     */
    private Reply preReward(Req req) {
        JSONObject body = req.json();
        String payType = body.optString("payType");
        JSONObject account = account(req.store, req.uid);
        if (!"true".equals(account.optString("available", "true"))) {
            return Reply.error(403, "api.account.disabled", "账户已冻结");
        }
        double money = body.optDouble("money", 0);
        if (payType.equals("weixin")) {
            money = money / 100.0;
        }
        money = round(money);
        if (money <= 0) {
            return Reply.error(400, "api.pay.money.error", "金额错误");
        }
        String tradeNo = req.store.newId("trade");
        JSONObject order = newOrder(req, tradeNo, payType, body.optString("opt"), money, body);
        JSONObject o = payReply();
        if (payType.equals("account")) {
            String pass = account.optString("payPassword");
            if (pass.isEmpty() || !pass.equals(body.optString("password"))) {
                return Reply.error(400, "apis.account.password.error", "支付密码错误");
            }
            if (account.optDouble("money") < money) {
                put(o, "code", "110002");
                put(o, "errorMsg", "余额不足");
                return Reply.json(o);
            }
            put(account, "money", round(account.optDouble("money") - money));
            cashDetail(req.store, req.uid, -money, 0, payName(body), "");
            put(order, "status", "paid");
            req.store.table("payOrders").put(order);
            effect(req.store, order);
            put(o, "hkey", tradeNo);
            return Reply.json(o);
        }
        String notifyUrl = "http://" + req.store.host() + "/api/v2/payNotify";
        put(order, "status", "unpaid");
        req.store.table("payOrders").put(order);
        if (payType.equals("alipay")) {
            put(o, "value", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + tradeNo
                    + "&total_amount=" + money + "&subject=" + enc(body.optString("name"))
                    + "&body=" + enc(body.optString("desc")) + "&notify_url=" + enc(notifyUrl));
        } else if (payType.equals("weixin")) {
            put(o, "value", weixinPrepay(tradeNo, money, notifyUrl).toString());
            put(o, "apiKey", "standin");
        } else {
            return Reply.error(400, "api.pay.type.error", "支付方式错误");
        }
        return Reply.json(o);
    }

    /** A new payment order of the user (its status is put by the caller). */
    static JSONObject newOrder(Req req, String tradeNo, String payType, String opt, double money, JSONObject body) {
        JSONObject order = new JSONObject();
        put(order, "tradeNo", tradeNo);
        put(order, "userId", req.uid);
        put(order, "payType", payType);
        put(order, "opt", opt);
        put(order, "money", money);
        put(order, "path", req.path);
        put(order, "body", body);
        put(order, "createTime", now());
        return order;
    }

    /** The answer of a payment start, every field empty. */
    static JSONObject payReply() {
        JSONObject o = new JSONObject();
        put(o, "hkey", "");
        put(o, "value", "");
        put(o, "code", "");
        put(o, "errorMsg", "");
        return o;
    }

    /** The prepared WeChat Pay order of a trade. */
    static JSONObject weixinPrepay(String tradeNo, double money, String notifyUrl) {
        JSONObject prepay = new JSONObject();
        put(prepay, "appid", "standin");
        put(prepay, "partnerid", "standin");
        put(prepay, "prepayid", "wx" + tradeNo);
        put(prepay, "out_trade_no", tradeNo);
        put(prepay, "total_fee", (int) Math.round(money * 100));
        put(prepay, "noncestr", tradeNo);
        put(prepay, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        put(prepay, "package", "Sign=WXPay");
        put(prepay, "notify_url", notifyUrl);
        return prepay;
    }

    private static String payName(JSONObject body) {
        String name = body.optString("name");
        return name.isEmpty() ? "支付" : name;
    }

    /**
     * The payment server's notice {"out_trade_no","trade_status":"TRADE_SUCCESS"}: the unpaid
     * order becomes paid and takes effect ("rechangeCash" raises the balance).
     */
    private Reply payNotify(Req req) {
        JSONObject body = req.json();
        JSONObject order = req.store.find("payOrders", "tradeNo", body.optString("out_trade_no"));
        if (order == null) {
            return Reply.error(404, "api.pay.order.notfound", "订单不存在");
        }
        if ("TRADE_SUCCESS".equals(body.optString("trade_status")) && "unpaid".equals(order.optString("status"))) {
            put(order, "status", "paid");
            put(order, "paidTime", now());
            effect(req.store, order);
        }
        return Reply.text(200, "text/plain; charset=utf-8", "success");
    }

    /**
     * What a paid order does, by opt: "rechangeCash" tops up the balance, "rechangePoint" buys
     * score (money x scorePropertion), "activity" takes part in a treasure draw (eventCode,
     * days = shares). Other opts (services of other parts) stay in payOrders, paid.
     */
    static void effect(Store store, JSONObject order) {
        String uid = order.optString("userId");
        JSONObject body = order.optJSONObject("body");
        double money = order.optDouble("money");
        switch (order.optString("opt")) {
            case "rechangeCash":
                if (!order.optString("payType").equals("account")) {
                    JSONObject account = account(store, uid);
                    put(account, "money", round(account.optDouble("money") + money));
                    cashDetail(store, uid, money, 0, "充值", "");
                }
                break;
            case "rechangePoint":
                addScore(store, uid, (int) Math.round(money * ratio(store)), SCORE_BUY, "购买" + "e币");
                break;
            case "activity": {
                JSONObject activity = store.find("indianaActivities", "id", body.optString("eventCode"));
                int shares = Math.max(1, body.optInt("days", 1));
                if (activity != null) {
                    put(activity, "sold", activity.optInt("sold") + shares);
                }
                JSONObject record = new JSONObject();
                put(record, "userId", uid);
                put(record, "id", store.newId("indiana"));
                put(record, "activityId", body.optString("eventCode"));
                put(record, "name", body.optString("name"));
                put(record, "shares", shares);
                put(record, "money", money);
                put(record, "createTime", now());
                store.table("indianaRecords").put(record);
                break;
            }
            default:
                break;
        }
    }

    /********************************
     * Scores
     ********************************/

    private Reply userScore(Req req) {
        return Reply.json(put(new JSONObject(), "score", account(req.store, req.uid).optInt("score")));
    }

    /** {"data":[Score...]}, newest first. */
    private Reply scoreDetail(Req req) {
        List<JSONObject> rows = newestFirst(req.store, "scoreDetails", "userId", req.uid);
        return Reply.data(page(rows, intVar(req, "start", 0), intVar(req, "limit", 10)));
    }

    private static boolean scoredToday(Store store, String uid, int type) {
        String today = today();
        for (JSONObject d : store.findAll("scoreDetails", "userId", uid)) {
            if (d.optInt("type", -1) == type && d.optString("createTime").startsWith(today)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Today's tasks: {"todayAllPoint","allPoint","scoreRuleDict":[{"ruleName","score","type",
     * "exist"}]}, exist when today's score details hold the task's detail type (seed "tasks").
     */
    private Reply scoreRulesByUserId(Req req) {
        int todayPoint = 0;
        String today = today();
        for (JSONObject d : req.store.findAll("scoreDetails", "userId", req.uid)) {
            if (d.optString("createTime").startsWith(today) && d.optInt("point") > 0) {
                todayPoint += d.optInt("point");
            }
        }
        JSONArray tasks = req.store.table("tasks");
        JSONArray out = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.optJSONObject(i);
            JSONObject o = new JSONObject();
            put(o, "ruleName", t.optString("ruleName"));
            put(o, "score", t.optInt("score"));
            put(o, "type", t.optInt("type"));
            put(o, "exist", scoredToday(req.store, req.uid, t.optInt("detailType")));
            out.put(o);
        }
        JSONObject o = new JSONObject();
        put(o, "todayAllPoint", String.valueOf(todayPoint));
        put(o, "allPoint", String.valueOf(account(req.store, req.uid).optInt("score")));
        put(o, "scoreRuleDict", out);
        return Reply.json(o);
    }

    /**
     * Buys score from the balance: {"payType","money","payCode"}; wrong password 500
     * api.account.paycode.nomatch, too little balance 500 api.account.money.noenough.
     */
    private Reply byScore(Req req) {
        JSONObject body = req.json();
        JSONObject account = account(req.store, req.uid);
        double money = round(body.optDouble("money", 0));
        String pass = account.optString("payPassword");
        if (pass.isEmpty() || !pass.equals(body.optString("payCode"))) {
            return Reply.error(500, "api.account.paycode.nomatch", "支付密码错误");
        }
        if (money <= 0 || account.optDouble("money") < money) {
            return Reply.error(500, "api.account.money.noenough", "余额不足");
        }
        put(account, "money", round(account.optDouble("money") - money));
        cashDetail(req.store, req.uid, -money, 0, "购买e币", "");
        addScore(req.store, req.uid, (int) Math.round(money * ratio(req.store)), SCORE_BUY, "购买e币");
        return Reply.json(status("success"));
    }

    /**
     * A gift back into score: {"productId": the user gift's id,"count"}; the gift's price x count
     * is added (detail 20003), the gift's count lowered, all of it makes it "已兑换" (status 1).
     */
    private Reply exchangeToScore(Req req) {
        JSONObject body = req.json();
        JSONObject gift = req.store.find("userGifts", "id", body.optString("productId"));
        int count = body.optInt("count", 0);
        if (gift == null || !req.uid.equals(gift.optString("userId")) || gift.optInt("status") != 0
                || "N".equals(gift.optString("isSell")) || count <= 0 || count > gift.optInt("count")) {
            return Reply.json(status("failure"));
        }
        addScore(req.store, req.uid, gift.optInt("productPrice") * count, SCORE_GIFT_TO_SCORE, "兑换" + gift.optString("productName"));
        if (count == gift.optInt("count")) {
            put(gift, "status", 1);
        } else {
            put(gift, "count", gift.optInt("count") - count);
        }
        return Reply.json(status("success"));
    }

    /** Consecutive sign-in days ending yesterday (or today when signed today). */
    private static int continueDays(Store store, String uid) {
        List<String> days = new ArrayList<>();
        for (JSONObject s : store.findAll("signIns", "userId", uid)) {
            days.add(s.optString("date"));
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        if (!days.contains(f.format(c.getTime()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (days.contains(f.format(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private static JSONObject signInRule(Store store) {
        JSONObject rule = store.find("scoreRules", "type", "0");
        return rule == null ? new JSONObject() : rule;
    }

    /** {"data":{SignIn}}: today's date, operFlag "1" when signed today, the days and scores. */
    private Reply signInInfo(Req req) {
        Calendar c = Calendar.getInstance();
        List<JSONObject> signs = req.store.findAll("signIns", "userId", req.uid);
        boolean signed = req.store.findAll("signIns", "userId", req.uid).stream()
                .anyMatch(s -> s.optString("date").equals(today()));
        int continued = continueDays(req.store, req.uid);
        JSONObject o = new JSONObject();
        put(o, "sday", String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        put(o, "smonth", String.valueOf(c.get(Calendar.MONTH) + 1));
        put(o, "syear", String.valueOf(c.get(Calendar.YEAR)));
        put(o, "sweekday", new String[]{"日", "一", "二", "三", "四", "五", "六"}[c.get(Calendar.DAY_OF_WEEK) - 1]);
        // the month's rule (SignInActivity): 当月累计签到满 totaldays 天，额外获得 totalscore 积分
        put(o, "totaldays", signInRule(req.store).optString("totalDays"));
        put(o, "totalscore", signInRule(req.store).optString("totalScore"));
        put(o, "operFlag", signed ? "1" : "0");
        put(o, "basicscore", String.valueOf(signInRule(req.store).optInt("score")));
        // the reward table (SignInActivity): 连续 continuedays[i] 天得 continuescore[i] 积分
        put(o, "continuedays", signInRule(req.store).optString("continueDays"));
        put(o, "continuescore", signInRule(req.store).optString("continueScore"));
        put(o, "continuecount", String.valueOf(continued));
        put(o, "totalcount", String.valueOf(monthSigns(signs)));
        return Reply.data(o);
    }

    /** The sign-ins of this month. */
    private static int monthSigns(List<JSONObject> signs) {
        String month = today().substring(0, 7);
        int n = 0;
        for (JSONObject s : signs) {
            if (s.optString("date").startsWith(month)) {
                n++;
            }
        }
        return n;
    }

    /** The extra score of the n-th consecutive day (rule 0's continueScore, "a,b,c,d,e"). */
    private static int continueScore(Store store, int days) {
        String[] scores = signInRule(store).optString("continueScore").split(",");
        if (days <= 0 || scores.length == 0 || scores[0].isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(scores[Math.min(days, scores.length) - 1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Signs in for today: the basic score (detail type 0 "每日领取"); twice a day is 400. */
    private Reply signIn(Req req) {
        for (JSONObject s : req.store.findAll("signIns", "userId", req.uid)) {
            if (s.optString("date").equals(today())) {
                return Reply.error(400, "api.point.signed", "今日已领取");
            }
        }
        int basic = signInRule(req.store).optInt("score");
        JSONObject s = new JSONObject();
        put(s, "userId", req.uid);
        put(s, "date", today());
        put(s, "score", basic);
        req.store.table("signIns").put(s);
        addScore(req.store, req.uid, basic, SCORE_SIGNIN, "每日领取");
        return Reply.json(status("success"));
    }

    /********************************
     * Score mall
     ********************************/

    /** A product as Goods: the store row without stock bookkeeping fields it doesn't have. */
    private static JSONObject goods(JSONObject p) {
        JSONObject g = new JSONObject();
        for (Iterator<String> it = p.keys(); it.hasNext(); ) {
            String key = it.next();
            put(g, key, p.opt(key));
        }
        return g;
    }

    /**
     * {"searchParams":{"type"},"orderParams":{"orderField","orderType"},"start","limit"} ->
     * {"data":[Goods...]}: the products on sale (status 1) of the type (0 gifts, 1 medals,
     * 2 physical goods).
     */
    private Reply products(Req req) {
        JSONObject body = req.json();
        JSONObject search = body.optJSONObject("searchParams");
        String type = search == null ? "" : search.optString("type");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = req.store.table("products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            if (p.optInt("status") == 1 && (type.isEmpty() || type.equals(p.optString("type")))) {
                rows.add(goods(p));
            }
        }
        JSONObject order = body.optJSONObject("orderParams");
        if (order != null && "createTime".equals(order.optString("orderField"))) {
            rows.sort((a, b) -> a.optString("createTime").compareTo(b.optString("createTime")));
            if ("desc".equals(order.optString("orderType"))) {
                java.util.Collections.reverse(rows);
            }
        }
        return Reply.data(page(rows, body.optInt("start", 0), body.optInt("limit", 1000)));
    }

    /**
     * Exchanges score for a product: {"productId","count"} (and for physical goods
     * "userAccessName","userAccessPhone","userAddr","buyers_note"). A product off sale is 500
     * api.product.novalue, too little stock 500 api.product.noEnoughProduct, too little score
     * {"status":"failure","id":""}. Else the score is lowered (detail 20002), the stock too, and
     * {"status":"success","id"} answers: a physical order's p_id, else the new user gift's id
     * (in "我兑换的"); a medal also brings its cash red packet (bonusPrice).
     */
    private Reply exchange(Req req) {
        JSONObject body = req.json();
        JSONObject product = req.store.find("products", "id", body.optString("productId"));
        int count = body.optInt("count", 0);
        if (product == null || product.optInt("status") != 1) {
            return Reply.error(500, "api.product.novalue", "商品已下线");
        }
        if (count <= 0 || count > product.optInt("remainCount")) {
            return Reply.error(500, "api.product.noEnoughProduct", "库存不足");
        }
        JSONObject account = account(req.store, req.uid);
        int cost = product.optInt("price") * count;
        JSONObject o = new JSONObject();
        put(o, "id", "");
        if (account.optInt("score") < cost) {
            put(o, "status", "failure");
            return Reply.json(o);
        }
        addScore(req.store, req.uid, -cost, SCORE_EXCHANGE, "兑换" + product.optString("name"));
        put(product, "remainCount", product.optInt("remainCount") - count);
        put(product, "sellCount", product.optInt("sellCount") + count);
        String id;
        if (product.optInt("type") == 2) {
            id = req.store.newId("order");
            JSONObject order = new JSONObject();
            put(order, "p_id", id);
            put(order, "s_order_no", String.valueOf(System.currentTimeMillis()) + req.store.table("physicalOrders").length());
            put(order, "s_product_name", product.optString("name"));
            put(order, "s_product_pic", product.optString("imgs").split(";")[0]);
            put(order, "s_count", count);
            put(order, "s_price", product.optInt("price"));
            put(order, "s_status", 1);
            put(order, "s_user_addr", body.optString("userAddr"));
            put(order, "s_user_access_name", body.optString("userAccessName"));
            put(order, "s_user_access_phone", body.optString("userAccessPhone"));
            put(order, "s_express_no", "");
            put(order, "s_buyers_note", body.optString("buyers_note"));
            put(order, "s_businessmen_note", "");
            put(order, "s_desc", "");
            put(order, "f_product_id", product.optString("id"));
            put(order, "f_user_id", req.uid);
            put(order, "s_create_time", now());
            req.store.table("physicalOrders").put(order);
        } else {
            JSONObject gift = newGift(req.store, req.uid, product, count, GIFT_EXCHANGED);
            id = gift.optString("id");
            if (product.optInt("type") == 1 && product.optDouble("bonusPrice", 0) > 0) {
                newBonus(req.store, req.uid, product);
            }
        }
        put(o, "status", "success");
        put(o, "id", id);
        return Reply.json(o);
    }

    static JSONObject newGift(Store store, String uid, JSONObject product, int count, String type) {
        JSONObject g = new JSONObject();
        put(g, "userId", uid);
        put(g, "id", store.newId("gift"));
        put(g, "type", Integer.parseInt(type));
        put(g, "productId", product.optString("productId", product.optString("id")));
        put(g, "productName", product.optString("productName", product.optString("name")));
        put(g, "productPrice", product.optInt("productPrice", product.optInt("price")));
        put(g, "productImgs", product.optString("productImgs", product.optString("imgs")));
        put(g, "count", count);
        put(g, "status", 0);
        put(g, "isGive", product.optString("isGive", "N"));
        put(g, "isSell", product.optString("isSell", "Y"));
        put(g, "accessUserName", "");
        put(g, "sendUserName", "");
        put(g, "createTime", now());
        store.table("userGifts").put(g);
        return g;
    }

    /** A medal's cash red packet: unopened (status "0"), valid for 30 days. */
    static void newBonus(Store store, String uid, JSONObject product) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 30);
        JSONObject b = new JSONObject();
        put(b, "userId", uid);
        put(b, "id", store.newId("bonus"));
        put(b, "type", "300001");
        put(b, "name", "e学现金红包");
        put(b, "title", "e学现金红包");
        put(b, "desc", "兑换" + product.optString("name") + "获得的现金红包");
        put(b, "desc1", "");
        put(b, "price", String.valueOf(product.optDouble("bonusPrice")));
        put(b, "status", "0");
        put(b, "accessTime", now());
        put(b, "validTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
        put(b, "useTime", "");
        put(b, "productId", product.optString("id"));
        put(b, "bonusName", product.optString("name"));
        put(b, "msg", "");
        put(b, "url", "");
        store.table("bonuses").put(b);
    }

    /**
     * Gives an owned gift to a friend: {"accessUser","userGiftId","count","extra"}. The giver's
     * gift loses count (all of it: status 2 "已赠送"), the friend gets it in "我收到的" and the
     * giver lists it in "我赠予的". Not the giver's, not givable or too many: "failure".
     */
    private Reply sendGift(Req req) {
        JSONObject body = req.json();
        JSONObject gift = req.store.find("userGifts", "id", body.optString("userGiftId"));
        JSONObject friend = req.store.user(body.optString("accessUser"));
        int count = body.optInt("count", 0);
        if (gift == null || friend == null || !req.uid.equals(gift.optString("userId"))
                || !GIFT_EXCHANGED.equals(gift.optString("type")) || gift.optInt("status") != 0
                || !"Y".equals(gift.optString("isGive")) || count <= 0 || count > gift.optInt("count")) {
            return Reply.json(status("failure"));
        }
        if (count == gift.optInt("count")) {
            put(gift, "status", 2);
        } else {
            put(gift, "count", gift.optInt("count") - count);
        }
        JSONObject received = newGift(req.store, friend.optString("userId"), gift, count, GIFT_RECEIVED);
        put(received, "isGive", "N");
        put(received, "sendUserName", fullName(req.store, req.uid));
        put(received, "extra", body.optString("extra"));
        JSONObject given = newGift(req.store, req.uid, gift, count, GIFT_GIVEN);
        put(given, "accessUserName", friend.optString("fullName"));
        put(given, "extra", body.optString("extra"));
        HandlerHelpers.msgCentre(req.store, friend.optString("userId"), req.uid, "7", body.optString("extra"), "giftName", gift.optString("productName"));
        return Reply.json(status("success"));
    }

    /** {"data":[Gift...]} of the list type (30001, 30002, 30003), newest first; none is 204. */
    private Reply userGifts(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : newestFirst(req.store, "userGifts", "userId", req.uid)) {
            if (req.var("type").equals(g.optString("type"))) {
                rows.add(g);
            }
        }
        JSONArray out = page(rows, intVar(req, "start", 0), intVar(req, "limit", 10));
        if (out.length() == 0) {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }
        return Reply.data(out);
    }

    /** {"start","limit"} -> {"orders":[ProductOrder...]}, newest first. */
    private Reply userOrders(Req req) {
        JSONObject body = req.json();
        List<JSONObject> rows = newestFirst(req.store, "physicalOrders", "f_user_id", req.uid);
        int start = Integer.parseInt(body.optString("start", "0"));
        int limit = Integer.parseInt(body.optString("limit", "10"));
        return Reply.json(put(new JSONObject(), "orders", page(rows, start, limit)));
    }

    /** The ProductOrder itself (not under "data"). */
    private Reply findOrder(Req req) {
        JSONObject order = req.store.find("physicalOrders", "p_id", req.var("id"));
        if (order == null || !req.uid.equals(order.optString("f_user_id"))) {
            return Reply.error(404, "api.order.notfound", "订单不存在");
        }
        return Reply.json(order);
    }

    /** The product's detail page (Goods.detailUrl + "?" + id). */
    private Reply productPage(Req req) {
        String id = req.exchange.getRequestURI().getRawQuery();
        JSONObject p = id == null ? null : req.store.find("products", "id", id);
        String name = p == null ? "商品详情" : p.optString("name");
        String desc = p == null ? "" : p.optString("htmlPart");
        return html(name, "<h3>" + esc(name) + "</h3><p>" + esc(desc) + "</p>");
    }

    /********************************
     * Red packets
     ********************************/

    /** {"data":[RedPackage...]} of the type, rows start..end, newest first; none is 204. */
    private Reply userBonus(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : newestFirst(req.store, "bonuses", "userId", req.uid)) {
            if (req.var("type").equals(b.optString("type"))) {
                rows.add(b);
            }
        }
        int start = intVar(req, "start", 0);
        int end = intVar(req, "end", start + 9);
        JSONArray out = page(rows, start, end - start + 1);
        if (out.length() == 0) {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }
        return Reply.data(out);
    }

    /**
     * Opens an unopened red packet: its price goes to the balance (cash detail 40006) and it is
     * "1" (opened). A frozen account is 403 api.account.disabled; an expired, opened or other's
     * packet 400.
     */
    private Reply openBonus(Req req) {
        JSONObject b = req.store.find("bonuses", "id", req.var("id"));
        JSONObject account = account(req.store, req.uid);
        if (!"true".equals(account.optString("available", "true"))) {
            return Reply.error(403, "api.account.disabled", "账户已冻结");
        }
        if (b == null || !req.uid.equals(b.optString("userId")) || !"0".equals(b.optString("status"))
                || now().compareTo(b.optString("validTime")) > 0) {
            return Reply.error(400, "api.bonus.cannotopen", "红包不能领取");
        }
        double price = Double.parseDouble(b.optString("price", "0"));
        put(b, "status", "1");
        put(b, "useTime", now());
        put(account, "money", round(account.optDouble("money") + price));
        cashDetail(req.store, req.uid, price, 40006, "", b.optString("bonusName"));
        return Reply.json(status("success"));
    }

    /** A queued red packet's progress {"process","total"}; none queued is 204. */
    private Reply eventProcess(Req req) {
        JSONObject b = req.store.find("bonuses", "id", req.var("id"));
        if (b == null || !"2".equals(b.optString("status"))) {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }
        JSONObject o = new JSONObject();
        put(o, "process", b.optString("process", "0"));
        put(o, "total", b.optString("total", "0"));
        return Reply.json(o);
    }

    /********************************
     * Collections: rows of table "collections" in the Save form, with userId and collectId
     ********************************/

    /** {"start","limit"} -> {"data":[Save...]}, newest first. */
    private Reply collections(Req req) {
        JSONObject body = req.json();
        List<JSONObject> rows = newestFirst(req.store, "collections", "userId", req.uid);
        return Reply.data(page(rows, body.optInt("start", 0), body.optInt("limit", 10)));
    }

    /** Removes the user's collection with this collectId. */
    private Reply deleteCollection(Req req) {
        for (JSONObject c : req.store.findAll("collections", "userId", req.uid)) {
            if (c.optString("collectId").equals(req.var("id"))) {
                remove(req.store.table("collections"), c);
                JSONObject o = new JSONObject();
                put(o, "code", "000000");
                put(o, "errorMsg", "");
                return Reply.json(o);
            }
        }
        return Reply.error(404, "api.collect.notfound", "收藏不存在");
    }

    /********************************
     * One-yuan treasure draw
     ********************************/

    /** {"id"} of the draw, the path the shares wanted -> [{"code":"000000","status"}]: "0" enough left, "1" too few, "2" no such draw. */
    private Reply remainNumber(Req req) {
        JSONObject activity = req.store.find("indianaActivities", "id", req.json().optString("id"));
        int wanted = intVar(req, "num", 0);
        String status;
        if (activity == null || wanted <= 0) {
            status = "2";
        } else if (activity.optInt("total") - activity.optInt("sold") < wanted) {
            status = "1";
        } else {
            status = "0";
        }
        JSONObject o = new JSONObject();
        put(o, "code", "000000");
        put(o, "status", status);
        return Reply.json(new JSONArray().put(o));
    }

    /**
     * The draw's pages, which the app shows in its web view: the draws (game_index, dollar1_index),
     * with a button that hands one to the app (myInterfaceName.receiveGoodsInformation), and the
     * user's records (my_records, my_goodsRecord), for the user the app's returnDic() names.
     */
    private Reply indianaPage(Req req) {
        String page = req.var("**");
        if (page.endsWith("game_index.html") || page.endsWith("dollar1_index.html")) {
            StringBuilder sb = new StringBuilder();
            JSONArray all = req.store.table("indianaActivities");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.optJSONObject(i);
                JSONObject goods = new JSONObject();
                put(goods, "id", a.optString("id"));
                put(goods, "img", a.optString("img"));
                put(goods, "money", a.optString("money"));
                put(goods, "name", a.optString("name"));
                put(goods, "num", "1");
                put(goods, "productId", a.optString("productId"));
                put(goods, "qihao", a.optString("qihao"));
                sb.append("<div class='goods'><p>").append(esc(a.optString("name"))).append("</p><p>第")
                        .append(esc(a.optString("qihao"))).append("期 ").append(a.optInt("sold")).append("/")
                        .append(a.optInt("total")).append("</p><button onclick='myInterfaceName.receiveGoodsInformation(")
                        .append(esc(JSONObject.quote(goods.toString()))).append(")'>")
                        .append(esc(a.optString("money"))).append("元夺宝</button></div>");
            }
            return html("BB夺宝", sb.toString());
        }
        if (page.contains("my_records.html") || page.contains("my_goodsRecord")) {
            StringBuilder sb = new StringBuilder("<div id='records'></div><script>"
                    + "var dic = JSON.parse(myInterfaceName.returnDic());"
                    + "</script>");
            JSONArray all = req.store.table("indianaRecords");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject r = all.optJSONObject(i);
                sb.append("<div class='record' data-user='").append(esc(r.optString("userId"))).append("'>")
                        .append(esc(r.optString("name"))).append(" ").append(r.optInt("shares")).append("份 ")
                        .append(esc(r.optString("createTime"))).append("</div>");
            }
            return html("夺宝记录", sb.toString());
        }
        return Reply.error(404, "standin.nopath", "no page " + page);
    }

    private static Reply html(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
