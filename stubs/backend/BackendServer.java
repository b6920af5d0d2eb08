// Stands in for the app's backend server: an in-memory HTTP server on the loopback interface (127.0.0.1).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's form-encoded POST calls with the {"status","error","flag","data"} envelope,
 * always with HTTP 200. All state (users, tokens, OTPs, carts, bookings, ratings, feedback) lives
 * in memory and is lost on stop.
 */
public class BackendServer {

    /** Error flags. */
    public static final int F_TOKEN = 101, F_ERROR = 102, F_VERIFY = 103, F_NOT_REGISTERED = 104,
            F_CART = 106, F_PROMO = 107;

    /** Booking (cart) status codes. */
    public static final int PENDING = 0, CONFIRMED = 1, ONGOING = 2, COMPLETED = 3, CANCELLED = 4;

    /** booking_date as the app must send it (UTC). */
    public static final DateTimeFormatter BOOKING_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final byte[] PIXEL_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    static class User {
        int id, credits;
        String firstName = "", lastName = "", email = "", password = "", mobile = "", city = "", age = "";
        String fbId = "", image = "", referralCode = "", deviceToken = "", otp;
        boolean verified, rateMessageShown;
        User referredBy;
        Set<String> promosUsed = new HashSet<>();
    }

    static class Line {
        int id, serviceId, quantity, time, price;
        String name;
    }

    static class Cart {
        int id, status, persons, total, discount, usedCredits, remaining, totalTime, packageDiscount;
        User user;
        boolean booked;
        List<Line> lines = new ArrayList<>();
        List<Integer> packageServices = new ArrayList<>();
        String promoCode = "", packageCodeId = "", date = "", address = "", city = "";
        String latitude = "", longitude = "", offset = "", cancelReason = "", cancelDetails = "";
    }

    record Rating(int userId, Integer cartId, double rating, String message) { }

    record Feedback(int userId, String message) { }

    interface Endpoint {
        Map<String, Object> handle(Map<String, String> form);
    }

    interface UserEndpoint {
        Map<String, Object> handle(User user, Map<String, String> form);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> services = new HashMap<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Cart> carts = new LinkedHashMap<>();
    private final List<Rating> ratings = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private int nextUserId = 1, nextCartId = 1, nextLineId = 1;
    private int updateVersion;
    private boolean updateCritical;
    private String updateMessage = "";
    private HttpServer server;

    BackendServer() {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> category : catalogue.getAsJsonObject("services").entrySet()) {
            for (JsonElement s : category.getValue().getAsJsonArray()) {
                services.put(s.getAsJsonObject().get("service_id").getAsInt(), s.getAsJsonObject());
            }
        }
        endpoints.put("/register_from_email", this::register);
        endpoints.put("/otp_verification", this::otpVerification);
        endpoints.put("/otp_resend", this::otpResend);
        endpoints.put("/email_login", this::emailLogin);
        endpoints.put("/fb_login", this::fbLogin);
        endpoints.put("/forgot_password", this::forgotPassword);
        endpoints.put("/user_logout", this::logout);
        endpoints.put("/initial_call", authed(this::initialCall));
        endpoints.put("/change_password", authed(this::changePassword));
        endpoints.put("/edit_profile_data", authed(this::editProfile));
        endpoints.put("/feedback_by_customer", authed(this::feedback));
        endpoints.put("/app_rate_message_one_time", authed(this::rateMessage));
        endpoints.put("/apply_promotion_code", authed(this::applyPromotionCode));
        endpoints.put("/add_to_cart", authed(this::addToCart));
        endpoints.put("/edit_to_cart", authed(this::editCart));
        endpoints.put("/add_offer_into_cart", authed(this::addOffer));
        endpoints.put("/apply_special_offer_at_booking", authed(this::applySpecialOffer));
        endpoints.put("/cart_booking", authed(this::cartBooking));
        endpoints.put("/my_booking_cart", authed(this::myBookings));
        endpoints.put("/cart_item_details", authed(this::cartDetails));
        endpoints.put("/cancel_cart", authed(this::cancelCart));
        endpoints.put("/give_service_rating", authed(this::giveRating));
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server bound to 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        BackendServer backend = new BackendServer();
        try {
            backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/img/")) {
                out = PIXEL_PNG;
                type = "image/png";
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = backend.gson.toJson(backend.dispatch(path, parseForm(body))).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        backend.server.start();
        System.out.println("[backend] listening on 127.0.0.1:" + backend.port());
        return backend;
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 2002);
        // The server's dispatcher thread is not a daemon, so the JVM keeps running.
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The latest OTP generated for this email (null if none). */
    public synchronized String lastOtp(String email) {
        User u = findByEmail(email);
        return u == null ? null : u.otp;
    }

    /** The push token last sent for this email's account (null if no such account). */
    public synchronized String deviceToken(String email) {
        User u = findByEmail(email);
        return u == null ? null : u.deviceToken;
    }

    /** Publishes app release `version`: initial_call from an older app_version asks for an update. */
    public synchronized void release(int version, boolean critical, String message) {
        updateVersion = version;
        updateCritical = critical;
        updateMessage = message;
    }

    /** Moves a booking along (0 pending, 1 confirmed, 2 ongoing, 3 completed, 4 cancelled). */
    public synchronized boolean setBookingStatus(int cartId, int status) {
        Cart c = carts.get(cartId);
        if (c == null || !c.booked) {
            return false;
        }
        c.status = status;
        return true;
    }

    private synchronized Map<String, Object> dispatch(String path, Map<String, String> form) {
        Endpoint endpoint = endpoints.get(path.length() > 1 && path.endsWith("/")
                ? path.substring(0, path.length() - 1) : path);
        Map<String, Object> answer;
        try {
            answer = endpoint == null ? fail("Unknown endpoint " + path, F_ERROR) : endpoint.handle(form);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail("Server error: " + e, F_ERROR);
        }
        System.out.println("[backend] " + path + " -> "
                + (Boolean.TRUE.equals(answer.get("status")) ? "ok" : "error " + answer.get("flag") + " " + answer.get("error")));
        return answer;
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> register(Map<String, String> f) {
        String email = str(f, "email").trim();
        if (str(f, "first_name").isBlank() || email.isEmpty() || str(f, "password").isEmpty()) {
            return fail("First name, email and password are required", F_ERROR);
        }
        if (findByEmail(email) != null) {
            return fail("Email already registered", F_ERROR);
        }
        User u = new User();
        u.id = nextUserId++;
        u.firstName = str(f, "first_name").trim();
        u.lastName = str(f, "last_name").trim();
        u.email = email;
        u.password = str(f, "password");
        u.mobile = str(f, "mobile");
        u.city = str(f, "user_city");
        u.age = str(f, "age");
        u.deviceToken = str(f, "device_token");
        u.fbId = "0".equals(str(f, "fb_id")) ? "" : str(f, "fb_id");
        u.image = "0".equals(str(f, "fb_pic")) ? "" : str(f, "fb_pic");
        String letters = u.firstName.toUpperCase().replaceAll("[^A-Z]", "");
        u.referralCode = (letters.isEmpty() ? "BRI" : letters.substring(0, Math.min(4, letters.length()))) + (1000 + u.id);
        String code = str(f, "download_code").trim();
        if (!code.isEmpty()) {
            Map<String, Object> error = redeem(u, code);
            if (error != null) {
                return error;
            }
        }
        users.add(u);
        sendOtp(u);
        return ok(map("access_token", newToken(u), "update_popup", 0,
                "message", "Verification code has been sent to your mobile"));
    }

    private Map<String, Object> otpVerification(Map<String, String> f) {
        String token = str(f, "access_token");
        User u = tokens.get(token);
        if (u == null) {
            return fail("Invalid access token", F_TOKEN);
        }
        if (u.otp == null || !u.otp.equals(str(f, "otp_code").trim())) {
            return fail("Invalid verification code", F_ERROR);
        }
        u.verified = true;
        return ok(profile(u, token, 0));
    }

    private Map<String, Object> otpResend(Map<String, String> f) {
        User u = tokens.get(str(f, "access_token"));
        if (u == null) {
            return fail("Invalid access token", F_TOKEN);
        }
        sendOtp(u);
        return ok("OTP sent again");
    }

    private Map<String, Object> emailLogin(Map<String, String> f) {
        User u = findByEmail(str(f, "email").trim());
        if (u == null || !u.password.equals(str(f, "password"))) {
            return fail("Invalid email or password", F_ERROR);
        }
        if (f.containsKey("device_token")) {
            u.deviceToken = f.get("device_token");
        }
        return login(u);
    }

    private Map<String, Object> fbLogin(Map<String, String> f) {
        String fbId = "0".equals(str(f, "fb_id")) ? "" : str(f, "fb_id").trim();
        String email = str(f, "email").trim();
        User u = null;
        for (User x : users) {
            if (!fbId.isEmpty() && fbId.equals(x.fbId) || !email.isEmpty() && email.equalsIgnoreCase(x.email)) {
                u = x;
                break;
            }
        }
        if (u == null) {
            return fail("Email not registered. Please register first", F_NOT_REGISTERED);
        }
        if (u.fbId.isEmpty()) {
            u.fbId = fbId;
        }
        if (f.containsKey("device_token")) {
            u.deviceToken = f.get("device_token");
        }
        return login(u);
    }

    /** A fresh token; an unverified user gets a new OTP and the token at top level of an error. */
    private Map<String, Object> login(User u) {
        String token = newToken(u);
        if (!u.verified) {
            sendOtp(u);
            Map<String, Object> answer = fail("Verification code has been sent to your mobile", F_VERIFY);
            answer.put("access_token", token);
            return answer;
        }
        return ok(profile(u, token, 0));
    }

    private Map<String, Object> forgotPassword(Map<String, String> f) {
        User u = findByEmail(str(f, "email").trim());
        if (u == null) {
            return fail("Email not registered", F_NOT_REGISTERED);
        }
        u.password = Integer.toString(100000 + random.nextInt(900000));
        System.out.println("[backend] MAIL to " + u.email + " | Subject: Your new password | "
                + "Hi " + u.firstName + ", your temporary password is " + u.password + ". Please change it after logging in.");
        return ok(map("message", "A new password has been sent to your email"));
    }

    private Map<String, Object> logout(Map<String, String> f) {
        if (tokens.remove(str(f, "access_token")) == null) {
            return fail("Invalid access token", F_TOKEN);
        }
        return ok(map("message", "Logged out successfully"));
    }

    private Map<String, Object> initialCall(User u, Map<String, String> f) {
        if (f.containsKey("device_token")) {
            u.deviceToken = f.get("device_token");
        }
        boolean ongoing = carts.values().stream().anyMatch(c -> c.user == u && c.booked && c.status == ONGOING);
        Map<String, Object> data = profile(u, str(f, "access_token"), ongoing ? 1 : 0);
        if (toInt(str(f, "app_version")) < updateVersion) {
            data.put(updateCritical ? "critical" : "update_popup", 1);
            data.put("update_message", updateMessage);
        }
        return ok(data);
    }

    private Map<String, Object> changePassword(User u, Map<String, String> f) {
        if (!u.password.equals(str(f, "old_password"))) {
            return fail("Old password is incorrect", F_ERROR);
        }
        if (str(f, "new_password").isEmpty()) {
            return fail("New password cannot be empty", F_ERROR);
        }
        u.password = str(f, "new_password");
        return ok(map("message", "Password changed successfully"));
    }

    private Map<String, Object> editProfile(User u, Map<String, String> f) {
        String email = str(f, "email").trim();
        User other = findByEmail(email);
        if (other != null && other != u) {
            return fail("Email already registered", F_ERROR);
        }
        if (str(f, "age").isBlank() || str(f, "user_city").isBlank()) {
            return fail("Please set your age group and city", F_ERROR);
        }
        if (!email.isEmpty()) {
            u.email = email;
        }
        if (f.containsKey("first_name")) {
            u.firstName = f.get("first_name").trim();
        }
        if (f.containsKey("last_name")) {
            u.lastName = f.get("last_name").trim();
        }
        if (f.containsKey("mobile")) {
            u.mobile = f.get("mobile");
        }
        if (f.containsKey("user_city")) {
            u.city = f.get("user_city");
        }
        if (f.containsKey("age")) {
            u.age = f.get("age");
        }
        return ok(map("image", u.image, "message", "Profile updated successfully"));
    }

    private Map<String, Object> feedback(User u, Map<String, String> f) {
        String message = str(f, "message").trim();
        if (message.isEmpty()) {
            return fail("Please enter your feedback", F_ERROR);
        }
        feedback.add(new Feedback(u.id, message));
        System.out.println("[backend] feedback from " + u.email + ": " + message);
        return ok(map("message", "Thank you for your feedback"));
    }

    private Map<String, Object> rateMessage(User u, Map<String, String> f) {
        u.rateMessageShown = true;
        return ok(map("message", "Thank you"));
    }

    private Map<String, Object> applyPromotionCode(User u, Map<String, String> f) {
        int before = u.credits;
        Map<String, Object> error = redeem(u, str(f, "promo_code").trim());
        if (error != null) {
            return error;
        }
        Cart open = openCart(u);
        if (open != null) {
            recalc(open);
        }
        return ok(map("message", "Rs." + (u.credits - before) + " credits added to your account", "credits", u.credits));
    }

    /** Adds the credits of a seed promo code or another user's referral code; returns an error answer or null. */
    private Map<String, Object> redeem(User u, String code) {
        JsonObject promo = findCode("promo_codes", code);
        if (promo != null) {
            if (!u.promosUsed.add(promo.get("code").getAsString())) {
                return fail("Promo code already used", F_PROMO);
            }
            u.credits += promo.get("credits").getAsInt();
            return null;
        }
        User referrer = users.stream().filter(x -> x.referralCode.equalsIgnoreCase(code)).findFirst().orElse(null);
        if (referrer == null) {
            return fail("Invalid promo code", F_CART);
        }
        if (referrer == u) {
            return fail("You cannot use your own referral code", F_PROMO);
        }
        if (u.referredBy != null) {
            return fail("Referral code already used", F_PROMO);
        }
        u.referredBy = referrer;
        u.credits += catalogue.get("referral_credits").getAsInt();
        return null;
    }

    // ---------------------------------------------------------------- cart

    private Map<String, Object> addToCart(User u, Map<String, String> f) {
        JsonObject service = services.get(toInt(str(f, "service_id")));
        if (service == null) {
            return fail("Service not found", F_ERROR);
        }
        Cart c = openOrNewCart(u);
        addLine(c, service);
        recalc(c);
        return ok(map("cart", cartJson(c), "message", "Service added to cart"));
    }

    private Map<String, Object> editCart(User u, Map<String, String> f) {
        Cart c = openCart(u);
        if (c == null || c.id != toInt(str(f, "cart_id"))) {
            return fail("Cart not found", F_CART);
        }
        Map<Integer, Integer> quantities = new HashMap<>();
        if (!"0".equals(str(f, "flag").trim())) {
            for (String part : str(f, "cart_service_id").split(",")) {
                String[] idQty = part.trim().split("@");
                if (idQty.length == 2) {
                    quantities.put(toInt(idQty[0]), toInt(idQty[1]));
                }
            }
        }
        c.lines.removeIf(l -> quantities.getOrDefault(l.id, 0) <= 0);
        c.lines.forEach(l -> l.quantity = quantities.get(l.id));
        if (!c.packageServices.stream().allMatch(id -> c.lines.stream().anyMatch(l -> l.serviceId == id))) {
            c.packageCodeId = "";
            c.packageServices.clear();
            c.packageDiscount = 0;
        }
        if (c.lines.isEmpty()) {
            carts.remove(c.id);
            return fail("Your cart is empty", F_CART);
        }
        recalc(c);
        return ok(map("cart", cartJson(c)));
    }

    private Map<String, Object> addOffer(User u, Map<String, String> f) {
        JsonObject offer = findOffer(str(f, "package_code_id").trim());
        if (offer == null) {
            return fail("Offer not found", F_ERROR);
        }
        Cart c = openOrNewCart(u);
        int sum = 0;
        c.packageServices.clear();
        for (String id : offer.get("service_id").getAsString().split(",")) {
            JsonObject service = services.get(toInt(id));
            if (service != null) {
                addLine(c, service);
                sum += service.get("offer_price").getAsInt();
                c.packageServices.add(service.get("service_id").getAsInt());
            }
        }
        c.packageCodeId = offer.get("code_id").getAsString();
        c.packageDiscount = Math.max(0, sum - offer.get("package_price").getAsInt());
        recalc(c);
        return ok(map("cart", cartJson(c), "message", "Services added to cart"));
    }

    private Map<String, Object> applySpecialOffer(User u, Map<String, String> f) {
        JsonObject code = findCode("special_codes", str(f, "promo_code").trim());
        if (code == null) {
            return fail("Invalid promo code", F_CART);
        }
        Cart c = openCart(u);
        if (c == null || c.id != toInt(str(f, "cart_id"))) {
            return fail("Cart not found", F_PROMO);
        }
        if (!c.promoCode.isEmpty()) {
            return fail("Promo code already applied", F_PROMO);
        }
        c.promoCode = code.get("code").getAsString();
        recalc(c);
        return ok(map("remaining_price", c.remaining, "promo_code_discount_price", c.discount,
                "credits_used", c.usedCredits, "promo_code", c.promoCode));
    }

    private Map<String, Object> cartBooking(User u, Map<String, String> f) {
        Cart c = openCart(u);
        if (c == null || c.id != toInt(str(f, "cart_id"))) {
            return fail("Cart not found", F_CART);
        }
        String date = str(f, "booking_date").trim();
        try {
            LocalDateTime.parse(date, BOOKING_DATE);
        } catch (DateTimeParseException e) {
            return fail("Invalid booking date", F_ERROR);
        }
        if (str(f, "address").isBlank()) {
            return fail("Please enter your address", F_ERROR);
        }
        recalc(c);
        c.booked = true;
        c.status = PENDING;
        c.date = date;
        c.address = str(f, "address").trim();
        c.city = str(f, "city");
        c.latitude = str(f, "latitude");
        c.longitude = str(f, "longitude");
        c.offset = str(f, "offset");
        c.persons = Math.max(1, toInt(str(f, "number_of_persons")));
        u.credits -= c.usedCredits;
        System.out.println("[backend] booking " + c.id + " for " + u.email + " at " + date + " UTC, Rs." + c.remaining);
        Map<String, Object> answer = ok(map());
        answer.put("message", "Your booking is confirmed");
        return answer;
    }

    private Map<String, Object> myBookings(User u, Map<String, String> f) {
        List<Object> ongoing = new ArrayList<>(), upcoming = new ArrayList<>(), past = new ArrayList<>();
        for (Cart c : carts.values()) {
            if (c.user != u || !c.booked) {
                continue;
            }
            Map<String, Object> item = map("cart_id", c.id, "address", c.address, "local_start_time", c.date,
                    "remaining_price", c.remaining, "total_price", String.valueOf(c.total), "status", c.status,
                    "cart_item", linesJson(c));
            (c.status == ONGOING ? ongoing : c.status <= CONFIRMED ? upcoming : past).add(item);
        }
        return ok(map("ongoing", ongoing, "upcoming", upcoming, "past", past));
    }

    private Map<String, Object> cartDetails(User u, Map<String, String> f) {
        Cart c = carts.get(toInt(str(f, "cart_id")));
        if (c == null || c.user != u) {
            return fail("Booking not found", F_ERROR);
        }
        if (!c.booked) {
            recalc(c);
        }
        return ok(map("cart", cartJson(c)));
    }

    private Map<String, Object> cancelCart(User u, Map<String, String> f) {
        Cart c = carts.get(toInt(str(f, "cart_id")));
        if (c == null || c.user != u || !c.booked) {
            return fail("Booking not found", F_ERROR);
        }
        if (c.status > CONFIRMED) {
            return fail("This booking can no longer be cancelled", F_ERROR);
        }
        if (str(f, "reason").isBlank()) {
            return fail("Please select a reason for cancellation", F_ERROR);
        }
        c.status = CANCELLED;
        c.cancelReason = str(f, "reason").trim();
        c.cancelDetails = str(f, "reason_details").trim();
        u.credits += c.usedCredits;
        System.out.println("[backend] booking " + c.id + " cancelled: " + c.cancelReason + " / " + c.cancelDetails);
        return ok(map("message", "Your booking has been cancelled"));
    }

    private Map<String, Object> giveRating(User u, Map<String, String> f) {
        String id = str(f, "cart_id").trim();
        Integer cartId = null;
        if (!id.isEmpty() && !id.equals("null")) {
            Cart c = carts.get(toInt(id));
            if (c == null || c.user != u || !c.booked) {
                return fail("Booking not found", F_ERROR);
            }
            cartId = c.id;
        }
        double rating;
        try {
            rating = Double.parseDouble(str(f, "rating").trim());
        } catch (NumberFormatException e) {
            return fail("Please give a rating", F_ERROR);
        }
        if (rating < 0 || rating > 5) {
            return fail("Rating must be between 0 and 5", F_ERROR);
        }
        ratings.add(new Rating(u.id, cartId, rating, str(f, "feedback_message").trim()));
        System.out.println("[backend] rating " + rating + " for booking " + cartId + " from " + u.email);
        return ok(map("message", "Thank you for your rating"));
    }

    // ---------------------------------------------------------------- helpers

    private Cart openCart(User u) {
        return carts.values().stream().filter(c -> c.user == u && !c.booked).findFirst().orElse(null);
    }

    private Cart openOrNewCart(User u) {
        Cart c = openCart(u);
        if (c == null) {
            c = new Cart();
            c.id = nextCartId++;
            c.user = u;
            carts.put(c.id, c);
        }
        return c;
    }

    private void addLine(Cart c, JsonObject service) {
        int serviceId = service.get("service_id").getAsInt();
        for (Line l : c.lines) {
            if (l.serviceId == serviceId) {
                l.quantity++;
                return;
            }
        }
        Line l = new Line();
        l.id = nextLineId++;
        l.serviceId = serviceId;
        l.name = service.get("name").getAsString();
        l.price = service.get("offer_price").getAsInt();
        l.time = service.get("duration").getAsInt();
        l.quantity = 1;
        c.lines.add(l);
    }

    /** Totals of an open cart: package discount, then promo discount, then the user's credits. */
    private void recalc(Cart c) {
        int sum = 0;
        c.totalTime = 0;
        for (Line l : c.lines) {
            sum += l.price * l.quantity;
            c.totalTime += l.time * l.quantity;
        }
        c.total = Math.max(0, sum - c.packageDiscount);
        JsonObject code = c.promoCode.isEmpty() ? null : findCode("special_codes", c.promoCode);
        int discount = code == null ? 0
                : code.has("percent") ? c.total * code.get("percent").getAsInt() / 100 : code.get("amount").getAsInt();
        c.discount = Math.min(c.total, discount);
        c.usedCredits = Math.max(0, Math.min(c.user.credits, c.total - c.discount));
        c.remaining = c.total - c.discount - c.usedCredits;
    }

    private Map<String, Object> cartJson(Cart c) {
        return map("cart_id", c.id, "cart_item", linesJson(c), "total_price", c.total, "credits", c.user.credits,
                "promo_code_discount_price", c.discount, "promo_code", c.promoCode, "used_credits", c.usedCredits,
                "total_service_time", String.valueOf(c.totalTime), "remaining_price", c.remaining,
                "local_start_time", c.date, "status", c.status, "address", c.address,
                "package_code_id", c.packageCodeId, "number_of_persons", c.persons);
    }

    private List<Object> linesJson(Cart c) {
        List<Object> lines = new ArrayList<>();
        for (Line l : c.lines) {
            lines.add(map("id", l.id, "service_id", l.serviceId, "service_name", l.name, "quantity", l.quantity,
                    "service_time", l.time, "service_price", l.price, "service_total_price", l.price * l.quantity));
        }
        return lines;
    }

    private Map<String, Object> profile(User u, String token, int flag) {
        Cart c = openCart(u);
        if (c != null) {
            recalc(c);
        }
        return map("flag", flag, "access_token", token, "user_id", u.id, "first_name", u.firstName,
                "last_name", u.lastName, "email", u.email, "mobile", u.mobile, "image", u.image, "age", u.age,
                "user_city", u.city, "credits", u.credits, "referral_code", u.referralCode,
                "cart", c == null ? null : cartJson(c), "offers", catalogue.get("offers"),
                "package_offer", catalogue.get("package_offer"), "cards", List.of(),
                "services", catalogue.get("services"), "notification", "",
                "update_popup", 0, "critical", 0, "update_message", "");
    }

    private void sendOtp(User u) {
        u.otp = Integer.toString(1000 + random.nextInt(9000));
        System.out.println("[backend] OTP for " + u.email + " (" + u.mobile + "): " + u.otp);
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    private User findByEmail(String email) {
        return users.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private JsonObject findCode(String list, String code) {
        for (JsonElement e : catalogue.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject findOffer(String codeId) {
        for (String list : new String[] {"offers", "package_offer"}) {
            for (JsonElement e : catalogue.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("code_id").getAsString().equals(codeId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Wraps an endpoint that needs the access token of a verified user. */
    private Endpoint authed(UserEndpoint endpoint) {
        return f -> {
            User u = tokens.get(str(f, "access_token"));
            if (u == null) {
                return fail("Invalid access token", F_TOKEN);
            }
            if (!u.verified) {
                return fail("Please verify your account first", F_VERIFY);
            }
            return endpoint.handle(u, f);
        };
    }

    private static Map<String, Object> ok(Object data) {
        return map("status", true, "error", "", "flag", 0, "data", data);
    }

    private static Map<String, Object> fail(String error, int flag) {
        return map("status", false, "error", error, "flag", flag, "data", map());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String str(Map<String, String> form, String key) {
        return form.getOrDefault(key, "");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
