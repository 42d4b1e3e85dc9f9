/*
 * Extends BaseTypeHolder with one method that returns a Class object.
 */
package unnamed;

public interface ClassProvider extends BaseTypeHolder {

    Class getTargetClass();
}
