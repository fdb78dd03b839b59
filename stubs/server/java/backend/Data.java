/*
 * Back-end replacement used by the start class (TvDevice) and the tests, not the vendor's server:
 * the catalogue, ads and users read from stubs/server/data, and the look-ups the replies are
 * computed from.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class Data {

    static class Column {
        String name;
        String type;
    }

    static class Group {
        String name;
        // [tagId, name] pairs
        List<JsonArray> tags;
    }

    static class Page {
        int pageId;
        int tagId;
        String name;
        String style;
        long updateTime;
        List<Group> nav;
        // a number is a video tile, an object a tile as it is
        JsonArray tiles;
    }

    static class Video {
        long id;
        String name;
        String desc;
        String date;
        int col;
        int hot;
        int eps;
        int len;
        int rec;
        int topic;
        int status;
        int[] tags;

        String episodeName(int idx) {
            return eps > 1 ? name + " " + idx : name;
        }
    }

    static class Ar {
        int id;
        long videoId;
        int idx;
        String audio;
    }

    static class User {
        long userId;
        String mobile;
        String password;
        String nickName;
    }

    List<Column> columns;
    List<String> promotion;
    List<Page> pages;
    List<Video> videos;
    List<Ar> ar;
    List<JsonObject> ads;
    List<User> users;
    transient File dir;

    static Data load(File dir) throws IOException {
        Gson gson = new Gson();
        Data data = gson.fromJson(read(new File(dir, "catalog.json")), Data.class);
        data.ads = gson.fromJson(read(new File(dir, "ads.json")), Data.class).ads;
        data.users = gson.fromJson(read(new File(dir, "users.json")), Data.class).users;
        data.dir = dir;
        return data;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    Video video(long id) {
        for (Video v : videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /** The video when it has episode idx (0 taken as 1) and is available, else null. */
    Video playable(long id, int idx) {
        Video v = video(id);
        return v != null && v.status == 0 && Math.max(idx, 1) <= v.eps ? v : null;
    }

    Page page(int pageId) {
        for (Page p : pages) {
            if (p.pageId == pageId) {
                return p;
            }
        }
        return null;
    }

    List<Video> pageVideos(Page page) {
        List<Video> list = new ArrayList<>();
        for (int i = 0; i < page.tiles.size(); i++) {
            if (page.tiles.get(i).isJsonPrimitive()) {
                Video v = video(page.tiles.get(i).getAsLong());
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    /** Videos of the pages that hold v, v itself left out. */
    List<Video> related(Video v, int max) {
        Set<Video> set = new LinkedHashSet<>();
        for (Page p : pages) {
            List<Video> list = pageVideos(p);
            if (list.contains(v)) {
                set.addAll(list);
            }
        }
        set.remove(v);
        List<Video> list = new ArrayList<>(set);
        return list.subList(0, Math.min(max, list.size()));
    }

    /**
     * Videos that carry every tag: a page's tagId stands for the videos of that page, any other
     * tag for the videos that list it.
     */
    List<Video> withTags(String tagIds) {
        List<Video> list = new ArrayList<>(videos);
        for (String s : tagIds.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            int tag = Integer.parseInt(s.trim());
            List<Video> match = new ArrayList<>();
            for (Page p : pages) {
                if (p.tagId == tag) {
                    match.addAll(pageVideos(p));
                }
            }
            for (Video v : videos) {
                if (v.tags != null && !match.contains(v)) {
                    for (int t : v.tags) {
                        if (t == tag) {
                            match.add(v);
                        }
                    }
                }
            }
            list.retainAll(match);
        }
        return list;
    }

    /** Videos whose name holds the keyword, ignoring case, in data order. */
    List<Video> search(String keyword) {
        List<Video> list = new ArrayList<>();
        String kw = keyword.trim().toLowerCase(Locale.ROOT);
        if (!kw.isEmpty()) {
            for (Video v : videos) {
                if (v.name.toLowerCase(Locale.ROOT).contains(kw)) {
                    list.add(v);
                }
            }
        }
        return list;
    }

    /** Videos by hot count, highest first; col -1 takes every column. */
    List<Video> hot(int col) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) {
            if (col < 0 || v.col == col) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingInt((Video v) -> v.hot).reversed());
        return list;
    }

    Ar ar(int id) {
        for (Ar a : ar) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }
}
