package callbacks;

/**
 * Marks a handler of the scanner screen's window insets and of content committed by an input method.
 */
public interface ContentCallback {
}
