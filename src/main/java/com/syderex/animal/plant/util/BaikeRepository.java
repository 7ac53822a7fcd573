/*
 * Parses the bundled entry list once, lazily and under the class lock. It then filters by type and
 * cuts pages from a filtered copy, so callers never touch the cached list.
 */
package com.syderex.animal.plant.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syderex.animal.plant.App;
import com.syderex.animal.plant.entity.BaikeModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Encyclopedia entries bundled in assets/baike.json. An empty type means every type.
 */
public class BaikeRepository {
    /**
     * Null until the first successful read. After that, the same parsed list serves every query.
     */
    private static List<BaikeModel> entries;

    private static synchronized List<BaikeModel> entries() {
        if (entries == null) {
            try (Reader in = new InputStreamReader(App.getContext().getAssets().open("baike.json"), StandardCharsets.UTF_8)) {
                entries = new Gson().fromJson(in, new TypeToken<List<BaikeModel>>() {
                }.getType());
            } catch (IOException e) {
                // The failure is rethrown unchecked, so the caller fails instead of seeing an
                // empty list. entries stays null, so the next call tries the read again.
                throw new IllegalStateException("assets/baike.json is unreadable", e);
            }
        }
        return entries;
    }

    public static List<BaikeModel> listByType(String type) {
        List<BaikeModel> result = new ArrayList<>();
        for (BaikeModel model : entries()) {
            // A null type throws here.
            if (type.isEmpty() || type.equals(model.getType())) {
                result.add(model);
            }
        }
        return result;
    }

    /** At most limit entries from offset on; empty past the end. */
    public static List<BaikeModel> queryPage(String type, String offset, String limit) {
        List<BaikeModel> all = listByType(type);
        // offset and limit are decimal strings, and a non-number throws NumberFormatException.
        // Example: with 25 entries, offset "20" and limit "10" give from 20 and to min(30, 25) =
        // 25, so 5 entries come back. Offset "30" clamps from to 25 and gives an empty list.
        int from = Math.min(Integer.parseInt(offset), all.size());
        int to = Math.min(from + Integer.parseInt(limit), all.size());
        // Copied so the returned list does not depend on the filtered list.
        return new ArrayList<>(all.subList(from, to));
    }
}
