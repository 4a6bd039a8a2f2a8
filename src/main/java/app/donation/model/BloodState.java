/*
 * The state of a blood product's details page (its fields, codes and scan history) as the page
 * hands it to its host to show and file. Its readers and writers, the blood details page and the
 * blood host, are not in the program yet, so it carries no members of its own.
 */
package app.donation.model;

import java.io.Serializable;

public class BloodState implements Serializable {
}
