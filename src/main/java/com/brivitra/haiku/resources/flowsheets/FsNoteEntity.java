/*
 * A wound note to generate from a column: its instant, LDA, whether it is signed, extra text and images; the generated note comes back as HTML.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.Date;
import java.util.List;

public class FsNoteEntity extends Entity
{
    public Date columnInstant;
    public String ldaID;
    public boolean isSign;
    public String additionalNote;
    public List<String> images;
    public List<String> imagesToLink;
    public String noteHTML;
}
