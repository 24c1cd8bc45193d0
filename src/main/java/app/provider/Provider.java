/*
 * Single-method interface whose get takes no argument and returns an object.
 */
package app.provider;

public interface Provider {
    Object get();
}
