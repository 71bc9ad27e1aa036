/*
 * A template calls it to run the Activity's own method where it chooses.
 */
package bridge;

/**
 * Runs the Activity's own (super) method and hands back its result.
 */
public interface ActionCallback<T> {
    T call();
}
