/*
 * Declares an abstract AbstractTask subtype that adds no members.
 */
package unnamed;

public abstract class TaskBase extends AbstractTask {
}
