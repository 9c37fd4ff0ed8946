/*
 * Callback contract for one action click, with no arguments and no result.
 */
package actions;

/**
 * Receives the clicks that ActionClickListener forwards for any action other than the torch.
 */
public interface ScannerActions {
    void onActionClick();
}
