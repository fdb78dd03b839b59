/*
 * Back-end replacement used by the start class (TvDevice) and the tests, not the vendor's server:
 * the sign-in stand-in and what is kept per user in memory (guest ids, login state, SMS codes,
 * favourites, playback records, watch counts).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Users {
    // status codes the app knows (LoginFragment.getErrorMsg)
    static final int OK = 1;
    static final int WRONG_PASSWORD = 11000;
    static final int PHONE_NOT_EXIST = 11003;
    static final int WRONG_CODE = 11002;

    private final Data data;
    private long nextGuestId = 1001;
    private int issuedCodes = 0;
    private final Set<Long> loggedIn = new HashSet<>();
    // user id -> the guest id that logged in as that user
    private final Map<Long, Long> guestOf = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    // user id -> [videoId, idx] pairs, newest first
    private final Map<Long, List<long[]>> favourites = new HashMap<>();
    // user id -> PlaybackRecord objects, newest first
    private final Map<Long, List<JsonObject>> records = new HashMap<>();
    private final Map<Long, Integer> watched = new HashMap<>();

    Users(Data data) {
        this.data = data;
    }

    synchronized long newGuest() {
        return nextGuestId++;
    }

    /** The user of the data file with this id, or null for a guest. */
    Data.User user(long userId) {
        for (Data.User u : data.users) {
            if (u.userId == userId) {
                return u;
            }
        }
        return null;
    }

    /** The digits after the last '-', so "+86-13800000001" and "13800000001" are one number. */
    private Data.User byMobile(String mobile) {
        String number = mobile == null ? "" : mobile.substring(mobile.lastIndexOf('-') + 1).trim();
        for (Data.User u : data.users) {
            if (u.mobile.equals(number)) {
                return u;
            }
        }
        return null;
    }

    synchronized boolean isLoggedIn(long userId) {
        return loggedIn.contains(userId);
    }

    /** Issues the next code to a number of the data file; null for an unknown number. */
    synchronized String issueCode(String mobile) {
        Data.User u = byMobile(mobile);
        if (u == null) {
            return null;
        }
        String code = String.valueOf(100000 + ++issuedCodes);
        codes.put(u.mobile, code);
        return code;
    }

    synchronized String code(String mobile) {
        Data.User u = byMobile(mobile);
        return u != null ? codes.get(u.mobile) : null;
    }

    /**
     * Logs in by password, or by an issued code when password is null; returns the status, and on
     * success the user's id in userId[0]. guestId is the id that asked.
     */
    synchronized int login(String mobile, String password, String code, long guestId, long[] userId) {
        Data.User u = byMobile(mobile);
        if (u == null) {
            return PHONE_NOT_EXIST;
        }
        if (password != null) {
            if (!u.password.equals(password)) {
                return WRONG_PASSWORD;
            }
        } else if (code == null || !code.equals(codes.get(u.mobile))) {
            return WRONG_CODE;
        } else {
            codes.remove(u.mobile);
        }
        if (guestId != u.userId) {
            guestOf.put(u.userId, guestId);
        }
        loggedIn.add(u.userId);
        userId[0] = u.userId;
        return OK;
    }

    /** Logs the user out and returns the guest id the set goes back to. */
    synchronized long logout(long userId) {
        loggedIn.remove(userId);
        Long guest = guestOf.remove(userId);
        return guest != null && guest > 0 ? guest : newGuest();
    }

    synchronized boolean isFavourite(long userId, long videoId, int idx) {
        return indexOf(list(favourites, userId), videoId, idx) >= 0;
    }

    /** type 1 adds, 2 removes, 3 clears all. */
    synchronized void collect(long userId, long videoId, int idx, int type) {
        List<long[]> list = list(favourites, userId);
        int i = indexOf(list, videoId, idx);
        if (type == 3) {
            list.clear();
        } else if (i >= 0) {
            list.remove(i);
        }
        if (type == 1) {
            list.add(0, new long[] {videoId, idx});
        }
    }

    synchronized List<long[]> favourites(long userId) {
        return new ArrayList<>(list(favourites, userId));
    }

    /** Merges the records as the app's own list does: newest first, one per video and idx. */
    synchronized void saveRecords(long userId, JsonArray array) {
        List<JsonObject> list = list(records, userId);
        for (JsonElement e : array) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("userId", userId);
            for (int i = 0; i < list.size(); i++) {
                JsonObject old = list.get(i);
                if (old.get("videoId").getAsLong() == r.get("videoId").getAsLong()
                        && old.get("idx").getAsInt() == r.get("idx").getAsInt()) {
                    list.remove(i);
                    break;
                }
            }
            list.add(0, r);
        }
    }

    synchronized List<JsonObject> records(long userId) {
        return new ArrayList<>(list(records, userId));
    }

    synchronized void clearRecords(long userId) {
        list(records, userId).clear();
    }

    synchronized void watched(long videoId) {
        watched.merge(videoId, 1, Integer::sum);
    }

    synchronized int watchCount(long videoId) {
        return watched.getOrDefault(videoId, 0);
    }

    private static <T> List<T> list(Map<Long, List<T>> map, long userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private static int indexOf(List<long[]> list, long videoId, int idx) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0] == videoId && list.get(i)[1] == idx) {
                return i;
            }
        }
        return -1;
    }
}
