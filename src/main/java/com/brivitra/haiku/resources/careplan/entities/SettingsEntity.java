/*
 * The care plan settings the server sends with the plan: barriers, short-term goals and the goal
 * outcomes that count as met or resolving.
 */
package com.brivitra.haiku.resources.careplan.entities;

import com.brivitra.switchboard.Entity;

import java.util.List;

public class SettingsEntity extends Entity
{
    public boolean showBarriers;
    public boolean serverSupportsShortTermGoals;
    public GoalOutcomeSettings goalOutcomeSettings;

    public static class GoalOutcomeSettings extends Entity
    {
        public List<String> metOutcomes;
        public List<String> resolveOutcomes;
        public String defaultOutcome;
    }
}
