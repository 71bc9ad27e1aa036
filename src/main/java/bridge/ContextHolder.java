package bridge;

/**
 * An object holding a context, handed to ActAgent by the integrating app.
 */
public interface ContextHolder {
}
