package unnamed;

import java.io.Serializable;

/**
 * Marker put into the player's intent beside the start position; the list itself goes through
 * ItemRegistry.
 */
public class FileInfo implements Serializable {
}
