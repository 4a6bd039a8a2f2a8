/*
 * A wound note to generate from a column: its instant, LDA, whether it is signed, extra text and images; the generated note comes back as HTML.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.Date;

public class FsNoteEntity extends Entity
{
    public Date columnInstant;
    public String ldaID;
    public boolean isSign;
    public String additionalNote;
    public FsImageEntity[] images;
    public FsImageEntity[] imagesToLink;
    public String noteHTML;
}
