/*
 * A list of LDA kinds (all of them, or the recently used ones).
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class LdaDefinitionListEntity extends Entity
{
    /** Stands for a list not loaded yet. */
    public static final LdaDefinitionListEntity PLACEHOLDER = new LdaDefinitionListEntity();

    public List<LdaDefinitionEntity> ldaDefinitions = new ArrayList<>();
}
