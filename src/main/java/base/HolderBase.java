/*
 * Empty abstract base with no members; subclasses supply all state and behaviour.
 */
package base;

public abstract class HolderBase {
}
