// Stand-in for the app's backend (not available here): its state for the run and the answer of every endpoint, computed from the request and that state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * All data is kept as JSON rows in one object (table name -> array), named by the keys of the
 * response body, so a row goes out as it is stored, less its "_" keys. The catalogue and seed rows
 * come from catalogue.json. A request that fails with a business error leaves the state untouched.
 */
final class BackendState {

    /** A file part of a multipart request. */
    static final class Upload {
        final String name;
        final byte[] data;

        Upload(String pName, byte[] pData) {
            name = pName;
            data = pData;
        }
    }

    /** A business error: answered with HTTP 200, this code and this text. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int pCode, String pText) {
            super(pText);
            code = pCode;
        }
    }

    private static final Map<String, String> ENTITIES = new HashMap<>();
    static {
        String[] pairs = {"Partner", "partners", "Card", "cards", "CardOfferPoints", "cardOfferPoints",
                "Loyalty", "loyaltys", "Offer", "offers", "Office", "offices", "UserCard", "userCards",
                "UserOffer", "userOffers", "UserPartner", "userPartners", "UserTransaction", "userTransactions",
                "WallMessage", "wallMessages", "Commercial", "commercials", "PartnerExtProperties",
                "partnerExtProperties", "CardExtProperties", "cardExtProperties", "ActionPoints", "actionPoints",
                "Category", "categorys", "City", "citys", "ZIPCode", "zipCodes", "PartnerStaff", "partnerStaff",
                "UserNotification", "userNotifications"};
        for (int i = 0; i < pairs.length; i += 2) ENTITIES.put(pairs[i], pairs[i + 1]);
    }
    private static final List<String> PER_USER = Arrays.asList("userCards", "userOffers", "userPartners",
            "userTransactions", "userNotifications");
    private static final String[] PROFILE = {"title", "firstName", "lastName", "gender", "birthday", "phone",
            "address", "city", "cityId", "zip", "zipId", "county", "countyId", "country", "countryId",
            "recommendedBy", "recommendedByUserId"};
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*(<=|>=|!=|==|=|<|>)\\s*(-?\\d+)\\s*");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();
    private final Set<String> mCatalogueImages = new HashSet<>();
    private final SecureRandom mRandom = new SecureRandom();
    private JsonObject mDb;
    private long mLastStamp;
    private long mNowMillis;
    private String mNow;
    private volatile String mMinVersion;

    BackendState() {
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try (Reader reader = new InputStreamReader(BackendState.class.getResourceAsStream("/backend/catalogue.json"),
                StandardCharsets.UTF_8)) {
            mDb = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> table : mDb.entrySet()) {
            if (!table.getValue().isJsonArray()) continue;
            for (JsonObject row : rows(table.getKey())) {
                stamp();
                if (!row.has("modified")) put(row, "modified", mNow);
                for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                    String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
                    if (value.endsWith(".png") || value.endsWith(".jpg")) mCatalogueImages.add(value);
                }
            }
        }
        for (JsonObject offer : rows("offers")) put(offer, "modified2", str(offer, "modified"));
        for (JsonObject message : rows("wallMessages")) {
            put(message, "createDate", str(message, "modified"));
            put(message, "likesCount", likesOf(message).size());
        }
        mDb.add("bills", new JsonObject());
        mDb.add("checkIns", new JsonObject());
    }

    void setMinClientVersion(String pVersion) {
        mMinVersion = pVersion;
    }

    /** The answer for an API path (e.g. "Users/Login"), or null for an unknown path. */
    synchronized JsonObject handle(String pPath, JsonObject b, Map<String, Upload> pFiles) {
        stamp();
        JsonObject snapshot = mDb.deepCopy();
        try {
            if (isTooOld(str(b, "cliData")))
                return answer(9001, "This version of the app is no longer supported. Please install the update.");
            switch (pPath) {
                case "Users/Login": return login(b);
                case "Users/registerOnNotificationHub": return registerPushToken(b);
                case "Users/RegisterNewUser": return register(b);
                case "Users/SetUserProfile": return setProfile(b);
                case "Users/SetPassword": return setPassword(b);
                case "Users/ResetPassword": return resetPassword(b);
                case "Users/GetUserProfile": return withUser(answer(0, ""), user(lng(b, "userId")));
                case "Users/UploadImage": return uploadUserImage(b, pFiles);
                case "Sync/Sync": return sync(b);
                case "Action/ProccessQR": return useCoupon(b, true);
                case "Action/UseOfferWithRacun": return useCoupon(b, false);
                case "Action/ProccessRacun": return billForCard(b);
                case "Action/Checkin": return checkIn(b);
                case "Action/UserAction": return reserveTable(b);
                case "Action/ProccessCards": return processCards(b);
                case "Action/UserCustomCardAddUpdate": return customCard(b, pFiles);
                case "Action/ProcessUserNotifications": return processNotifications(b);
                case "Action/SendMessage": return sendMessage(b, false);
                case "Action/ReplyMessage": return sendMessage(b, true);
                case "Action/ProccessOffers": return processOffers(b);
                case "Wall/AddMessage": return postWallMessage(b, null);
                case "File/PostWallImage": return postWallMessage(b, pFiles.get("attachment"));
                case "Wall/LikeMessage": return like(b);
                default: return null;
            }
        } catch (Fail f) {
            mDb = snapshot;
            return answer(f.code, f.getMessage());
        } catch (RuntimeException e) {
            mDb = snapshot;
            throw e;
        }
    }

    /** An uploaded image, or a plain one-colour placeholder for an image name of the catalogue. */
    byte[] image(String pPath) {
        byte[] data = mImages.get(pPath);
        if (data == null && mCatalogueImages.contains(pPath.substring(pPath.lastIndexOf('/') + 1))) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor((pPath.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
            graphics.fillRect(0, 0, 64, 64);
            graphics.dispose();
            data = encode(image, "png");
        }
        return data;
    }

    // USERS

    private JsonObject login(JsonObject b) {
        JsonObject u;
        if ("Facebook".equals(str(b, "loginType"))) {
            String extId = str(b, "extId");
            u = find("users", r -> extId != null && extId.equals(str(r, "_facebookId")));
            if (u == null) throw new Fail(401, "No account is registered for this Facebook profile.");
            put(u, "_facebookToken", str(b, "sicret"));
        } else {
            u = userByEmail(str(b, "email"));
            if (u == null || str(u, "_password") == null || !str(u, "_password").equals(str(b, "sicret")))
                throw new Fail(401, "Wrong e-mail address or password.");
        }
        return withUser(answer(0, ""), u);
    }

    private JsonObject register(JsonObject b) {
        String type = str(b, "loginType");
        String email = nz(str(b, "email")).trim();
        String extId = str(b, "extId");
        if (!EMAIL.matcher(email).matches()) throw new Fail(400, "Please enter a valid e-mail address.");
        if (userByEmail(email) != null) throw new Fail(409, "An account with the e-mail address " + email + " already exists.");
        if ("Facebook".equals(type)) {
            if (isEmpty(extId)) throw new Fail(400, "The Facebook profile is missing.");
            if (find("users", r -> extId.equals(str(r, "_facebookId"))) != null)
                throw new Fail(409, "This Facebook profile is already registered.");
        } else if ("Loyalty".equals(type)) {
            if (isEmpty(str(b, "sicret"))) throw new Fail(400, "Please enter a password.");
            if (b.has("sicretNew") && !str(b, "sicret").equals(str(b, "sicretNew")))
                throw new Fail(400, "The passwords do not match.");
        } else {
            throw new Fail(400, "Unknown login type " + type + ".");
        }
        JsonObject u = insert("users");
        put(u, "loginType", type);
        put(u, "email", email);
        put(u, "_password", "Loyalty".equals(type) ? str(b, "sicret") : null);
        put(u, "_facebookId", "Facebook".equals(type) ? extId : null);
        put(u, "_facebookToken", str(b, "userToken"));
        copyProfile(b, u);
        return withUser(answer(0, ""), u);
    }

    /** The request carries no user id: the user is the one with the e-mail address. The image is set only by upload. */
    private JsonObject setProfile(JsonObject b) {
        JsonObject u = userByEmail(str(b, "email"));
        if (u == null) throw new Fail(404, "No account is registered with this e-mail address.");
        if (!isEmpty(str(b, "sicretNew"))) {
            checkPassword(u, str(b, "sicret"));
            put(u, "_password", str(b, "sicretNew"));
        }
        copyProfile(b, u);
        touch(u);
        return withUser(answer(0, "Your profile has been saved."), u);
    }

    /** Here sicret is the new password and sicretNew its confirmation. */
    private JsonObject setPassword(JsonObject b) {
        JsonObject u = row("users", lng(b, "userId"));
        if (u == null) u = userByEmail(str(b, "email"));
        if (u == null) throw new Fail(404, "No account is registered with this e-mail address.");
        checkPassword(u, str(b, "sicretOld"));
        if (isEmpty(str(b, "sicret"))) throw new Fail(400, "Please enter a new password.");
        if (!str(b, "sicret").equals(str(b, "sicretNew"))) throw new Fail(400, "The passwords do not match.");
        put(u, "_password", str(b, "sicret"));
        touch(u);
        return withUser(answer(0, "Your password has been changed."), u);
    }

    /** There is no mail here, so the new temporary password is told in the answer. */
    private JsonObject resetPassword(JsonObject b) {
        JsonObject u = userByEmail(str(b, "email"));
        if (u == null) throw new Fail(404, "No account is registered with this e-mail address.");
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 7; i++) password.append((char) ('a' + mRandom.nextInt(26)));
        password.append(mRandom.nextInt(10));
        put(u, "_password", password.toString());
        return answer(0, "Your new temporary password is " + password + ". Please change it in your profile.");
    }

    private JsonObject registerPushToken(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        String token = str(b, "notificationToken");
        if (isEmpty(token)) throw new Fail(400, "The notification token is missing.");
        if (!u.has("_tokens")) u.add("_tokens", new JsonArray());
        if (!u.getAsJsonArray("_tokens").contains(new JsonPrimitive(token))) u.getAsJsonArray("_tokens").add(token);
        return answer(0, "");
    }

    private JsonObject uploadUserImage(JsonObject b, Map<String, Upload> pFiles) {
        JsonObject u = user(lng(b, "userId"));
        Upload upload = pFiles.get("attachment");
        if (upload == null) throw new Fail(400, "No picture was sent.");
        put(u, "image", store("User/", u, upload));
        touch(u);
        return withUser(answer(0, ""), u);
    }

    // SYNC

    /**
     * Every entity of the body gives the rows changed after its fromDate (Offer: or after fromDate2
     * by modified2) that pass its filter; maxItems > 0 keeps the newest by id. Per-user tables give
     * the rows of the body's user. MessageLike gives the wall messages with likes that changed since
     * and pass its filter.
     */
    private JsonObject sync(JsonObject b) {
        Long userId = lng(b, "userId");
        JsonObject response = answer(0, "");
        for (JsonElement element : array(b, "syncEntityes")) {
            JsonObject entity = element.getAsJsonObject();
            String name = str(entity, "entity");
            String from = norm(str(entity, "fromDate"));
            String from2 = norm(str(entity, "fromDate2"));
            if ("MessageLike".equals(name)) {
                for (JsonObject message : rows("wallMessages")) {
                    for (JsonObject like : likesOf(message)) {
                        if ((from == null || isLater(str(like, "modified"), from)) && matches(like, str(entity, "filter"))) {
                            add(response, "wallMessages", message);
                            break;
                        }
                    }
                }
                continue;
            }
            String table = ENTITIES.get(name);
            if (table == null) throw new Fail(400, "Unknown entity " + name + ".");
            if ("userOffers".equals(table) && row("users", userId) != null) {
                // Each coupon the user sees has its one type-1 row: the app counts purchases on it.
                for (JsonObject offer : rows("offers")) if (nz(lng(offer, "offerType")) > 1) details(row("users", userId), offer);
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : rows(table)) {
                if (PER_USER.contains(table)
                        && !Objects.equals(userId, lng(r, "userNotifications".equals(table) ? "_owner" : "userId"))) continue;
                boolean changed = from == null || isLater(str(r, "modified"), from) || isLater(str(r, "modified2"), from2);
                if (changed && matches(r, str(entity, "filter"))) found.add(r);
            }
            Long maxItems = lng(entity, "maxItems");
            if (maxItems != null && maxItems > 0) {
                found.sort((x, y) -> Long.compare(lng(y, "id"), lng(x, "id")));
                found = found.subList(0, (int) Math.min(maxItems, found.size()));
            }
            for (JsonObject r : found) add(response, table, r);
        }
        return response;
    }

    /** Filters such as "userId = 42", "partnerId=3" or "id<17 && partnerId=3". */
    private static boolean matches(JsonObject r, String pFilter) {
        if (pFilter == null || pFilter.trim().isEmpty()) return true;
        for (String condition : pFilter.split("&&")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches()) throw new Fail(400, "Unsupported filter " + pFilter + ".");
            Long value = lng(r, m.group(1));
            if (value == null) return false;
            int c = Long.compare(value, Long.parseLong(m.group(3)));
            switch (m.group(2)) {
                case "<": if (c >= 0) return false; break;
                case ">": if (c <= 0) return false; break;
                case "<=": if (c > 0) return false; break;
                case ">=": if (c < 0) return false; break;
                case "!=": if (c == 0) return false; break;
                default: if (c != 0) return false;
            }
        }
        return true;
    }

    // CARDS, POINTS, CHECK-IN, RESERVATION

    private JsonObject processCards(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject response = answer(0, "");
        int removed = 0;
        for (JsonElement element : array(b, "cards")) {
            JsonObject entity = element.getAsJsonObject();
            String action = nz(str(entity, "action"));
            if ("ADD".equals(action)) {
                JsonObject card = row("cards", lng(entity, "cardId"));
                if (card == null || !isValid(card) || !bool(card, "canUserAdd")) throw new Fail(400, "This card cannot be added.");
                for (JsonObject held : userCards(u, true)) {
                    JsonObject heldCard = row("cards", lng(held, "cardId"));
                    if (heldCard != null && Objects.equals(lng(heldCard, "cardGroupId"), lng(card, "cardGroupId")))
                        throw new Fail(409, "You already have the " + str(heldCard, "title") + ", a card of the same programme.");
                }
                JsonObject userCard = newUserCard(u);
                put(userCard, "cardId", lng(card, "id"));
                put(userCard, "actions", nz(str(card, "_actions")));
                add(response, "userCards", userCard);
                Long ownerId = lng(card, "ownerId");
                if (find("userPartners", r -> Objects.equals(lng(r, "userId"), lng(u, "id")) && Objects.equals(lng(r, "partnerId"), ownerId)) == null) {
                    JsonObject userPartner = insert("userPartners");
                    put(userPartner, "userId", lng(u, "id"));
                    put(userPartner, "partnerId", ownerId);
                    put(userPartner, "validFrom", mNow);
                    add(response, "userPartners", userPartner);
                }
                put(response, "text", "The " + str(card, "title") + " has been added to your cards.");
            } else if ("REMOVE".equals(action)) {
                JsonObject userCard = row("userCards", lng(entity, "userCardId"));
                if (userCard == null || !Objects.equals(lng(userCard, "userId"), lng(u, "id")))
                    throw new Fail(404, "This card is not among your cards.");
                put(userCard, "validTo", mFormat.format(new Date(mNowMillis - 1000)));
                touch(userCard);
                add(response, "userCards", userCard);
                removed++;
                put(response, "text", removed == 1 ? "The card has been removed." : removed + " cards have been removed.");
            } else if ("ORDER".equals(action) || "FAVORITE".equals(action) || "NOT_FAVORITE".equals(action)) {
                JsonObject userCard = heldUserCard(u, row("cards", lng(entity, "cardId")));
                if (userCard == null) throw new Fail(404, "This card is not among your cards.");
                if ("ORDER".equals(action)) put(userCard, "order", lng(entity, "data"));
                else put(userCard, "_favorite", "FAVORITE".equals(action));
                touch(userCard);
                add(response, "userCards", userCard);
            } else {
                throw new Fail(400, "Unknown card action " + action + ".");
            }
        }
        return response;
    }

    /** A custom card: no userCardId creates one; a part left out keeps what the card has. */
    private JsonObject customCard(JsonObject b, Map<String, Upload> pFiles) {
        JsonObject u = user(lng(b, "userId"));
        Long userCardId = lng(b, "userCardId");
        JsonObject userCard = row("userCards", userCardId);
        if (userCardId != null && (userCard == null || !Objects.equals(lng(userCard, "userId"), lng(u, "id"))
                || userCard.has("cardId"))) throw new Fail(404, "This card is not among your cards.");
        String title = b.has("title") ? str(b, "title") : userCard == null ? null : str(userCard, "title");
        if (isEmpty(title) || title.trim().isEmpty()) throw new Fail(400, "Please enter the name of the card.");
        if (userCard == null) userCard = newUserCard(u);
        for (String key : new String[]{"title", "barcode", "barcodeType", "cardNumber"}) {
            if (b.has(key)) put(userCard, key, str(b, key));
        }
        for (String key : new String[]{"image1", "image2", "image3"}) {
            if (pFiles.containsKey(key)) put(userCard, key, store("", u, pFiles.get(key)));
        }
        touch(userCard);
        return add(answer(0, "Your card " + title + " has been " + (userCardId == null ? "created." : "saved.")),
                "userCards", userCard);
    }

    /** Points by the bill rule of the catalogue (stamps for a stamp card); each bill counts once. */
    private JsonObject billForCard(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject card = row("cards", lng(b, "cardId"));
        JsonObject userCard = heldUserCard(u, card);
        if (userCard == null) throw new Fail(404, "This card is not among your cards.");
        JsonObject rule = mDb.getAsJsonObject("rules").getAsJsonObject("bill");
        double amount = billAmount(str(b, "data"));
        long points = isStampCard(card) ? nz(lng(rule, "stampsPerBill"))
                : (long) Math.floor(amount * rule.get("pointsPerUnit").getAsDouble());
        if (points <= 0) throw new Fail(400, "The amount of this bill is too small to earn " + unit(card) + ".");
        useBill("card" + lng(card, "ownerId"), str(b, "data"));
        String amountText = String.format(Locale.ROOT, "%.2f", amount);
        JsonObject response = answer(0, "You earned " + points + " " + unit(card) + " with your bill of " + amountText + ".");
        credit(response, u, userCard, card, points, lng(card, "ownerId"), null, "Bill of " + amountText, 1);
        return response;
    }

    /** The partner's CHECKIN_POINTS, once a day per office. */
    private JsonObject checkIn(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject card = row("cards", lng(b, "cardId"));
        JsonObject userCard = heldUserCard(u, card);
        if (userCard == null) throw new Fail(404, "This card is not among your cards.");
        JsonObject office = row("offices", lng(b, "officeId"));
        if (office == null || !isValid(office)) throw new Fail(404, "This place is unknown.");
        Long partnerId = lng(office, "partnerId");
        String place = str(office, "text");
        if (!accepts(card, partnerId)) throw new Fail(403, "The " + str(card, "title") + " is not accepted at " + place + ".");
        JsonObject action = actionPoints("CHECKIN_POINTS", partnerId, lng(office, "id"), lng(card, "id"));
        if (action == null) throw new Fail(404, "There are no check-in points at " + place + ".");
        String key = lng(u, "id") + "|" + lng(office, "id") + "|" + mNow.substring(0, 10);
        if (mDb.getAsJsonObject("checkIns").has(key)) throw new Fail(409, "You have already checked in at " + place + " today.");
        mDb.getAsJsonObject("checkIns").addProperty(key, mNow);
        double points = dbl(action, "points");
        JsonObject response = answer(0, "You checked in at " + place + " and earned " + num(points) + " " + unit(card) + ".");
        credit(response, u, userCard, card, points, partnerId, lng(office, "id"), "Check-in at " + place, 2);
        newWallMessage(u, partnerId, lng(office, "id"), "Checked in at " + place + ".", null);
        return response;
    }

    /** The reservation is confirmed by a message from the partner to the user, linking the partner's web page. */
    private JsonObject reserveTable(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject data = parseData(str(b, "data"));
        if (!"TABLE_RESERVATION".equals(str(data, "action"))) throw new Fail(400, "Unknown action " + str(data, "action") + ".");
        JsonObject office = row("offices", lng(data, "officeId"));
        if (office == null || !isValid(office)) throw new Fail(400, "Please choose a place.");
        Long partnerId = lng(office, "partnerId");
        String place = str(office, "text");
        boolean allowed = false;
        for (JsonObject userCard : userCards(u, true)) {
            JsonObject card = row("cards", lng(userCard, "cardId"));
            allowed |= card != null && accepts(card, partnerId)
                    && Arrays.asList(nz(str(userCard, "actions")).split(";")).contains("TABLE_RESERVATION");
        }
        if (!allowed) throw new Fail(403, "Table reservation is not available at " + place + ".");
        String from = norm(str(data, "from"));
        if (from == null) throw new Fail(400, "Please choose the date and time.");
        if (from.substring(0, 10).compareTo(mNow.substring(0, 10)) < 0) throw new Fail(400, "The reservation date is in the past.");
        long persons = nz(lng(data, "persons"));
        long table = nz(lng(data, "resourceId"));
        if (persons <= 0 && table <= 0) throw new Fail(400, "Please enter the table or the number of persons.");
        JsonObject partner = row("partners", partnerId);
        JsonObject n = newNotification(u, str(partner, "name"), partnerEmail(partner), imageOf("Partner/", str(partner, "imageLogo")), partnerId,
                fullName(u), str(u, "email"), imageOf("User/", str(u, "image")), lng(u, "id"),
                "Table reservation at " + place,
                "Thank you for your reservation at " + place + ", " + str(office, "address") + ", on " + from.substring(0, 10)
                        + " at " + from.substring(11, 16) + " (UTC)" + (persons > 0 ? " for " + persons + (persons == 1 ? " person" : " persons") : "")
                        + (table > 0 ? ", table " + table : "") + "."
                        + (isEmpty(str(data, "message")) ? "" : " Your message: " + str(data, "message")));
        put(n, "isRead", false);
        JsonObject web = find("partnerExtProperties", r -> Objects.equals(lng(r, "partnerId"), partnerId) && "WWW".equals(str(r, "type")));
        put(n, "url", web == null ? null : str(web, "value"));
        return add(answer(0, "Your table reservation has been sent to " + place + "."), "userNotifications", n);
    }

    // OFFERS AND COUPONS

    private JsonObject processOffers(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject response = answer(0, "");
        for (JsonElement element : array(b, "offers")) {
            JsonObject entity = element.getAsJsonObject();
            JsonObject offer = row("offers", lng(entity, "offerId"));
            if (offer == null) throw new Fail(404, "This offer is no longer available.");
            String action = nz(str(entity, "data"));
            if ("BUY".equals(action)) {
                buy(response, u, offer, lng(entity, "cardId"));
            } else if ("FAVORITE".equals(action) || "NOT_FAVORITE".equals(action)) {
                JsonObject userOffer;
                if (lng(entity, "userOfferId") != null) {
                    userOffer = row("userOffers", lng(entity, "userOfferId"));
                    if (userOffer == null || !Objects.equals(lng(userOffer, "userId"), lng(u, "id")))
                        throw new Fail(404, "This coupon is not among your coupons.");
                } else {
                    userOffer = details(u, offer);
                }
                put(userOffer, "isFavorite", "FAVORITE".equals(action));
                touch(userOffer);
                add(response, "userOffers", userOffer);
            } else {
                throw new Fail(400, "Unknown offer action " + action + ".");
            }
        }
        return response;
    }

    /** A coupon (offer type 2 or 3) for the points of its CardOfferPoints, within maxUsage (0 = no limit). */
    private void buy(JsonObject pResponse, JsonObject u, JsonObject offer, Long pCardId) {
        String title = str(offer, "title");
        long type = nz(lng(offer, "offerType"));
        if ((type != 2 && type != 3) || !bool(offer, "isVisible") || bool(offer, "isAutoBuy") || !isValid(offer)
                || isLater(mNow, norm(str(offer, "expires")))) throw new Fail(400, "The coupon " + title + " cannot be bought.");
        JsonObject card = row("cards", pCardId != null ? pCardId : lng(offer, "cardId"));
        JsonObject userCard = heldUserCard(u, card);
        JsonObject heldCard = card;
        for (JsonObject held : userCards(u, true)) {
            JsonObject c = row("cards", lng(held, "cardId"));
            if (userCard == null && c != null && Objects.equals(lng(c, "cardGroupId"), lng(offer, "cardGroupId"))) {
                userCard = held;
                heldCard = c;
            }
        }
        if (userCard == null) throw new Fail(403, "You need the " + (card == null ? "partner's card" : str(card, "title")) + " to buy this coupon.");
        JsonObject price = cardOfferPoints(heldCard, offer);
        if (price == null) price = cardOfferPoints(card, offer);
        if (price == null) throw new Fail(400, "The coupon " + title + " cannot be bought with points.");
        long cost = lng(price, "pointsValue") != null ? lng(price, "pointsValue") : nz(lng(price, "points"));
        JsonObject details = details(u, offer);
        long maxUsage = nz(lng(offer, "maxUsage"));
        if (maxUsage < 0 || (maxUsage > 0 && nz(lng(details, "timesCreated")) >= maxUsage))
            throw new Fail(409, "You have already bought all the coupons " + title + " you can.");
        double balance = dbl(userCard, "points");
        if (balance < cost)
            throw new Fail(402, "The coupon costs " + cost + " " + unit(heldCard) + ", but you have " + num(balance) + ".");
        JsonObject coupon = newUserOffer(u, offer, 2);
        put(coupon, "statusText", "Bought");
        put(coupon, "isBought", true);
        put(coupon, "pointsBought", cost);
        put(coupon, "timesCreated", 1);
        put(coupon, "bought", mNow);
        put(coupon, "expires", str(offer, "expires"));
        put(details, "timesCreated", nz(lng(details, "timesCreated")) + 1);
        touch(details);
        add(pResponse, "userOffers", coupon);
        add(pResponse, "userOffers", details);
        credit(pResponse, u, userCard, heldCard, -cost, lng(offer, "partnerId"), lng(offer, "officeId"), "Coupon " + title, 1);
        put(pResponse, "text", "You bought the coupon " + title + " for " + cost + " " + unit(heldCard) + ".");
    }

    /** A bought coupon is used once, with a QR code of one of the partner's offices or with a bill. */
    private JsonObject useCoupon(JsonObject b, boolean pWithQr) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject coupon = row("userOffers", lng(b, "userOfferId"));
        if (coupon == null || !Objects.equals(lng(coupon, "userId"), lng(u, "id")) || nz(lng(coupon, "userOfferType")) != 2)
            throw new Fail(404, "This coupon is not among your coupons.");
        if (!bool(coupon, "isBought")) throw new Fail(409, "This coupon has not been bought.");
        if (bool(coupon, "isUsed")) throw new Fail(409, "This coupon has already been used.");
        if (isLater(mNow, norm(str(coupon, "expires")))) throw new Fail(410, "This coupon has expired.");
        JsonObject offer = row("offers", lng(coupon, "offerId"));
        JsonObject partner = row("partners", lng(offer, "partnerId"));
        if (pWithQr) {
            Matcher m = Pattern.compile(mDb.getAsJsonObject("rules").get("couponQrPattern").getAsString()).matcher(nz(str(b, "data")));
            JsonObject office = m.find() ? row("offices", Long.valueOf(m.group(1))) : null;
            if (office == null || !Objects.equals(lng(office, "partnerId"), lng(offer, "partnerId")))
                throw new Fail(400, "This QR code does not belong to " + str(partner, "name") + ".");
        } else {
            billAmount(str(b, "data"));
            useBill("coupon" + lng(offer, "partnerId"), str(b, "data"));
        }
        put(coupon, "isUsed", true);
        put(coupon, "used", mNow);
        put(coupon, "statusText", "Used");
        touch(coupon);
        JsonObject details = details(u, offer);
        put(details, "timesUsed", nz(lng(details, "timesUsed")) + 1);
        touch(details);
        JsonObject response = answer(0, "The coupon " + str(offer, "title") + " has been used at " + str(partner, "name") + ".");
        add(response, "userOffers", coupon);
        return add(response, "userOffers", details);
    }

    /** The user's one type-1 row of an offer, or of its offer group, made when missing. */
    private JsonObject details(JsonObject u, JsonObject offer) {
        Long groupId = lng(offer, "offerGroupId");
        JsonObject found = find("userOffers", r -> Objects.equals(lng(r, "userId"), lng(u, "id")) && nz(lng(r, "userOfferType")) == 1
                && (groupId != null ? groupId.equals(lng(r, "offerGroupId")) : Objects.equals(lng(r, "offerId"), lng(offer, "id"))));
        return found != null ? found : newUserOffer(u, offer, 1);
    }

    private JsonObject newUserOffer(JsonObject u, JsonObject offer, long pType) {
        JsonObject userOffer = insert("userOffers");
        put(userOffer, "userId", lng(u, "id"));
        for (String key : new String[]{"offerGroupId", "cardGroupId", "order1", "order2"}) put(userOffer, key, lng(offer, key));
        put(userOffer, "offerId", lng(offer, "id"));
        put(userOffer, "userOfferType", pType);
        for (String key : new String[]{"isFavorite", "isGift", "isBought", "isUsed"}) put(userOffer, key, false);
        put(userOffer, "timesCreated", 0);
        put(userOffer, "timesUsed", 0);
        put(userOffer, "validFrom", mNow);
        return userOffer;
    }

    // MESSAGES

    private JsonObject processNotifications(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject response = answer(0, "");
        for (JsonElement element : array(b, "userNotifications")) {
            JsonObject entity = element.getAsJsonObject();
            JsonObject n = row("userNotifications", lng(entity, "userNotificationId"));
            if (n == null || !Objects.equals(lng(n, "_owner"), lng(u, "id"))) throw new Fail(404, "This message is not among your messages.");
            if ("SET_READ".equals(str(entity, "data"))) {
                put(n, "isRead", true);
                put(n, "read", mNow);
            } else if ("DELETE".equals(str(entity, "data"))) {
                put(n, "deleted", mNow);
            } else {
                throw new Fail(400, "Unknown message action " + str(entity, "data") + ".");
            }
            touch(n);
            add(response, "userNotifications", n);
        }
        return response;
    }

    /**
     * One message to each partner of toIds (partner ids joined by ";"); the sender keeps a read copy.
     * In a reply the id the client took from the original's fromId stands for the original's other party.
     */
    private JsonObject sendMessage(JsonObject b, boolean pReply) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject data = parseData(str(b, "data"));
        JsonObject parent = pReply ? row("userNotifications", lng(data, "parentMessageId")) : null;
        if (pReply && (parent == null || !Objects.equals(lng(parent, "_owner"), lng(u, "id"))))
            throw new Fail(404, "The message you reply to is not among your messages.");
        List<JsonObject> partners = new ArrayList<>();
        for (String id : nz(str(data, "toIds")).split(";")) {
            if (id.trim().isEmpty()) continue;
            if (pReply && id.trim().equals(String.valueOf(lng(parent, "fromId"))))
                id = String.valueOf(lng(parent, bool(parent, "_sent") ? "toId" : "fromId"));
            JsonObject partner = id.trim().matches("\\d{1,18}") ? row("partners", Long.valueOf(id.trim())) : null;
            if (partner == null) throw new Fail(404, "Unknown recipient " + id + ".");
            partners.add(partner);
        }
        if (partners.isEmpty()) throw new Fail(400, "Please choose a recipient.");
        if (isEmpty(str(data, "title"))) throw new Fail(400, "Please enter a subject.");
        if (isEmpty(str(data, "message"))) throw new Fail(400, "Please enter a message.");
        JsonObject response = answer(0, "Your message has been sent.");
        for (JsonObject partner : partners) {
            JsonObject n = newNotification(u, fullName(u), str(u, "email"), imageOf("User/", str(u, "image")), lng(u, "id"),
                    str(partner, "name"), partnerEmail(partner), imageOf("Partner/", str(partner, "imageLogo")), lng(partner, "id"),
                    str(data, "title"), str(data, "message"));
            put(n, "isRead", true);
            put(n, "read", mNow);
            put(n, "_parentId", parent == null ? null : lng(parent, "id"));
            put(n, "_sent", true);
            add(response, "userNotifications", n);
        }
        return response;
    }

    private JsonObject newNotification(JsonObject pOwner, String pFrom, String pFromEmail, String pFromImage, Long pFromId,
                                       String pTo, String pToEmail, String pToImage, Long pToId, String pTitle, String pMessage) {
        JsonObject n = insert("userNotifications");
        put(n, "_owner", lng(pOwner, "id"));
        Object[] values = {"from", pFrom, "fromEmail", pFromEmail, "fromImage", pFromImage, "fromId", pFromId, "to", pTo,
                "toEmail", pToEmail, "toImage", pToImage, "toId", pToId, "title", pTitle, "message", pMessage,
                "isReadGlobal", false, "created", mNow};
        for (int i = 0; i < values.length; i += 2) put(n, (String) values[i], values[i + 1]);
        return n;
    }

    // WALL

    /** A text post, or a picture post (with its .tumb thumbnail) that earns the partner's WALL_PICTURE_POINTS. */
    private JsonObject postWallMessage(JsonObject b, Upload pImage) {
        JsonObject u = user(lng(b, "userId"));
        String text = nz(str(b, "data")).trim();
        Long partnerId = lng(b, "partnerId");
        Long officeId = lng(b, "officeId");
        JsonObject office = row("offices", officeId);
        if ((officeId != null && office == null) || (partnerId != null && row("partners", partnerId) == null))
            throw new Fail(404, "This place is unknown.");
        if (partnerId == null && office != null) partnerId = lng(office, "partnerId");
        if (office != null && !Objects.equals(partnerId, lng(office, "partnerId"))) throw new Fail(400, "This place is unknown.");
        if (pImage == null) {
            if (text.isEmpty()) throw new Fail(400, "Please write a message.");
            newWallMessage(u, partnerId, officeId, text, null);
            return answer(0, "");
        }
        JsonObject response = answer(0, "Your picture has been posted.");
        JsonObject action = partnerId == null ? null : actionPoints("WALL_PICTURE_POINTS", partnerId, officeId, null);
        for (JsonObject userCard : userCards(u, true)) {
            JsonObject card = row("cards", lng(userCard, "cardId"));
            if (action != null && card != null && accepts(card, partnerId)) {
                double points = dbl(action, "points");
                credit(response, u, userCard, card, points, partnerId, officeId, "Picture on the wall", 2);
                put(response, "text", "Your picture has been posted. You earned " + num(points) + " " + unit(card) + ".");
                break;
            }
        }
        String name = store("Wall/", u, pImage);
        mImages.put("Wall/" + name + ".tumb", thumbnail(pImage.data));
        newWallMessage(u, partnerId, officeId, text, name);
        return response;
    }

    private JsonObject like(JsonObject b) {
        JsonObject u = user(lng(b, "userId"));
        JsonObject message = row("wallMessages", lng(b, "messageId"));
        if (message == null) throw new Fail(404, "This message no longer exists.");
        if (Objects.equals(lng(message, "userId"), lng(u, "id"))) throw new Fail(403, "You cannot like your own message.");
        if (likesOf(message).stream().anyMatch(r -> Objects.equals(lng(r, "userId"), lng(u, "id"))))
            throw new Fail(409, "You already like this message.");
        JsonObject like = insert("messageLikes");
        put(like, "wallMessageId", lng(message, "id"));
        put(like, "userId", lng(u, "id"));
        put(like, "fullName", fullName(u));
        put(like, "userImage", str(u, "image"));
        put(like, "createDate", mNow);
        List<JsonObject> likes = likesOf(message);
        put(message, "likesCount", likes.size());
        touch(message);
        JsonObject response = answer(0, "");
        put(response, "wallMessageId", lng(message, "id"));
        put(response, "likes", likes.size());
        for (JsonObject r : likes) add(response, "messageLikes", r);
        return response;
    }

    private void newWallMessage(JsonObject u, Long pPartnerId, Long pOfficeId, String pText, String pImage) {
        JsonObject message = insert("wallMessages");
        Object[] values = {"userId", lng(u, "id"), "fullName", fullName(u), "userImage", str(u, "image"), "message", pText,
                "image", pImage, "type", pImage == null ? 1 : 2, "likesCount", 0, "createDate", mNow,
                "partnerId", pPartnerId, "officeId", pOfficeId};
        for (int i = 0; i < values.length; i += 2) put(message, (String) values[i], values[i + 1]);
    }

    private List<JsonObject> likesOf(JsonObject pMessage) {
        List<JsonObject> likes = new ArrayList<>();
        for (JsonObject like : rows("messageLikes")) {
            if (Objects.equals(lng(like, "wallMessageId"), lng(pMessage, "id"))) likes.add(like);
        }
        return likes;
    }

    // HELPERS FOR THE DOMAIN

    private JsonObject user(Long pId) {
        JsonObject u = row("users", pId);
        if (u == null) throw new Fail(401, "Please sign in first.");
        return u;
    }

    private JsonObject userByEmail(String pEmail) {
        String email = nz(pEmail).trim();
        return find("users", r -> email.equalsIgnoreCase(str(r, "email")));
    }

    private void checkPassword(JsonObject u, String pPassword) {
        if (str(u, "_password") != null && !str(u, "_password").equals(pPassword))
            throw new Fail(403, "The current password is wrong.");
    }

    private void copyProfile(JsonObject b, JsonObject u) {
        for (String key : PROFILE) {
            String value = "birthday".equals(key) ? norm(str(b, key)) : str(b, key);
            if (value == null) u.remove(key);
            else if ("birthday".equals(key)) put(u, key, value.substring(0, 10) + "T00:00:00.000");
            else u.add(key, b.get(key).deepCopy());
        }
    }

    private static String fullName(JsonObject u) {
        String name = (nz(str(u, "firstName")) + " " + nz(str(u, "lastName"))).trim();
        return name.isEmpty() ? str(u, "email") : name;
    }

    /** The user's program cards still held (validTo null), or all the user's cards. */
    private List<JsonObject> userCards(JsonObject u, boolean pHeldProgramCards) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject r : rows("userCards")) {
            if (Objects.equals(lng(r, "userId"), lng(u, "id")) && (!pHeldProgramCards || r.has("cardId") && !r.has("validTo"))) cards.add(r);
        }
        return cards;
    }

    private JsonObject heldUserCard(JsonObject u, JsonObject pCard) {
        for (JsonObject r : userCards(u, true)) {
            if (pCard != null && Objects.equals(lng(r, "cardId"), lng(pCard, "id"))) return r;
        }
        return null;
    }

    private JsonObject newUserCard(JsonObject u) {
        JsonObject userCard = insert("userCards");
        put(userCard, "userId", lng(u, "id"));
        put(userCard, "points", 0);
        put(userCard, "order", userCards(u, false).size());
        put(userCard, "validFrom", mNow);
        return userCard;
    }

    private static boolean accepts(JsonObject pCard, Long pPartnerId) {
        return Objects.equals(lng(pCard, "ownerId"), pPartnerId)
                || pCard.has("partners") && pCard.getAsJsonArray("partners").contains(new JsonPrimitive(pPartnerId));
    }

    private static boolean isStampCard(JsonObject pCard) {
        return nz(lng(pCard, "cardType")) == 2;
    }

    private static String unit(JsonObject pCard) {
        return pCard != null && isStampCard(pCard) ? "stamps" : "points";
    }

    private JsonObject actionPoints(String pAction, Long pPartnerId, Long pOfficeId, Long pCardId) {
        return find("actionPoints", r -> pAction.equals(str(r, "action")) && Objects.equals(lng(r, "partnerId"), pPartnerId)
                && isValid(r) && (!r.has("locationId") || Objects.equals(lng(r, "locationId"), pOfficeId))
                && (!r.has("cardId") || Objects.equals(lng(r, "cardId"), pCardId)));
    }

    private JsonObject cardOfferPoints(JsonObject pCard, JsonObject pOffer) {
        return pCard == null ? null : find("cardOfferPoints", r -> Objects.equals(lng(r, "cardId"), lng(pCard, "id"))
                && Objects.equals(lng(r, "offerId"), lng(pOffer, "id")) && isValid(r));
    }

    private String partnerEmail(JsonObject pPartner) {
        JsonObject email = find("partnerExtProperties", r -> Objects.equals(lng(r, "partnerId"), lng(pPartner, "id"))
                && "EMAIL".equals(str(r, "type")));
        return email == null ? null : str(email, "value");
    }

    /** Message pictures are looked up in the image root, so they carry their folder. */
    private static String imageOf(String pFolder, String pName) {
        return pName == null ? null : pFolder + pName;
    }

    private void credit(JsonObject pResponse, JsonObject u, JsonObject pUserCard, JsonObject pCard, double pPoints,
                        Long pPartnerId, Long pOfficeId, String pDetails, int pType) {
        put(pUserCard, "points", num(dbl(pUserCard, "points") + pPoints));
        touch(pUserCard);
        JsonObject transaction = insert("userTransactions");
        Object[] values = {"userId", lng(u, "id"), "partnerId", pPartnerId, "officeId", pOfficeId, "cardId", lng(pCard, "id"),
                "cardGroupId", lng(pCard, "cardGroupId"), "points", num(pPoints), "details", pDetails, "transactionType", pType};
        for (int i = 0; i < values.length; i += 2) put(transaction, (String) values[i], values[i + 1]);
        add(pResponse, "userCards", pUserCard);
        add(pResponse, "userTransactions", transaction);
    }

    private double billAmount(String pData) {
        JsonObject rule = mDb.getAsJsonObject("rules").getAsJsonObject("bill");
        Matcher m = Pattern.compile(str(rule, "amountPattern")).matcher(nz(pData));
        if (!m.find()) throw new Fail(400, "The scanned code is not a bill.");
        return Double.parseDouble(m.group(1).replace(',', '.'));
    }

    private void useBill(String pScope, String pData) {
        JsonObject bills = mDb.getAsJsonObject("bills");
        if (bills.has(pScope + "|" + pData)) throw new Fail(409, "This bill has already been used.");
        bills.addProperty(pScope + "|" + pData, mNow);
    }

    private JsonObject parseData(String pData) {
        try {
            return JsonParser.parseString(nz(pData)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "The request data is not readable.");
        }
    }

    private boolean isTooOld(String pClientData) {
        String min = mMinVersion;
        if (min == null) return false;
        String[] fields = nz(pClientData).split(";", -1);
        String[] have = (fields.length > 1 ? fields[1] : "").split("[^0-9]+");
        String[] need = min.split("[^0-9]+");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            long h = i < have.length && !have[i].isEmpty() ? Long.parseLong(have[i]) : 0;
            long n = i < need.length && !need[i].isEmpty() ? Long.parseLong(need[i]) : 0;
            if (h != n) return h < n;
        }
        return false;
    }

    private String store(String pFolder, JsonObject pOwner, Upload pUpload) {
        String name = lng(pOwner, "id") + "_" + (mImages.size() + 1) + "_" + nz(pUpload.name).replaceAll("[^A-Za-z0-9._-]", "_");
        mImages.put(pFolder + name, pUpload.data);
        return name;
    }

    private static byte[] thumbnail(byte[] pImage) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(pImage));
            if (source == null) return pImage;
            double scale = Math.min(1.0, 240.0 / Math.max(source.getWidth(), source.getHeight()));
            int width = Math.max(1, (int) Math.round(source.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(source.getHeight() * scale));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.drawImage(source, 0, 0, width, height, null);
            graphics.dispose();
            return encode(image, "jpg");
        } catch (IOException | RuntimeException e) {
            return pImage;
        }
    }

    private static byte[] encode(BufferedImage pImage, String pFormat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(pImage, pFormat, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // HELPERS FOR ROWS, DATES AND ANSWERS

    private List<JsonObject> rows(String pTable) {
        if (!mDb.has(pTable)) mDb.add(pTable, new JsonArray());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : mDb.getAsJsonArray(pTable)) rows.add(element.getAsJsonObject());
        return rows;
    }

    private JsonObject row(String pTable, Long pId) {
        return pId == null ? null : find(pTable, r -> pId.equals(lng(r, "id")));
    }

    private JsonObject find(String pTable, Predicate<JsonObject> pTest) {
        for (JsonObject r : rows(pTable)) {
            if (pTest.test(r)) return r;
        }
        return null;
    }

    private JsonObject insert(String pTable) {
        long id = 0;
        for (JsonObject r : rows(pTable)) id = Math.max(id, nz(lng(r, "id")));
        JsonObject r = new JsonObject();
        put(r, "id", id + 1);
        put(r, "modified", mNow);
        mDb.getAsJsonArray(pTable).add(r);
        return r;
    }

    private void touch(JsonObject r) {
        put(r, "modified", mNow);
    }

    /**
     * Advances the clock of this request: UTC, milliseconds, never the same twice, never a whole
     * multiple of 1,000,000 ms. new Date() reads the real clock as the app does, also where a test
     * host fakes System.currentTimeMillis() in the code it loads.
     */
    private void stamp() {
        long now = Math.max(new Date().getTime(), mLastStamp + 1);
        if (now % 1000000 == 0) now++;
        mLastStamp = now;
        mNowMillis = now;
        mNow = mFormat.format(new Date(now));
    }

    private boolean isValid(JsonObject r) {
        return !isLater(norm(str(r, "validFrom")), mNow) && !isLater(mNow, norm(str(r, "validTo")));
    }

    /** A client date ("yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss.SSS"...) in the full form, which sorts as text. */
    private static String norm(String pDate) {
        if (pDate == null || pDate.length() < 10) return null;
        String full = pDate.length() == 10 ? pDate + "T00:00:00.000" : pDate.length() == 19 ? pDate + ".000" : pDate;
        return full.length() >= 23 ? full.substring(0, 23) : null;
    }

    private static boolean isLater(String pDate, String pThan) {
        return pDate != null && pThan != null && pDate.compareTo(pThan) > 0;
    }

    private static JsonObject answer(int pCode, String pText) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", pCode);
        answer.addProperty("text", pText);
        return answer;
    }

    private static JsonObject withUser(JsonObject pResponse, JsonObject u) {
        pResponse.add("user", out(u));
        return pResponse;
    }

    /** Adds the row to the response list, replacing an earlier copy of the same row. */
    private JsonObject add(JsonObject pResponse, String pList, JsonObject r) {
        if (!pResponse.has(pList)) pResponse.add(pList, new JsonArray());
        JsonArray list = pResponse.getAsJsonArray(pList);
        JsonObject copy = out(r);
        if ("wallMessages".equals(pList)) {
            JsonArray likes = new JsonArray();
            for (JsonObject like : likesOf(r)) likes.add(out(like));
            copy.add("likes", likes);
        }
        if ("cards".equals(pList) && !copy.has("partners")) copy.add("partners", new JsonArray());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").equals(r.get("id"))) {
                list.set(i, copy);
                return pResponse;
            }
        }
        list.add(copy);
        return pResponse;
    }

    /** The row as sent: without the keys kept on the server ("_..."). */
    private static JsonObject out(JsonObject r) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : r.entrySet()) {
            if (!field.getKey().startsWith("_")) copy.add(field.getKey(), field.getValue().deepCopy());
        }
        return copy;
    }

    private static JsonArray array(JsonObject o, String pKey) {
        return o.has(pKey) && o.get(pKey).isJsonArray() ? o.getAsJsonArray(pKey) : new JsonArray();
    }

    private static String str(JsonObject o, String pKey) {
        JsonElement e = o == null ? null : o.get(pKey);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Long lng(JsonObject o, String pKey) {
        try {
            String value = str(o, pKey);
            return value == null || value.trim().isEmpty() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double dbl(JsonObject o, String pKey) {
        JsonElement e = o.get(pKey);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String pKey) {
        JsonElement e = o.get(pKey);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static void put(JsonObject o, String pKey, Object pValue) {
        if (pValue == null) o.remove(pKey);
        else if (pValue instanceof Number) o.addProperty(pKey, (Number) pValue);
        else if (pValue instanceof Boolean) o.addProperty(pKey, (Boolean) pValue);
        else o.addProperty(pKey, pValue.toString());
    }

    /** Whole numbers go out without a fraction, so that Long fields read them too. */
    private static Number num(double pValue) {
        return pValue == Math.rint(pValue) ? (Number) (long) pValue : (Number) pValue;
    }

    private static String nz(String pValue) {
        return pValue == null ? "" : pValue;
    }

    private static long nz(Long pValue) {
        return pValue == null ? 0 : pValue;
    }

    private static boolean isEmpty(String pValue) {
        return pValue == null || pValue.isEmpty();
    }
}
