/*
 * Property values the server suggests for a new LDA from its place, the ones that conflict with others there, and a mapping conflict's message.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class SuggestedLdaPropertiesEntity extends Entity
{
    public List<SuggestedLdaPropertyEntity> suggestions = new ArrayList<>();
    public List<SuggestedLdaPropertyEntity> conflictedSuggestions = new ArrayList<>();
    public boolean hasMappingConflict;
    public String mappingConflictErrorMessage;
}
