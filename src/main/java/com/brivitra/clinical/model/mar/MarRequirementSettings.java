/*
 * The documentation requirements that apply to an admin given by a route: the patient's MAR
 * field requirements, with those its settings give for the route in their place, of all fields
 * or of the given ones.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.model.CategoryValue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MarRequirementSettings {
    private final EnumMap<AdminFieldType, DataRequirement> requirements = new EnumMap<>(AdminFieldType.class);

    public MarRequirementSettings(MARSession session, CategoryValue route) {
        this(session, route, null);
    }

    /**
     * @param fields the fields to take into account (the quick-doc ones); null for all
     */
    public MarRequirementSettings(MARSession session, CategoryValue route, List<AdminFieldType> fields) {
        PatientSettings settings = session.getPatientSettings();
        if (settings == null) {
            return;
        }
        requirements.putAll(settings.getFieldRequirements());
        Map<AdminFieldType, DataRequirement> routeRequirements = route != null ? settings.getRouteFieldRequirements().get(route.getValue()) : null;
        if (routeRequirements != null) {
            requirements.putAll(routeRequirements);
        }
        if (fields != null) {
            requirements.keySet().retainAll(fields);
        }
    }

    /**
     * @return each field's requirement before the admin's action is taken into account.
     */
    public Map<AdminFieldType, DataRequirement> getRequirements() {
        return requirements;
    }
}
