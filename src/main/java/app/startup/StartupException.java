/*
 * Unchecked wrapper that keeps the underlying failure as its cause.
 */
package app.startup;

/**
 * Thrown when AppInitializer cannot find or run an initializer.
 */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable throwable) {
        super(throwable);
    }
}
