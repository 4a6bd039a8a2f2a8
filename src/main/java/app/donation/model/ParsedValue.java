/*
 * One value parsed from a scanned blood product label (unit number, product code, registration
 * number), as a barcode match returns it in a ScanResult. Its readers, the blood screens, are not
 * in the program yet, so it carries no members of its own.
 */
package app.donation.model;

import java.io.Serializable;

public class ParsedValue implements Serializable {
}
