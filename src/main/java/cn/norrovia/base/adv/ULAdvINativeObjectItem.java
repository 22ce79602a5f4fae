package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * One native ad slot of an ad network: loads the game's requests, one answer each.
 */
public interface ULAdvINativeObjectItem {
    /**
     * Each call must be answered once through the item callback with this same gameJson instance.
     * Until then the request's callback stays waiting.
     */
    void load(JsonObject gameJson);

    void onDispose();
}
