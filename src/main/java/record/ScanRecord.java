/*
 * A plain mutable holder filled field by field, with no constructor logic.
 */
package record;

/**
 * One row of the scan history: the parsed result's display text and the raw scanned text.
 */
public class ScanRecord {
    public String displayResult;
    public String scanText;
}
