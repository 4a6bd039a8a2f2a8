/*
 * Compares document types by title through a locale's Collator, so sorting follows that language,
 * not raw character codes.
 */
package com.brivitra.haiku.android.mediacapture.model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders document types by title as the user's language sorts words. */
public class DocumentTypeTitleComparator implements Comparator<DocumentType> {
    private final Collator collator;

    public DocumentTypeTitleComparator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(DocumentType a, DocumentType b) {
        // A null title counts as the empty string rather than failing.
        return collator.compare(a.getTitle() == null ? "" : a.getTitle(), b.getTitle() == null ? "" : b.getTitle());
    }
}
