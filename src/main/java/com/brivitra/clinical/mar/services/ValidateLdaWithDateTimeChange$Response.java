/*
 * Plain bean carrying an LDA link and a line-available flag, tagged with a transport name by its
 * annotation. The flag is a primitive, so it reads false until set, while the link reads null.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.LDALink;

import data.binding.core.api.TransportName;

@TransportName(transportName = "MARDateTimeChangedResponse")
public class ValidateLdaWithDateTimeChange$Response {

    private LDALink _ldaLink;
    private boolean _lineAvailable;

    public LDALink getLdaLink() {
        return _ldaLink;
    }

    public boolean getLineAvailable() {
        return _lineAvailable;
    }

    public void setLdaLink(LDALink ldaLink) {
        this._ldaLink = ldaLink;
    }

    public void setLineAvailable(boolean lineAvailable) {
        this._lineAvailable = lineAvailable;
    }
}
