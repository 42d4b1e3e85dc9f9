package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Paths of recordings still being written or processed, which the lists leave out.
 */
public class ProcessingFiles {
    public static final Map<String, Object> files = new ConcurrentHashMap<>();

    public static Map<String, Object> getMap() {
        return files;
    }
}
