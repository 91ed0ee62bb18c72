/*
 * Adapter hook that SwipeCallback.onMove asks whether an item may move between two adapter
 * positions.
 */
package app.prefs;

public interface MoveChecker {
    boolean canMove(int from, int to);
}
