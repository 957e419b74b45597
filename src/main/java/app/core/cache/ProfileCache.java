/*
 * Keeps one shared in-memory index of profiles under two keys; put adds a profile to each map
 * whose id is present, replacing any earlier profile with that id.
 */
package app.core.cache;

import com.britenix.ekou.common.response.UserProfileBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 其他用户资料的内存缓存，按 userId 和 loveId 查找
 */
public class ProfileCache {
    public static final Map<String, UserProfileBean> byUserId = new HashMap<>();
    public static final Map<String, UserProfileBean> byLoveId = new HashMap<>();

    public static synchronized void put(UserProfileBean profile) {
        if (profile == null) {
            return;
        }
        // A profile with no userId is reachable only through its loveId, and the other way round.
        if (profile.getUserId() != null) {
            byUserId.put(profile.getUserId(), profile);
        }
        if (profile.getLoveId() != null) {
            byLoveId.put(profile.getLoveId(), profile);
        }
    }

    /**
     * Returns null for an id that was never put.
     */
    public static synchronized UserProfileBean getUserById(String userId) {
        return byUserId.get(userId);
    }

    public static synchronized UserProfileBean getUserByLoveId(String loveId) {
        return byLoveId.get(loveId);
    }

    /**
     * IM ids are love ids.
     */
    public static UserProfileBean get(String loveId) {
        return getUserByLoveId(loveId);
    }
}
