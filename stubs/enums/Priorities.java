// Stand-in for the event transport library: an event's priority, stored as its ordinal.
package enums;

public enum Priorities {
    DEFAULT,
    VERY_LOW,
    HIGHEST;

    public static Priorities fromValue(int value) {
        return values()[value];
    }
}
