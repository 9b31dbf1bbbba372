package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the payment server (the real billing service is not part of this project).
 * A plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every endpoint of
 * clientRequestsApi.RetroAPI from the request's form fields and its own state: transactions created
 * by a test for an access key, with their payment details and options, saved cards, coupons, EMI
 * plans, cancel reasons, UPI / insta-collect state. A transaction is never paid unless the caller
 * of this class marks it paid (markPaid).
 */
public final class PaymentServer {
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_PAID = "paid";
    public static final String STATUS_CANCELLED = "cancelled";

    /** One transaction; its public fields may be changed before the checkout loads them. */
    public static final class Transaction {
        public final String accessKey;
        public String txnId;
        public String amount;
        public String firstName = "Test";
        public String email = "customer@example.com";
        public String phone = "9999999999";
        public String customerId;
        public String productInfo = "University fee";
        public String merchantKey = "merchant-key";
        public String merchantName = "University";
        public boolean showMessageOnCardPage = false;
        public String cardPageMessage = "";
        public String autoOtpPackage = "NA";
        public String autoOtpClass = "NA";
        public String deviceType = "NORMAL";
        public boolean validationEnabled = true;
        public boolean autoProceed = false;
        public boolean savedCardEnabled = true;
        public boolean simplEligible = true;
        public boolean olaEligible = true;
        public JSONObject surcharge;
        /** Payment options as {code, title, subtitle, mode}. */
        public final List<String[]> options = new ArrayList<>();
        public JSONArray savedCards = new JSONArray();
        public JSONArray coupons = new JSONArray();
        public JSONArray cancelReasons = new JSONArray();
        public JSONArray cashbackItems = new JSONArray();
        public JSONArray netbankingBanks = new JSONArray();
        public JSONArray bankList = new JSONArray();
        public JSONArray emiBanks = new JSONArray();
        /** Coupon code → {discount_type, value} the server accepts. */
        public final Map<String, JSONObject> couponRules = new HashMap<>();
        public String paymentMode = "";
        /** The form last posted to the bank page (payment/initiate). */
        public final Map<String, String> paymentFields = new HashMap<>();
        public String cancelReason = "";
        private volatile String status = STATUS_PENDING;

        Transaction(String accessKey, String amount, String txnId) {
            this.accessKey = accessKey;
            this.amount = amount;
            this.txnId = txnId;
            this.customerId = "cust-" + txnId;
        }

        public String status() {
            return status;
        }

        double amountValue() {
            return Double.parseDouble(amount);
        }
    }

    private final HttpServer http;
    private final Map<String, Transaction> transactions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicInteger txnCounter = new AtomicInteger(1000);
    /** "METHOD path" of every request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private PaymentServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 on a free port. */
    public static PaymentServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PaymentServer server = new PaymentServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the kit's base-URL setting (system property pwe.base_url) at this server. */
    public void useAsBaseUrl() {
        System.setProperty("pwe.base_url", url());
    }

    public void stop() {
        http.stop(0);
    }

    /** A pending transaction for accessKey with a default set of options, cards, coupons, banks and plans. */
    public Transaction createTransaction(String accessKey, String amount) {
        Transaction t = new Transaction(accessKey, amount, "TXN" + txnCounter.incrementAndGet());
        try {
            String[][] options = {
                    {"creditcardview", "Credit Card", "Visa, MasterCard, Amex, RuPay", "creditcard"},
                    {"debitcardview", "Debit Card", "All debit cards", "debitcard"},
                    {"debitcardbankview", "Debit Card + ATM PIN", "Pay with your bank's debit card", "debitcard"},
                    {"savedcardview", "Saved Cards", "Pay with a saved card", "savedcard"},
                    {"netbankingview", "Net Banking", "All major banks", "netbanking"},
                    {"emiview", "EMI", "Pay in instalments", "emi"},
                    {"upiview", "UPI", "Pay with any UPI app", "upi"},
                    {"simplview", "Simpl", "Pay later", "simpl"},
                    {"olamoneyview", "Ola Money", "Wallet", "olamoney"},
                    {"instacollectview", "Bank Transfer", "NEFT / RTGS / IMPS", "insta_collect"},
                    {"mandateview", "Mandate", "Set up an auto-debit mandate", "mandate"}};
            Collections.addAll(t.options, options);
            t.savedCards.put(new JSONObject().put("id", 11).put("token", "tok-11").put("card_type", "VISA").put("title", "XXXX-XXXX-XXXX-1111"));
            t.savedCards.put(new JSONObject().put("id", 12).put("token", "tok-12").put("card_type", "MASTERCARD").put("title", "XXXX-XXXX-XXXX-4444"));
            t.coupons.put(new JSONObject().put("id", 1).put("discount_code", "FLAT10").put("description", "Flat 10 off").put("payment_mode", "creditcardview"));
            t.coupons.put(new JSONObject().put("id", 2).put("discount_code", "SAVE5").put("description", "5% off").put("payment_mode", "debitcardview"));
            t.couponRules.put("FLAT10", new JSONObject().put("discount_type", "flat").put("value", 10));
            t.couponRules.put("SAVE5", new JSONObject().put("discount_type", "percent").put("value", 5));
            t.cancelReasons.put("Changed my mind").put("Payment is taking too long");
            t.cashbackItems.put(new JSONObject().put("name", "Library fee").put("logo_url", url() + "images/items/library.png").put("card_number", "").put("amount", 150.0));
            t.cashbackItems.put(new JSONObject().put("name", "Hostel fee").put("logo_url", url() + "images/items/hostel.png").put("card_number", "").put("amount", 250.5));
            String[][] banks = {{"SBI", "State Bank of India"}, {"HDFC", "HDFC Bank"}, {"ICICI", "ICICI Bank"}, {"AXIS", "Axis Bank"}, {"KOTAK", "Kotak Mahindra Bank"}};
            for (int i = 0; i < banks.length; i++) {
                String logo = "/images/banks/" + banks[i][0].toLowerCase(Locale.US) + ".png";
                t.netbankingBanks.put(new JSONObject().put("bank_code", banks[i][0]).put("bank_name", banks[i][1]).put("bank_logo", logo).put("is_top_bank", i < 3));
                t.bankList.put(new JSONObject().put("bank_code", banks[i][0]).put("bank_name", banks[i][1]).put("bank_logo", logo).put("type", "Debit Card"));
                t.bankList.put(new JSONObject().put("bank_code", banks[i][0]).put("bank_name", banks[i][1]).put("bank_logo", logo).put("type", "Net Banking"));
            }
            t.emiBanks.put(emiBank("HDFC", "HDFC Bank", new double[]{3, 6, 12}, 13.0));
            t.emiBanks.put(emiBank("ICICI", "ICICI Bank", new double[]{3, 6}, 14.0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        transactions.put(accessKey, t);
        return t;
    }

    private static JSONObject emiBank(String code, String name, double[] tenures, double rate) throws JSONException {
        JSONArray emis = new JSONArray();
        for (double tenure : tenures) {
            emis.put(new JSONObject().put("emi_id", code + "_" + (int) tenure).put("description", (int) tenure + " months")
                    .put("emi_tenure", tenure).put("rate_of_interest", rate).put("is_flat_rate", 0).put("discount", 0));
        }
        return new JSONObject().put("bank_code", code).put("bank_logo", "/images/banks/" + code.toLowerCase(Locale.US) + ".png")
                .put("display_name", name).put("emis", emis);
    }

    public Transaction transaction(String accessKey) {
        return transactions.get(accessKey);
    }

    /** Marks the transaction paid: from now on its status queries answer success. */
    public void markPaid(String accessKey) {
        Transaction t = transactions.get(accessKey);
        if (t == null) {
            throw new IllegalArgumentException("No transaction for access key " + accessKey);
        }
        t.status = STATUS_PAID;
    }

    // ------------------------------------------------------------------ HTTP
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                form.putAll(parseForm(query));
            }
            if (path.equals("payment/otp-helper.js")) {
                send(exchange, 200, "application/javascript", OTP_HELPER_JS.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("images/")) {
                // Sent as octet-stream: a desktop JVM's URL.getContent() turns image/* into an ImageProducer, while the
                // kit's ImageDownloadTask (as on Android) reads an InputStream.
                send(exchange, 200, "application/octet-stream", onePixelPng());
            } else if (path.equals("payment/initiate") || path.equals("insta_collect/page")) {
                send(exchange, 200, "text/html; charset=utf-8", bankPage(path, form).getBytes(StandardCharsets.UTF_8));
            } else {
                String reply = answer(path, form);
                if (reply == null) {
                    send(exchange, 404, "application/json", "{\"status\":false,\"msg_desc\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", ("{\"status\":false,\"msg_desc\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "emi/options":
                return emiOptions(f.get("customer_id"));
            case "wallet/eligibility":
                return eligibility(f.get("customer_id"), f.get("wallet"));
            default:
                break;
        }
        Transaction t = transactions.get(f.get("access_key"));
        if (t == null) {
            return new JSONObject().put("status", false).put("msg_desc", "Invalid access key").put("message", "Invalid access key").toString();
        }
        switch (path) {
            case "payment/details":
                return new JSONObject().put("status", true).put("data", details(t)).toString();
            case "insta-collect/initiate":
                t.paymentMode = "insta_collect";
                return new JSONObject().put("status", true).put("msg_desc", "").put("data", new JSONObject()
                        .put("account_number", "EBZ" + t.txnId).put("ifsc", "STAN0000001").put("amount", t.amount)
                        .put("page_url", url() + "insta_collect/page?access_key=" + t.accessKey)).toString();
            case "insta-collect/cancel":
            case "upi/cancel":
                return cancel(t, "").put("msg_desc", "Transaction cancelled").toString();
            case "insta-collect/status":
                // The transfer's poll reads "true" as "the money arrived": only a paid transaction answers it.
                return new JSONObject().put("status", STATUS_PAID.equals(t.status) ? "true" : "false").toString();
            case "upi/status":
                return status(t);
            case "upi/initiate":
                t.paymentMode = f.getOrDefault("payment_mode", "UPI");
                String link = "upi://pay?pa=university@bank&tr=" + t.txnId + "&am=" + t.amount + "&cu=INR";
                return new JSONObject().put("status", true).put("msg_desc", "").put("intent_url", link).put("qr_link", link).toString();
            case "savedcards/delete":
                return deleteCard(t, f.get("card_id"));
            case "payment/cancel": {
                JSONObject reply = cancel(t, f.getOrDefault("reason", ""));
                return reply.put("msg_desc", "Transaction cancelled").put("payment_response", paymentResponse(t)).toString();
            }
            case "coupons/apply":
                return applyCoupon(t, f.getOrDefault("coupon_code", ""), modeOf(t, f.getOrDefault("payment_mode", "")));
            default:
                return null;
        }
    }

    private JSONObject details(Transaction t) throws JSONException {
        JSONArray options = new JSONArray();
        for (String[] o : t.options) {
            options.put(new JSONObject().put("code", o[0]).put("title", o[1]).put("subtitle", o[2]).put("mode", o[3]));
        }
        return new JSONObject().put("access_key", t.accessKey).put("txnid", t.txnId).put("amount", t.amount)
                .put("firstname", t.firstName).put("email", t.email).put("phone", t.phone).put("customer_id", t.customerId)
                .put("productinfo", t.productInfo).put("key", t.merchantKey).put("merchant_name", t.merchantName).put("hash", Integer.toHexString((t.accessKey + t.txnId).hashCode()))
                .put("device_type", t.deviceType).put("is_card_validation_enabled", t.validationEnabled)
                .put("auto_proceed_net_banking", t.autoProceed).put("is_saved_card_enabled", t.savedCardEnabled)
                .put("is_customer_surcharge", t.surcharge == null ? 0 : 1).put("customer_surcharge", t.surcharge == null ? new JSONObject() : t.surcharge)
                .put("payment_options", options).put("saved_cards", t.savedCards).put("discount_codes", t.coupons)
                .put("cancel_reasons", t.cancelReasons).put("cashback_coupons", t.cashbackItems)
                .put("netbanking_banks", t.netbankingBanks).put("bank_list", t.bankList)
                .put("show_message_on_card_page", t.showMessageOnCardPage).put("card_page_message", t.cardPageMessage)
                .put("insta_account_number", "EBZ" + t.txnId).put("insta_ifsc", "STAN0000001")
                .put("auto_otp_pkg_name", t.autoOtpPackage).put("auto_otp_class_name", t.autoOtpClass);
    }

    private JSONObject paymentResponse(Transaction t) throws JSONException {
        String s = t.status;
        return new JSONObject().put("status", STATUS_PAID.equals(s) ? "success" : STATUS_CANCELLED.equals(s) ? "userCancelled" : "pending")
                .put("txnid", t.txnId).put("amount", t.amount).put("mode", t.paymentMode).put("easepayid", "E" + t.txnId)
                .put("reason", t.cancelReason);
    }

    private String status(Transaction t) throws JSONException {
        if (STATUS_PENDING.equals(t.status)) {
            return new JSONObject().put("status", "false").toString();
        }
        return new JSONObject().put("status", "true").put("payment_response", paymentResponse(t).toString()).toString();
    }

    private JSONObject cancel(Transaction t, String reason) throws JSONException {
        if (STATUS_PAID.equals(t.status)) {
            return new JSONObject().put("status", false).put("message", "Transaction already paid");
        }
        t.status = STATUS_CANCELLED;
        t.cancelReason = reason;
        return new JSONObject().put("status", true);
    }

    private String deleteCard(Transaction t, String cardId) throws JSONException {
        for (int i = 0; i < t.savedCards.length(); i++) {
            if (String.valueOf(t.savedCards.getJSONObject(i).get("id")).equals(cardId)) {
                t.savedCards.remove(i);
                return new JSONObject().put("status", true).put("message", "Card deleted").toString();
            }
        }
        return new JSONObject().put("status", false).put("message", "Card not found").toString();
    }

    private String applyCoupon(Transaction t, String code, String mode) throws JSONException {
        JSONObject rule = t.couponRules.get(code.trim());
        if (rule == null) {
            return new JSONObject().put("status", false).put("message", "Invalid coupon code").toString();
        }
        double amount = t.amountValue();
        double value = rule.getDouble("value");
        double discount = "percent".equals(rule.getString("discount_type")) ? Math.round(amount * value) / 100.0 : Math.min(value, amount);
        double charge = 0.0;
        String surchargeMode = mode.equals("savedcard") ? "creditcard" : mode.equals("insta_collect") ? "BT" : mode;
        if (t.surcharge != null && t.surcharge.has(surchargeMode)) {
            charge = t.surcharge.getJSONObject(surchargeMode).getDouble("easebuzz_charge");
        }
        JSONObject modeDetails = new JSONObject().put("discount_amount", discount).put("discounted_amount", amount - discount)
                .put("easebuzz_charge", charge).put("final_amount", amount - discount + charge);
        return new JSONObject().put("status", true).put("coupon_code", code.trim()).put("discount_type", rule.getString("discount_type"))
                .put("discounted_payment_amount_details", new JSONObject().put(mode, modeDetails)).toString();
    }

    /** The payment mode of an option's screen code ("creditcardview" → "creditcard"); a mode stays as it is. */
    private static String modeOf(Transaction t, String code) {
        for (String[] o : t.options) {
            if (o[0].equals(code)) {
                return o[3];
            }
        }
        return code;
    }

    /** The helper script the bank page puts into the bank's page: finds the OTP field and submits an OTP. */
    private static final String OTP_HELPER_JS =
            "function pwe_find_submit_field(){return document.getElementById('otp')!=null;}\n"
            + "function pwe_check_otp_exists_in_field(){var f=document.getElementById('otp');return f!=null&&f.value.length>0;}\n"
            + "function pwe_submit_otp(otp){var f=document.getElementById('otp');if(f==null){return false;}f.value=otp;"
            + "document.getElementById('otpForm').submit();return true;}\n";

    private Transaction byCustomer(String customerId) {
        synchronized (transactions) {
            for (Transaction t : transactions.values()) {
                if (t.customerId.equals(customerId)) {
                    return t;
                }
            }
        }
        return null;
    }

    private String emiOptions(String customerId) throws JSONException {
        Transaction t = byCustomer(customerId);
        if (t == null || t.emiBanks.length() == 0) {
            return new JSONObject().put("status", false).put("msg_desc", "EMI is not available for this transaction").toString();
        }
        double principal = t.amountValue();
        JSONArray banks = new JSONArray(t.emiBanks.toString());
        for (int i = 0; i < banks.length(); i++) {
            JSONArray emis = banks.getJSONObject(i).getJSONArray("emis");
            for (int j = 0; j < emis.length(); j++) {
                JSONObject emi = emis.getJSONObject(j);
                double months = emi.getDouble("emi_tenure");
                double r = emi.getDouble("rate_of_interest") / 1200.0;
                double factor = Math.pow(1 + r, months);
                double monthly = Math.round(principal * r * factor / (factor - 1) * 100) / 100.0;
                double total = Math.round(monthly * months * 100) / 100.0;
                emi.put("principal_amount", principal).put("emi_amount", monthly).put("total_amount", total)
                        .put("total_interest", Math.round((total - principal) * 100) / 100.0);
            }
        }
        return new JSONObject().put("status", true).put("data", banks).toString();
    }

    private String eligibility(String customerId, String wallet) throws JSONException {
        Transaction t = byCustomer(customerId);
        if (t == null) {
            return new JSONObject().put("status", false).put("message", "Customer not found")
                    .put("error", new JSONObject().put("message", "Customer not found")).toString();
        }
        if ("OlaMoney".equals(wallet)) {
            return new JSONObject().put("status", t.olaEligible)
                    .put("message", t.olaEligible ? "You can pay using Ola Money." : "Insufficient Ola Money balance").toString();
        }
        JSONObject data = t.simplEligible
                ? new JSONObject().put("status", "eligible").put("customer_id", customerId).put("amount", t.amount)
                : new JSONObject().put("status", "ineligible").put("error_code", "Customer is not eligible for Simpl");
        return new JSONObject().put("status", true).put("message", t.simplEligible ? "Eligible" : "Not eligible").put("data", data).toString();
    }

    /** The bank's page (payment/initiate, POSTed by the bank page activity) or the insta-collect page. */
    private String bankPage(String path, Map<String, String> f) {
        Transaction t = transactions.get(f.get("access_key"));
        String txn = t == null ? "" : t.txnId;
        if (t != null && path.equals("payment/initiate")) {
            t.paymentMode = f.getOrDefault("payment_mode", "");
            t.paymentFields.clear();
            t.paymentFields.putAll(f);
        }
        return "<html><head><title>Bank</title></head><body><h3>Bank authentication</h3>"
                + "<p>Transaction " + txn + "</p><form id=\"otpForm\"><input id=\"otp\" name=\"otp\" type=\"text\"/>"
                + "<button id=\"submitBtn\" type=\"submit\">Submit</button></form></body></html>";
    }

    /** The image served for any images/ path: a valid 1x1 PNG. */
    private static byte[] onePixelPng() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
