/*
 * What an admin's documentation asks of each of its fields (required, recommended, hidden or
 * nothing), as the MAR's settings give it for the admin's route and action.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.DataRequirement;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class Fields implements Serializable {
    private final EnumMap<AdminFieldType, DataRequirement> requirements = new EnumMap<>(AdminFieldType.class);

    public Fields(Map<AdminFieldType, DataRequirement> requirements) {
        this.requirements.putAll(requirements);
    }

    /**
     * @return the field's requirement; None for a field the settings do not name.
     */
    public DataRequirement getRequirement(AdminFieldType type) {
        DataRequirement requirement = requirements.get(type);
        return requirement != null ? requirement : DataRequirement.None;
    }

    public DataRequirement getDose() {
        return getRequirement(AdminFieldType.Dose);
    }

    public DataRequirement getRate() {
        return getRequirement(AdminFieldType.Rate);
    }

    public DataRequirement getRoute() {
        return getRequirement(AdminFieldType.Route);
    }

    public DataRequirement getDuration() {
        return getRequirement(AdminFieldType.Duration);
    }

    public DataRequirement getOffScheduleReason() {
        return getRequirement(AdminFieldType.OffScheduleReason);
    }

    /**
     * @return a field's requirement under the documented action: as set when no action is chosen
     *         or the action documents the medication as given; otherwise (held, refused, ...) the
     *         field asks for nothing, a hidden field staying hidden.
     */
    public static DataRequirement getAdminRequirement(Action action, DataRequirement requirement) {
        if (action == null || action.isGiven() || requirement == DataRequirement.Hidden) {
            return requirement;
        }
        return DataRequirement.None;
    }
}
