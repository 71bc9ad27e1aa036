package bridge;

/**
 * A host component handed to ActAgent by the integrating app.
 */
public interface ComponentHost {
}
