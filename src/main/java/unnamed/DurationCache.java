package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Durations already read, by file path, for the list, the recycle bin and the player. Values carry
 * a trailing "s", which readers strip.
 */
public class DurationCache {
    public static final Map<String, String> durations = new ConcurrentHashMap<>();

    public static String get(String path) {
        return durations.get(path);
    }

    public static void put(String path, String duration) {
        durations.put(path, duration);
    }
}
