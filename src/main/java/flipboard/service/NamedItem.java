/*
 * Item that exposes a display label and a count.
 */
package flipboard.service;

public interface NamedItem {
	int count();
	String label();
}
