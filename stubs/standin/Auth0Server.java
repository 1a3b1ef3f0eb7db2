/*
 * Stand-in for Auth0's sign-in service: the endpoints the served Auth0 Android SDK 1.4.0 calls for
 * AuthApi, SplashActivity, SmsAccountManager and FacebookManager (database sign-up and login,
 * resource-owner login for the "sms" connection, the "facebook" access-token login, token info,
 * user info, delegation, password reset, passwordless SMS start, and the Users API metadata patch
 * and identity link). Users live in the Store shared with the backend; id tokens are unsigned JWTs
 * whose sub names the user.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Routes each call to one endpoint by its method and path segments. It reads the JSON body and
 * answers with JSON, plain text or an Auth0-style error code and message. Profiles are built and
 * user metadata is patched while holding the Store's lock.
 */
public class Auth0Server {

    private static final String DATABASE = "Username-Password-Authentication";

    private final Store store;
    private final Gson gson = new Gson();

    Auth0Server(Store store) {
        this.store = store;
    }

    void handle(StandInServer.Call call) throws IOException {
        JsonObject body = call.jsonObjectBody();
        if (call.matches("POST", "dbconnections", "signup")) {
            signUp(call, body);
        } else if (call.matches("POST", "dbconnections", "change_password")) {
            Store.User user = store.userByEmail(string(body, "email"));
            if (user == null || user.password == null || !DATABASE.equals(string(body, "connection"))) {
                call.error(400, "invalid_request", "No user has this email.");
            } else {
                // No email is sent, unlike Auth0's password reset; this reply is the only effect
                // of the request.
                call.text(200, "We've just sent you an email to reset your password.");
            }
        } else if (call.matches("POST", "oauth", "ro")) {
            resourceOwner(call, body);
        } else if (call.matches("POST", "oauth", "access_token")) {
            accessToken(call, body);
        } else if (call.matches("POST", "passwordless", "start")) {
            String phone = string(body, "phone_number");
            if (!"sms".equals(string(body, "connection")) || Store.digits(phone).isEmpty()) {
                call.error(400, "bad.phone_number", "A phone number is required.");
                return;
            }
            store.sendSmsCode(phone);
            JsonObject result = new JsonObject();
            result.addProperty("_id", store.randomHex(24));
            result.addProperty("phone_number", phone);
            call.json(200, result);
        } else if (call.matches("POST", "tokeninfo")) {
            Store.User user = store.userByIdToken(string(body, "id_token"));
            if (user == null) call.error(401, "invalid_token", "The id token is invalid or expired.");
            else call.json(200, profile(call, user));
        } else if (call.matches("GET", "userinfo")) {
            Store.User user = store.userByAccessToken(call.bearer());
            if (user == null) call.error(401, "invalid_token", "The access token is invalid.");
            else call.json(200, profile(call, user));
        } else if (call.matches("POST", "delegation")) {
            // Delegation here ignores any target client or API type in the body and returns a
            // fresh id token for the same user.
            Store.User user = store.userByIdToken(string(body, "id_token"));
            if (user == null) {
                call.error(401, "invalid_token", "The id token is invalid or expired.");
                return;
            }
            JsonObject result = new JsonObject();
            result.addProperty("id_token", idToken(call, user));
            result.addProperty("token_type", "Bearer");
            result.addProperty("expires_in", Store.TOKEN_LIFETIME);
            call.json(200, result);
        } else if (call.matches("PATCH", "api", "v2", "users", "*")) {
            Store.User user = managedUser(call);
            if (user == null) return;
            synchronized (store) {
                patchMetadata(user, body);
            }
            call.json(200, profile(call, user));
        } else if (call.matches("POST", "api", "v2", "users", "*", "identities")) {
            Store.User user = managedUser(call);
            if (user == null) return;
            Store.User secondary = store.userByIdToken(string(body, "link_with"));
            if (secondary == null) {
                call.error(400, "invalid_body", "link_with must be a valid id token.");
                return;
            }
            store.link(user, secondary);
            call.json(200, identities(user));
        } else {
            call.error(404, "not_found", "No such path.");
        }
    }

    /** Merges the top-level keys of user_metadata; a null value removes its key. */
    private void patchMetadata(Store.User user, JsonObject body) {
        if (!body.has("user_metadata") || !body.get("user_metadata").isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("user_metadata").entrySet()) {
            if (entry.getValue().isJsonNull()) {
                user.userMetadata.remove(entry.getKey());
            } else {
                user.userMetadata.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
            }
        }
        if (user.userMetadata.get("nickname") instanceof String) user.nickname = (String) user.userMetadata.get("nickname");
    }

    /** The path's user, when the bearer id token is valid and names that user. */
    private Store.User managedUser(StandInServer.Call call) throws IOException {
        Store.User caller = store.userByIdToken(call.bearer());
        if (caller == null) {
            call.error(401, "invalid_token", "The id token is invalid or expired.");
            return null;
        }
        if (!caller.id.equals(call.segments.get(3))) {
            call.error(403, "insufficient_scope", "A user can only change their own account.");
            return null;
        }
        return caller;
    }

    /** The SDK sends "username" with the nickname the app passes; the email names the account. */
    private void signUp(StandInServer.Call call, JsonObject body) throws IOException {
        String email = string(body, "email");
        String password = string(body, "password");
        String username = string(body, "username");
        if (!DATABASE.equals(string(body, "connection"))) {
            call.error(400, "invalid_connection", "Unknown connection.");
        } else if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            call.error(400, "invalid_signup", "Email and password are required.");
        } else if (store.userByEmail(email) != null) {
            call.error(400, "user_exists", "The user already exists.");
        } else if (username != null && store.usernameTaken(username)) {
            call.error(400, "username_exists", "The username is already taken.");
        } else {
            Store.User user = store.createUser();
            user.email = email;
            user.password = password;
            user.username = username;
            user.nickname = username != null ? username : email.split("@")[0];
            Store.Identity identity = new Store.Identity(DATABASE, "auth0", user.id, false);
            identity.profileData.put("email", email);
            if (username != null) identity.profileData.put("username", username);
            identity.profileData.put("nickname", user.nickname);
            user.identities.add(identity);
            JsonObject result = new JsonObject();
            result.addProperty("_id", user.id);
            result.addProperty("email", email);
            result.addProperty("username", username);
            // Auth0 would send a verification email on sign-up; none is sent here, so
            // email_verified stays false in this reply and in every profile.
            result.addProperty("email_verified", false);
            call.json(200, result);
        }
    }

    /** grant_type password: the database by username or email, or "sms" with the code last sent. */
    private void resourceOwner(StandInServer.Call call, JsonObject body) throws IOException {
        String connection = string(body, "connection");
        String username = string(body, "username");
        String password = string(body, "password");
        Store.User user = null;
        if (DATABASE.equals(connection)) {
            user = store.userByLogin(username);
            if (user != null && !user.password.equals(password)) user = null;
            if (user == null) {
                call.error(401, "invalid_user_password", "Wrong email or password.");
                return;
            }
        } else if ("sms".equals(connection)) {
            if (!store.useSmsCode(username, password)) {
                call.error(401, "invalid_user_password", "Wrong phone number or verification code.");
                return;
            }
            user = store.userByIdentity("sms", Store.digits(username));
            if (user == null) {
                user = store.createUser();
                user.phone = username;
                user.nickname = username;
                Store.Identity identity = new Store.Identity("sms", "sms", Store.digits(username), false);
                identity.profileData.put("phone_number", username);
                user.identities.add(identity);
            }
        } else {
            call.error(400, "invalid_connection", "Unknown connection.");
            return;
        }
        call.json(200, credentials(call, user));
    }

    /** A Facebook access token signs in the Facebook account it stands for, made on first use. */
    private void accessToken(StandInServer.Call call, JsonObject body) throws IOException {
        String token = string(body, "access_token");
        if (!"facebook".equals(string(body, "connection")) || token == null || token.isEmpty()) {
            call.error(401, "invalid_token", "A Facebook access token is required.");
            return;
        }
        // Unlike Auth0, which checks the token with Facebook and keys the account on the Facebook
        // user id, the raw token is the identity's user id here, so each new token signs in a
        // separate account.
        Store.User user = store.userByIdentity("facebook", token);
        if (user == null) {
            user = store.createUser();
            user.nickname = "Facebook " + token.substring(Math.max(0, token.length() - 4));
            Store.Identity identity = new Store.Identity("facebook", "facebook", token, true);
            identity.profileData.put("name", user.nickname);
            user.identities.add(identity);
        }
        call.json(200, credentials(call, user));
    }

    private JsonObject credentials(StandInServer.Call call, Store.User user) {
        JsonObject result = new JsonObject();
        result.addProperty("access_token", store.newAccessToken(user.id));
        result.addProperty("token_type", "bearer");
        result.addProperty("id_token", idToken(call, user));
        return result;
    }

    private String idToken(StandInServer.Call call, Store.User user) {
        long now = Store.now();
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", call.base() + "/");
        claims.addProperty("sub", user.id);
        claims.addProperty("aud", call.jsonObjectBody().has("client_id") ? string(call.jsonObjectBody(), "client_id") : "lit");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + Store.TOKEN_LIFETIME);
        return StandInServer.jwt(claims);
    }

    /**
     * The profile as UserProfile reads it; app_metadata.user holds the backend's id_token and the
     * QR short code (the link /{code} on this server).
     */
    private JsonObject profile(StandInServer.Call call, Store.User user) {
        synchronized (store) {
            return profileOf(call, user);
        }
    }

    private JsonObject profileOf(StandInServer.Call call, Store.User user) {
        JsonObject result = new JsonObject();
        result.addProperty("user_id", user.id);
        result.addProperty("name", user.email != null ? user.email : user.nickname);
        // Auth0's own nickname: the e-mail's local part for database users, the provider's name for
        // Facebook ones; user_metadata.nickname holds the app's display nickname
        Store.Identity first = user.identities.isEmpty() ? null : user.identities.get(0);
        if (first != null && first.connection.equals("facebook")) result.addProperty("nickname", (String) first.profileData.get("name"));
        else result.addProperty("nickname", user.email != null ? user.email.split("@")[0] : user.nickname);
        // Auth0 would give the provider's picture or a Gravatar; here the picture is an avatar
        // path on this server.
        result.addProperty("picture", call.base() + "/1/user/" + user.id + "/avatar.jpg");
        if (user.email != null) result.addProperty("email", user.email);
        result.addProperty("email_verified", false);
        if (user.username != null) result.addProperty("username", user.username);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        result.addProperty("created_at", format.format(new Date(user.createdAt)));
        result.add("identities", identities(user));
        result.add("user_metadata", gson.toJsonTree(user.userMetadata));
        JsonObject app = new JsonObject();
        app.addProperty("id_token", idToken(call, user));
        app.addProperty("shortcode", call.base() + "/" + user.shortcode);
        JsonObject appMetadata = new JsonObject();
        appMetadata.add("user", app);
        result.add("app_metadata", appMetadata);
        return result;
    }

    private JsonArray identities(Store.User user) {
        JsonArray result = new JsonArray();
        for (Store.Identity identity : user.identities) {
            JsonObject item = new JsonObject();
            item.addProperty("connection", identity.connection);
            item.addProperty("provider", identity.provider);
            item.addProperty("user_id", identity.userId);
            item.addProperty("isSocial", identity.social);
            item.add("profileData", gson.toJsonTree(identity.profileData));
            result.add(item);
        }
        return result;
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
