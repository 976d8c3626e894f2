// Stands in for the app's backend: its in-memory data (users, wallets, packages, records) and the rules of every endpoint.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Supplier;

import static backend.Json.obj;

public class Store {
    /** Withdrawal commission in percent of the requested amount (rounded half up). */
    public static final int COMMISSION_PERCENT = 1;
    /** OTPs are valid this long. */
    public static final long OTP_MILLIS = 10 * 60 * 1000;
    public static final String BASE = "https://api.example/";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public record Reply(int status, Object body) {}
    public record Upload(String fileName, String type, byte[] data) {}
    public record Pkg(long id, String type, String simType, String name, long buy, long sale, String duration, String currency) {}
    public record Cur(int id, String code, String name, String symbol) {}
    public record Rate(int id, String code, String name, BigDecimal buy, BigDecimal sale, long major, String symbol) {}

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    public static class User {
        public String username, passHash, pinHash, email, phone, name, addres, role, agent, docNumber, profile,
                status = "active", mainCurrency, createdAt;
        public long loan;
        public final Map<String, Long> wallets = new LinkedHashMap<>();
        public final Map<String, Upload> docs = new LinkedHashMap<>();
        /** Newest first. */
        public final List<Map<String, Object>> ledger = new ArrayList<>(), transactions = new ArrayList<>(),
                transfers = new ArrayList<>(), withdrawals = new ArrayList<>(), remittances = new ArrayList<>(),
                notifications = new ArrayList<>();

        public long balance(String cur) { return wallets.getOrDefault(cur, 0L); }
    }

    private final SecureRandom rnd = new SecureRandom();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final List<Pkg> packages = new ArrayList<>();
    public final List<Cur> currencies = List.of(new Cur(1, "IRR", "تومان", "ت"), new Cur(2, "AFN", "افغانی", "؋"));
    public final List<Rate> rates = new ArrayList<>();
    public final List<Map<String, Object>> deposits = new ArrayList<>();
    public final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, Reply> idem = new HashMap<>();
    private long seq = 1000;

    public Store() {
        User a = addUser("agent", "agent123", "1234", "agent@example.com", "0791234567", "احمد کریمی", "کابل، شهر نو، ناحیه 4", "agent", null, "A-10001");
        a.wallets.put("AFN", 50_000L);
        a.wallets.put("IRR", 20_000_000L);
        User c = addUser("customer", "customer123", "4321", "customer@example.com", "09121234567", "مریم احمدی", "تهران، خیابان آزادی", "customer", "agent", "C-20001");
        c.wallets.put("IRR", 5_000_000L);
        c.wallets.put("AFN", 2_000L);
        String[][] af = {{"salam", "سلام"}, {"etisalat", "اتصالات"}, {"roshan", "روشن"}, {"awcc", "افغان بی‌سیم"}, {"mtn", "ام‌تی‌ان"}};
        for (String[] o : af) {
            pkg(o[0] + "net", "", "اینترنت 1 گیگ " + o[1], 48, 50, "1 روز", "AFN");
            pkg(o[0] + "net", "", "اینترنت 5 گیگ " + o[1], 190, 200, "7 روز", "AFN");
            pkg(o[0] + "net", "", "اینترنت 20 گیگ " + o[1], 570, 600, "30 روز", "AFN");
            pkg(o[0] + "call", "", "100 دقیقه مکالمه " + o[1], 95, 100, "7 روز", "AFN");
            pkg(o[0] + "call", "", "500 دقیقه مکالمه " + o[1], 380, 400, "30 روز", "AFN");
        }
        for (long v : new long[]{10_000, 20_000, 50_000, 100_000})
            pkg("iran_charge", "", "شارژ " + String.format("%,d", v) + " تومانی", v * 97 / 100, v, "شارژ مستقیم", "IRR");
        String[][] ir = {{"irancell", "ایرانسل"}, {"mci", "همراه اول"}, {"rightel", "رایتل"}, {"shatel", "شاتل موبایل"}};
        String[][] sims = {{"7", "اعتباری"}, {"6", "دائمی"}, {"8", "دیتا"}};
        for (String[] o : ir)
            for (String[] s : sims) {
                pkg(o[0], s[0], "اینترنت 5 گیگ " + o[1] + " (" + s[1] + ")", 115_000, 120_000, "30 روز", "IRR");
                pkg(o[0], s[0], "اینترنت 20 گیگ " + o[1] + " (" + s[1] + ")", 335_000, 350_000, "30 روز", "IRR");
            }
        pkg("game_card", "", "کارت بازی 60 الماس", 85, 90, "بدون انقضا", "AFN");
        pkg("game_card", "", "کارت بازی 325 الماس", 420, 450, "بدون انقضا", "AFN");
        pkg("music", "", "اشتراک موسیقی یک‌ماهه", 140, 150, "30 روز", "AFN");
        pkg("video", "", "اشتراک فیلم یک‌ماهه", 230, 250, "30 روز", "AFN");
        pkg("video", "", "اشتراک فیلم سه‌ماهه", 650, 700, "90 روز", "AFN");
        rates.add(new Rate(1, "USD", "دلار آمریکا", new BigDecimal("70.5"), new BigDecimal("71"), 1, "$"));
        rates.add(new Rate(2, "EUR", "یورو", new BigDecimal("76"), new BigDecimal("77"), 1, "€"));
        rates.add(new Rate(3, "IRR", "تومان", new BigDecimal("70"), new BigDecimal("72"), 100_000, "ت"));
        rates.add(new Rate(4, "PKR", "روپیه پاکستان", new BigDecimal("245"), new BigDecimal("250"), 1_000, "₨"));
    }

    // ---------- inspection helpers for tests ----------
    public synchronized User user(String username) { return username == null ? null : users.get(username.toLowerCase()); }
    public synchronized long balance(String username, String cur) { return user(username).balance(cur); }
    public synchronized String lastOtp(String email) { return email == null ? null : lastOtp.get(email.trim().toLowerCase()); }
    public synchronized Upload upload(String path) { return uploads.get(path); }
    public synchronized String tokenOf(String username) {
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equalsIgnoreCase(username)) return e.getKey();
        return null;
    }

    // ---------- dispatch ----------
    /** Runs one endpoint; the reply body comes back as JSON text. */
    public synchronized Reply call(String name, Map<String, String> p, Map<String, Upload> files) {
        Reply r = dispatch(name, p, files);
        return new Reply(r.status(), Json.write(r.body()));
    }

    private Reply dispatch(String name, Map<String, String> p, Map<String, Upload> files) {
        try {
            switch (name) {
                case "login.php": return login(p);
                case "support.php": return new Reply(200, support());
                case "register_controller.php": return registerController(p);
                case "register_by_email.php": return registerByEmail(p, files);
                case "reset_password.php": return resetPassword(p);
                case "reset_password_verify.php": return resetVerify(p);
                default:
            }
            User u = auth(p);
            return switch (name) {
                case "change_pincode.php" -> changePincode(u, p);
                case "get_profile.php" -> ok("اطلاعات کاربر", profile(u));
                case "get_customers.php" -> customers(u);
                case "register_customer.php" -> registerCustomer(u, p, files);
                case "get_currency.php" -> ok("لیست ارزها", currencies.stream().map(c -> obj("id", c.id(), "code", c.code(), "name", c.name(), "symbol", c.symbol(), "icon", img("currency/" + c.code()))).toList());
                case "get_hawaleh_currency.php" -> ok("لیست ارزهای حواله", rates.stream().map(r -> obj("id", String.valueOf(r.id()), "currency_to", r.code(), "name", r.name(), "buy", r.buy().toPlainString(), "sale", r.sale().toPlainString(), "major_amount", String.valueOf(r.major()), "symbol", r.symbol(), "icon", img("currency/" + r.code()))).toList());
                case "get_asar.php" -> ok("نرخ ارز", rates.stream().map(r -> obj("id", String.valueOf(r.id()), "currency_name", r.name(), "buy", r.buy().toPlainString(), "sale", r.sale().toPlainString(), "amount", String.valueOf(r.major()), "date", now(), "flag_icon", img("currency/" + r.code()))).toList());
                case "customer_inquiry.php" -> inquiry(u, p);
                case "transfer_belance.php" -> transfer(u, p);
                case "get_transfrt_list.php" -> ok("لیست انتقال‌ها", u.transfers);
                case "send_receipt.php" -> sendReceipt(u, p, files);
                case "Withdrawal_inquiry.php" -> ok("استعلام برداشت", withdrawalCalc(u, p));
                case "reg_withdrawal.php" -> once(u, name, p, () -> regWithdrawal(u, p));
                case "get_withdrawal_list.php" -> ok("لیست برداشت‌ها", u.withdrawals);
                case "get_package.php" -> packages(p);
                case "purchase_charge_iran.php" -> once(u, name, p, () -> purchase(u, p));
                case "get_transaction.php" -> transactions(u, p);
                case "get_orders.php" -> ok("گردش حساب", u.ledger);
                case "get_remittance.php" -> ok("لیست حواله‌ها", u.remittances);
                case "reg_hawaleh.php" -> regHawaleh(u, p);
                case "get_products.php" -> products();
                case "get_notification.php" -> ok("اعلان‌ها", u.notifications);
                default -> throw new Fail(404, "آدرس درخواستی یافت نشد");
            };
        } catch (Fail f) {
            return new Reply(f.status, obj("success", false, "message", f.getMessage()));
        }
    }

    // ---------- public endpoints ----------
    private Reply login(Map<String, String> p) {
        String name = req(p, "username"), pass = req(p, "password");
        User u = find(name);
        if (u == null || !u.passHash.equals(hash(pass))) throw new Fail(401, "نام کاربری یا رمز عبور اشتباه است");
        if (!"active".equals(u.status)) throw new Fail(403, "حساب کاربری شما غیرفعال است");
        String access = token(), refresh = token();
        tokens.put(access, u.username.toLowerCase());
        return ok("ورود با موفقیت انجام شد", obj("access_token", access, "refresh_token", refresh));
    }

    private List<Object> support() {
        return List.of(obj("title", "تماس تلفنی با پشتیبانی", "image", img("support/phone"), "link", "tel:+93700000000"),
                obj("title", "پیامک به پشتیبانی", "image", img("support/sms"), "link", "sms:+93700000000"),
                obj("title", "ایمیل پشتیبانی", "image", img("support/mail"), "link", "mailto:support@example.com"));
    }

    private Reply registerController(Map<String, String> p) {
        String email = req(p, "email").toLowerCase(), phone = digits(req(p, "phone"));
        checkNew(email, phone, req(p, "username"), req(p, "doc_number"), true);
        sendOtp("register", email);
        return ok("کد تایید به ایمیل " + email + " ارسال شد", null);
    }

    private Reply registerByEmail(Map<String, String> p, Map<String, Upload> files) {
        String email = req(p, "email").toLowerCase();
        checkOtp("register", email, req(p, "otp"));
        User u = newUser(p, files, "customer", null, true);
        otps.remove("register:" + email);
        notify(u, "خوش آمدید", "حساب کاربری شما ساخته شد");
        return ok("ثبت نام با موفقیت انجام شد؛ اکنون می‌توانید وارد شوید", obj("username", u.username));
    }

    private Reply resetPassword(Map<String, String> p) {
        String email = req(p, "email").toLowerCase();
        if (byEmail(email) == null) throw new Fail(404, "کاربری با این ایمیل یافت نشد");
        sendOtp("reset", email);
        return ok("کد بازیابی به ایمیل شما ارسال شد", null);
    }

    private Reply resetVerify(Map<String, String> p) {
        String email = req(p, "email").toLowerCase(), pass = req(p, "new_password");
        User u = byEmail(email);
        if (u == null) throw new Fail(404, "کاربری با این ایمیل یافت نشد");
        checkOtp("reset", email, req(p, "otp"));
        if (pass.length() < 5) throw new Fail(422, "رمز عبور باید حداقل ۵ کاراکتر باشد");
        u.passHash = hash(pass);
        otps.remove("reset:" + email);
        notify(u, "تغییر رمز عبور", "رمز عبور حساب شما تغییر کرد");
        return ok("رمز عبور با موفقیت تغییر کرد", null);
    }

    // ---------- signed-in endpoints ----------
    private Reply changePincode(User u, Map<String, String> p) {
        String oldPin = digits(req(p, "old_pincode")), newPin = digits(req(p, "new_pincode"));
        if (!u.pinHash.equals(hash(oldPin))) throw new Fail(403, "پین کد فعلی اشتباه است");
        if (!newPin.matches("\\d{4,8}")) throw new Fail(422, "پین کد جدید باید ۴ تا ۸ رقم باشد");
        if (newPin.equals(oldPin)) throw new Fail(422, "پین کد جدید با پین کد فعلی یکسان است");
        u.pinHash = hash(newPin);
        notify(u, "تغییر پین کد", "پین کد حساب شما تغییر کرد");
        return new Reply(200, obj("success", true, "code", "موفق", "message", "پین کد با موفقیت تغییر کرد"));
    }

    private Map<String, Object> profile(User u) {
        Cur c = cur(u.mainCurrency);
        return obj("name", u.name, "addres", u.addres, "type", roleText(u), "phone", u.phone, "profile", u.profile,
                "belance", u.balance(c.code()), "lone_belance", u.loan, "currency_code", c.code(), "currency_name", c.name(),
                "username", u.username, "email", u.email, "role", u.role);
    }

    private Reply customers(User u) {
        List<Object> list = new ArrayList<>();
        for (User c : users.values())
            if (u.username.equalsIgnoreCase(c.agent))
                list.add(0, obj("email", c.email, "username", c.username, "phone", c.phone, "name", c.name, "addres", c.addres,
                        "status", c.status, "profile", c.profile, "account_type", roleText(c), "create_at", c.createdAt));
        return ok("لیست مشتریان", list);
    }

    private Reply registerCustomer(User u, Map<String, String> p, Map<String, Upload> files) {
        if (!"agent".equals(u.role)) throw new Fail(403, "فقط نمایندگان می‌توانند مشتری ثبت کنند");
        User c = newUser(p, files, "customer", u.username, false);
        notify(u, "ثبت مشتری", "مشتری " + c.name + " (" + c.username + ") ثبت شد");
        notify(c, "خوش آمدید", "حساب شما توسط نماینده " + u.name + " ساخته شد");
        return ok("مشتری " + c.name + " با موفقیت ثبت شد", obj("username", c.username, "phone", c.phone));
    }

    private Reply inquiry(User u, Map<String, String> p) {
        cur(req(p, "currency_code"));
        User t = recipient(u, p);
        return ok("کاربر یافت شد", obj("customer_name", t.name, "email", t.email, "profile", t.profile, "username", t.username));
    }

    private Reply transfer(User u, Map<String, String> p) {
        Cur c = cur(req(p, "currency_code"));
        User t = recipient(u, p);
        long amount = amount(req(p, "amount"));
        checkPin(u, p);
        if (u.balance(c.code()) < amount) throw new Fail(422, "موجودی کیف پول " + c.name() + " کافی نیست");
        String desc = p.getOrDefault("description", "").trim(), ref = ref("TR"), at = now();
        ledger(u, "transfer_out", "انتقال به " + t.name, amount, c, desc, ref, "انتقال خروجی");
        ledger(t, "transfer_in", "دریافت از " + u.name, amount, c, desc, ref, "انتقال ورودی");
        u.wallets.merge(c.code(), -amount, Long::sum);
        t.wallets.merge(c.code(), amount, Long::sum);
        u.transfers.add(0, transferRow("out", amount, c, desc, at, t, "ارسال به " + t.name));
        t.transfers.add(0, transferRow("in", amount, c, desc, at, u, "دریافت از " + u.name));
        notify(u, "انتقال وجه", "مبلغ " + amount + " " + c.name() + " به " + t.name + " منتقل شد");
        notify(t, "دریافت وجه", "مبلغ " + amount + " " + c.name() + " از " + u.name + " دریافت شد");
        return ok("مبلغ " + amount + " " + c.name() + " با موفقیت به " + t.name + " منتقل شد",
                obj("reference_id", ref, "belance", u.balance(c.code())));
    }

    private Map<String, Object> transferRow(String type, long amount, Cur c, String desc, String at, User other, String text) {
        return obj("id", next(), "type", type, "amount", amount, "currency_code", c.code(), "description", desc, "created_at", at,
                "currency_name", c.name(), "customer_name", other.name, "customer_profile", other.profile, "type_text", text);
    }

    private Reply sendReceipt(User u, Map<String, String> p, Map<String, Upload> files) {
        Cur c = cur(req(p, "currency_code"));
        long amount = amount(req(p, "amount"));
        String track = digits(req(p, "tracking_number"));
        Upload img = files.get("image");
        if (img == null || img.data().length == 0) throw new Fail(422, "تصویر رسید ارسال نشده است");
        for (Map<String, Object> d : deposits)
            if (track.equals(d.get("tracking_number")) && u.username.equals(d.get("username")))
                throw new Fail(422, "این کد پیگیری قبلاً ثبت شده است");
        long id = next();
        String file = "uploads/receipt-" + id + ".jpg";
        uploads.put("/" + file, img);
        String desc = p.getOrDefault("description", "").trim();
        ledger(u, "deposit", "واریز با کد پیگیری " + track, amount, c, desc, track, "واریز (در انتظار تأیید)");
        deposits.add(obj("id", id, "username", u.username, "currency_code", c.code(), "amount", amount, "tracking_number", track,
                "description", desc, "status", "pending", "image", BASE + file, "created_at", now()));
        notify(u, "ثبت رسید واریز", "رسید واریز " + amount + " " + c.name() + " ثبت شد و در انتظار تأیید است");
        return ok("رسید شما ثبت شد و پس از تأیید به کیف پول شما واریز می‌شود", obj("id", id, "status", "pending"));
    }

    private Map<String, Object> withdrawalCalc(User u, Map<String, String> p) {
        Cur c = cur(req(p, "currency_code"));
        String iban = req(p, "iban_number").replace(" ", ""), holder = req(p, "account_name");
        long amount = amount(req(p, "amount"));
        String kind = p.getOrDefault("Withdrawal_id", "1").trim();
        if (!c.code().equals(kind.equals("1") ? "IRR" : "AFN")) throw new Fail(422, "ارز با نوع حساب برداشت همخوانی ندارد");
        String type = switch (kind) {
            case "1" -> "حساب بانکی تومان";
            case "2" -> "کیف پول موبایلی افغانی";
            case "3" -> "حساب ارزی افغانی";
            default -> throw new Fail(422, "نوع حساب برداشت نامعتبر است");
        };
        if (iban.length() < 8) throw new Fail(422, "شماره حساب یا شبا نامعتبر است");
        long commission = (amount * COMMISSION_PERCENT + 50) / 100;
        if (u.balance(c.code()) < amount + commission) throw new Fail(422, "موجودی کیف پول " + c.name() + " برای این برداشت کافی نیست");
        return obj("account_type", type, "total_amount", amount + commission, "reqired_amount", amount, "currency_name", c.name(),
                "commisson_amount", commission, "iban_number", iban, "holder_name", holder, "currency_code", c.code());
    }

    private Reply regWithdrawal(User u, Map<String, String> p) {
        Map<String, Object> w = withdrawalCalc(u, p);
        checkPin(u, p);
        Cur c = cur((String) w.get("currency_code"));
        long total = (Long) w.get("total_amount");
        String ref = ref("WD"), desc = "برداشت به " + w.get("account_type") + " " + w.get("iban_number");
        ledger(u, "withdraw", "برداشت از کیف پول", total, c, desc, ref, "برداشت");
        u.wallets.merge(c.code(), -total, Long::sum);
        u.withdrawals.add(0, obj("id", next(), "amount", total, "request_amount", w.get("reqired_amount"), "currency_code", c.code(),
                "commission", w.get("commisson_amount"), "status", "pending", "iban", w.get("iban_number"), "account_name", w.get("holder_name"),
                "account_type", w.get("account_type"), "currency_name", c.name(), "status_text", "در انتظار بررسی", "description", desc,
                "created_at", now(), "reference_id", ref));
        notify(u, "درخواست برداشت", "درخواست برداشت " + w.get("reqired_amount") + " " + c.name() + " ثبت شد");
        return ok("درخواست برداشت ثبت شد و در انتظار بررسی است", obj("reference_id", ref, "belance", u.balance(c.code())));
    }

    private Reply packages(Map<String, String> p) {
        String type = req(p, "type"), sim = p.getOrDefault("sim_type", "").trim();
        List<Object> list = new ArrayList<>();
        for (Pkg k : packages)
            if (k.type().equals(type) && (sim.isEmpty() || sim.equals(k.simType()))) list.add(pkgJson(k));
        return ok(list.isEmpty() ? "بسته‌ای برای این سرویس یافت نشد" : "لیست بسته‌ها", list);
    }

    private Map<String, Object> pkgJson(Pkg k) {
        return obj("id", k.id(), "name", k.name(), "price_buy", k.buy(), "price_sale", k.sale(), "duration", k.duration(),
                "currency_name", cur(k.currency()).name(), "package_icon", icon(k), "type", k.type(), "sim_type", k.simType());
    }

    private Reply purchase(User u, Map<String, String> p) {
        String id = digits(req(p, "package_id"));
        Pkg k = packages.stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "بسته انتخاب شده یافت نشد"));
        String number = digits(req(p, "number"));
        if (!number.matches("\\d{10,13}")) throw new Fail(422, "شماره موبایل نامعتبر است");
        checkPin(u, p);
        Cur c = cur(k.currency());
        if (u.balance(c.code()) < k.buy()) throw new Fail(422, "موجودی کیف پول " + c.name() + " کافی نیست");
        String ref = ref("PR");
        ledger(u, "purchase", k.name(), k.buy(), c, "خرید برای شماره " + number, ref, "خرید");
        u.wallets.merge(c.code(), -k.buy(), Long::sum);
        u.transactions.add(0, obj("id", next(), "package_name", k.name(), "amount", k.buy(), "amount_sale", k.sale(), "currency_name", c.name(),
                "number", number, "status", "success", "status_text", "موفق", "reference_id", ref, "package_icon", icon(k),
                "created_at", now(), "reason", ""));
        notify(u, "خرید موفق", k.name() + " برای شماره " + number + " فعال شد");
        return ok(k.name() + " برای شماره " + number + " با موفقیت خریداری شد",
                obj("reference_id", ref, "belance", u.balance(c.code())));
    }

    private Reply transactions(User u, Map<String, String> p) {
        int limit = num(p.getOrDefault("limit", "20"), 20), offset = num(p.getOrDefault("offset", "0"), 0);
        if (limit < 1 || limit > 100 || offset < 0) throw new Fail(422, "پارامترهای صفحه‌بندی نامعتبر است");
        List<Map<String, Object>> t = u.transactions;
        return ok("لیست تراکنش‌ها", new ArrayList<>(t.subList(Math.min(offset, t.size()), Math.min(offset + limit, t.size()))));
    }

    private Reply regHawaleh(User u, Map<String, String> p) {
        String sender = req(p, "sender_name"), receiver = req(p, "reciver_name"), addres = req(p, "addres");
        String code = req(p, "currency_code");
        Rate r = rates.stream().filter(x -> x.code().equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> new Fail(422, "ارز انتخاب شده برای حواله معتبر نیست"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(digits(req(p, "amount")).replace(",", ""));
        } catch (NumberFormatException e) {
            throw new Fail(422, "مبلغ نامعتبر است");
        }
        if (amount.signum() <= 0) throw new Fail(422, "مبلغ نامعتبر است");
        // AFN amount = amount x sale rate of the chosen currency / its major_amount (as Remittance_Fragment shows it)
        BigDecimal afn = amount.multiply(r.sale()).divide(BigDecimal.valueOf(r.major()), 0, RoundingMode.HALF_UP);
        String number = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + next();
        u.remittances.add(0, obj("id", String.valueOf(next()), "sender_name", sender, "reciver_name", receiver, "amount", amount.toPlainString(),
                "currency_code", r.code(), "currency_name", r.name(), "amount_afn", afn.toPlainString(), "status", "pending",
                "remittance_number", number, "description", p.getOrDefault("description", "").trim(), "addres", addres,
                "status_text", "در انتظار پرداخت", "created_at", now()));
        notify(u, "ثبت حواله", "حواله شماره " + number + " به مبلغ " + afn.toPlainString() + " افغانی ثبت شد");
        return ok("حواله با شماره " + number + " ثبت شد", obj("remittance_number", number, "amount_afn", afn.toPlainString()));
    }

    /** sliders and data sit at the top level of the reply, where ProductsFragment reads them. */
    private Reply products() {
        List<Object> sliders = List.of(obj("img_url", img("slider/1")), obj("img_url", img("slider/2")), obj("img_url", img("slider/3")));
        List<Object> mobile = List.of(item("بسته‌های افغانستان", "af_bundel", "active"), item("شارژ ایران", "iran_charge", "active"),
                item("بسته اینترنت ایران", "iran_bundel", "active"));
        List<Object> media = List.of(item("کارت بازی", "game_card", "active"), item("اشتراک موسیقی", "music", "active"),
                item("اشتراک فیلم", "video", "active"), item("گیفت کارت", "gift_card", "inactive"));
        return new Reply(200, obj("success", true, "message", "محصولات", "sliders", sliders,
                "data", List.of(obj("title", "خدمات موبایل", "items", mobile), obj("title", "سرگرمی و اشتراک", "items", media))));
    }

    private Map<String, Object> item(String name, String type, String status) {
        return obj("name", name, "type", type, "status", status, "icon", img("service/" + type));
    }

    // ---------- rules & helpers ----------
    private User auth(Map<String, String> p) {
        String t = p.get("token");
        String name = t == null ? null : tokens.get(t.trim());
        if (name == null) throw new Fail(401, "نشست شما معتبر نیست؛ لطفاً دوباره وارد شوید");
        User u = users.get(name);
        if (!"active".equals(u.status)) throw new Fail(403, "حساب کاربری شما غیرفعال است");
        return u;
    }

    private Reply once(User u, String ep, Map<String, String> p, Supplier<Reply> op) {
        String key = u.username + "|" + ep + "|" + req(p, "idempotency_key");
        Reply r = idem.get(key);
        if (r == null) idem.put(key, r = op.get());
        return r;
    }

    private void checkPin(User u, Map<String, String> p) {
        if (!u.pinHash.equals(hash(digits(req(p, "pincode"))))) throw new Fail(403, "پین کد اشتباه است");
    }

    private User recipient(User u, Map<String, String> p) {
        User t = find(req(p, "user_number"));
        if (t == null) throw new Fail(404, "کاربری با این شماره یا نام کاربری یافت نشد");
        if (t == u) throw new Fail(422, "انتقال به حساب خودتان امکان‌پذیر نیست");
        if (!"active".equals(t.status)) throw new Fail(422, "حساب گیرنده غیرفعال است");
        return t;
    }

    private User find(String key) {
        String k = digits(key.trim());
        User u = users.get(k.toLowerCase());
        if (u != null) return u;
        for (User x : users.values()) if (x.phone.equals(k)) return x;
        return null;
    }

    private User byEmail(String email) {
        for (User x : users.values()) if (x.email.equalsIgnoreCase(email)) return x;
        return null;
    }

    private void checkNew(String email, String phone, String username, String doc, boolean emailRequired) {
        if ((emailRequired || !email.isEmpty()) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "فرمت ایمیل نامعتبر است");
        if (!phone.matches("0\\d{9,12}")) throw new Fail(422, "شماره موبایل نامعتبر است");
        if (!username.matches("[A-Za-z0-9_.]{3,32}")) throw new Fail(422, "نام کاربری باید ۳ تا ۳۲ حرف انگلیسی، عدد، نقطه یا _ باشد");
        if (doc.trim().length() < 4) throw new Fail(422, "شماره مدرک نامعتبر است");
        for (User x : users.values()) {
            if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) throw new Fail(422, "این ایمیل قبلاً ثبت شده است");
            if (x.phone.equals(phone)) throw new Fail(422, "این شماره موبایل قبلاً ثبت شده است");
            if (x.username.equalsIgnoreCase(username)) throw new Fail(422, "این نام کاربری قبلاً ثبت شده است");
            if (x.docNumber.equalsIgnoreCase(doc.trim())) throw new Fail(422, "این شماره مدرک قبلاً ثبت شده است");
        }
    }

    private User newUser(Map<String, String> p, Map<String, Upload> files, String role, String agent, boolean emailRequired) {
        String email = p.getOrDefault("email", "").trim().toLowerCase(), phone = digits(req(p, "phone")), username = req(p, "username");
        String doc = req(p, "doc_number"), pass = req(p, "password"), pin = digits(req(p, "pin_code"));
        String name = req(p, "name"), addres = req(p, "addres");
        checkNew(email, phone, username, doc, emailRequired);
        if (pass.length() < 5) throw new Fail(422, "رمز عبور باید حداقل ۵ کاراکتر باشد");
        if (!pin.matches("\\d{4,8}")) throw new Fail(422, "پین کد باید ۴ تا ۸ رقم باشد");
        if (name.length() < 3) throw new Fail(422, "نام باید حداقل ۳ حرف باشد");
        if (addres.length() < 4) throw new Fail(422, "آدرس باید حداقل ۴ حرف باشد");
        Upload face = files.get("image_face"), docs = files.get("image_docs");
        if (face == null || docs == null || face.data().length == 0 || docs.data().length == 0)
            throw new Fail(422, "تصویر چهره و تصویر مدرک الزامی است");
        User u = addUser(username, pass, pin, email, phone, name, addres, role, agent, doc);
        u.docs.put("image_face", face);
        u.docs.put("image_docs", docs);
        String path = "uploads/" + u.username.toLowerCase() + "-face.jpg";
        uploads.put("/" + path, face);
        u.profile = BASE + path;
        return u;
    }

    private User addUser(String username, String pass, String pin, String email, String phone, String name, String addres,
                         String role, String agent, String doc) {
        User u = new User();
        u.username = username;
        u.passHash = hash(pass);
        u.pinHash = hash(pin);
        u.email = email;
        u.phone = phone;
        u.name = name;
        u.addres = addres;
        u.role = role;
        u.agent = agent;
        u.docNumber = doc.trim();
        u.createdAt = now();
        u.mainCurrency = phone.startsWith("09") ? "IRR" : "AFN";
        u.profile = img("profile/" + username.toLowerCase());
        u.wallets.put("IRR", 0L);
        u.wallets.put("AFN", 0L);
        users.put(username.toLowerCase(), u);
        return u;
    }

    private void sendOtp(String purpose, String email) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        otps.put(purpose + ":" + email, new String[]{code, String.valueOf(System.currentTimeMillis() + OTP_MILLIS)});
        lastOtp.put(email, code);
        System.out.println("[backend] OTP e-mailed to " + email + " (" + purpose + "): " + code);
    }

    private void checkOtp(String purpose, String email, String code) {
        String[] o = otps.get(purpose + ":" + email);
        if (o == null || Long.parseLong(o[1]) < System.currentTimeMillis() || !o[0].equals(digits(code.trim())))
            throw new Fail(422, "کد تایید نادرست یا منقضی شده است");
    }

    private Map<String, Object> ledger(User u, String type, String title, long amount, Cur c, String desc, String ref, String typeText) {
        Map<String, Object> e = obj("id", next(), "title", title, "type", type, "amount", amount, "currency_code", c.code(),
                "befor_belance", u.balance(c.code()), "description", desc, "reference_id", ref, "created_at", now(),
                "currency_name", c.name(), "currency_symbol", c.symbol(), "type_text", typeText);
        u.ledger.add(0, e);
        return e;
    }

    private void notify(User u, String title, String message) {
        u.notifications.add(0, obj("id", next(), "title", title, "message", message, "created_at", now()));
    }

    private Pkg pkg(String type, String sim, String name, long buy, long sale, String duration, String cur) {
        Pkg k = new Pkg(packages.size() + 1, type, sim, name, buy, sale, duration, cur);
        packages.add(k);
        return k;
    }

    private String icon(Pkg k) {
        return img("package/" + k.type().replaceAll("(net|call)$", ""));
    }

    private Cur cur(String code) {
        for (Cur c : currencies) if (c.code().equalsIgnoreCase(code.trim())) return c;
        throw new Fail(422, "ارز انتخاب شده معتبر نیست");
    }

    private static String roleText(User u) { return "agent".equals(u.role) ? "نماینده" : "مشتری"; }

    private static Reply ok(String message, Object data) {
        Map<String, Object> m = obj("success", true, "message", message);
        if (data != null) m.put("data", data);
        return new Reply(200, m);
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "فیلد " + k + " ارسال نشده است");
        return v.trim();
    }

    private static long amount(String s) {
        try {
            long v = Long.parseLong(digits(s).replace(",", "").replace("٬", ""));
            if (v > 0) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(422, "مبلغ نامعتبر است");
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(digits(s).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Persian and Arabic-Indic digits to ASCII. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray())
            b.append(ch >= '۰' && ch <= '۹' ? (char) ('0' + ch - '۰') : ch >= '٠' && ch <= '٩' ? (char) ('0' + ch - '٠') : ch);
        return b.toString();
    }

    static String img(String name) { return BASE + "img/" + name + ".png"; }

    private long next() { return ++seq; }

    private String ref(String prefix) { return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + next(); }

    private String token() {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String now() { return LocalDateTime.now().format(DT); }

    static String hash(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(("stub-salt:" + s).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
