/*
 * An intervention of a care plan problem: its schedule, frequency, completion or deferral with a
 * variance, and its notes.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.haiku.resources.common.entity.RecordEntity;
import com.brivitra.switchboard.Entity;

import java.util.List;

public class InterventionEntity extends Entity
{
    public String id;
    public String displayName;
    public String scheduledStatus;
    public RecordEntity frequency;
    public String startDate;
    public String resolvedDate;
    public boolean completed;
    public boolean deferred;
    public String variance;
    public String otherVariance;
    public List<String> defaultNote;
    public List<String> descriptionNote;
    public List<String> visitNote;
    public boolean dirty;
    public boolean lastEditedByCurrentUser;
    public String previousState;
    /** Set by CarePlanRepository.prepare; not sent. */
    public transient GoalEntity parentGoal;
}
