/*
 * The kinds of list the patient summary's list screens load and show as sections: results,
 * encounters and the three kinds of notes. The declaration order is the order of the sections.
 */
package solberen.summary.lists.sections.types;

public enum ListType {
    Results,
    Encounters,
    IncompleteNotes,
    SignedNotes,
    OfflineNotes
}
