package unnamed;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Durations already read, by file path and modification time, so a new file under a freed name
 * is read again, for the list, the recycle bin and the player. Values carry a trailing "s", which
 * readers strip.
 */
public class DurationCache {
    public static final Map<String, String> durations = new ConcurrentHashMap<>();

    public static String get(String path) {
        return durations.get(key(path));
    }

    public static void put(String path, String duration) {
        durations.put(key(path), duration);
    }

    private static String key(String path) {
        return path + File.pathSeparator + new File(path).lastModified();
    }
}
