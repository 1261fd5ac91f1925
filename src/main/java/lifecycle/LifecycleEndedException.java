/*
 * Unchecked IllegalStateException subclass that carries only a message string.
 */
package lifecycle;

public class LifecycleEndedException extends IllegalStateException {

  public LifecycleEndedException(String s) {
    super(s);
  }

}
