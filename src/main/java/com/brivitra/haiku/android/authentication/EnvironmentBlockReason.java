/*
 * Reasons an environment may be blocked, together with the fixed set of reasons that stop
 * environment selection.
 */
package com.brivitra.haiku.android.authentication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum EnvironmentBlockReason
{
    None, CachedData;

    private static final Set<EnvironmentBlockReason> _blocksEnvironmentSelection;

    /**
     * Built once when the class loads and wrapped as unmodifiable; CachedData is its only member,
     * so None yields false.
     */
    static
    {
        Set<EnvironmentBlockReason> blocksEnvironmentSelection =
                new HashSet<EnvironmentBlockReason>();
        blocksEnvironmentSelection.add(CachedData);

        _blocksEnvironmentSelection = Collections.unmodifiableSet(blocksEnvironmentSelection);
    }

    public static boolean shouldBlockEnvironmentSelection(EnvironmentBlockReason reason)
    {
        // A null reason is not in the set and also yields false.
        return _blocksEnvironmentSelection.contains(reason);
    }
}
