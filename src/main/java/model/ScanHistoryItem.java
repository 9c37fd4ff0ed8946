/*
 * Serializable, so an item can be put in an Intent extra or a Bundle.
 */
package model;

import java.io.Serializable;

/**
 * One row of the creator history: the text a QR code was made from.
 */
public class ScanHistoryItem implements Serializable {
    public String text;
}
