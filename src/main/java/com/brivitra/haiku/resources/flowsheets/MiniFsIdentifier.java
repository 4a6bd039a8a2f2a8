/*
 * Names a small flowsheet of the given rows at one instant.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MiniFsIdentifier extends Identifier
{
    public final Date instant;
    public final String groupId;
    public final String deptId;
    public final String empInternalId;
    public final String userId;
    public final List<String> floIDs;

    public MiniFsIdentifier(Date instant, String groupId, String deptId, String empInternalId, String userId, List<String> floIDs)
    {
        super(instant, groupId, deptId, empInternalId, userId, floIDs == null ? null : floIDs.toArray());
        this.instant = instant;
        this.groupId = groupId;
        this.deptId = deptId;
        this.empInternalId = empInternalId;
        this.userId = userId;
        this.floIDs = floIDs;
    }

    @Override
    public String getURI()
    {
        return "flowsheets/minifs/" + instant + "/" + groupId + "/" + deptId + "/" + empInternalId + "/" + userId + "/" + floIDs;
    }

    @Override
    public MiniFsIdentifier copy()
    {
        return new MiniFsIdentifier(instant == null ? null : new Date(instant.getTime()), groupId, deptId, empInternalId, userId, floIDs == null ? null : new ArrayList<>(floIDs));
    }
}
