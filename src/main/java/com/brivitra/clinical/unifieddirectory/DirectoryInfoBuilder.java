/*
 * The directory line under a person or group: relationship to the patient, role, specialty,
 * differentiators and group type, the ones given joined by commas.
 */
package com.brivitra.clinical.unifieddirectory;

import android.text.TextUtils;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class DirectoryInfoBuilder {
    private final List<String> parts = new ArrayList<>();

    public DirectoryInfoBuilder(DateFormatter formatter, EpicSettings settings) {
    }

    protected void add(String part) {
        if (!TextUtils.isEmpty(part)) {
            parts.add(part);
        }
    }

    public void setRelationshipToPatient(String relationship) {
        add(relationship);
    }

    public void setRole(String role) {
        add(role);
    }

    public void setSpecialty(String specialty) {
        add(specialty);
    }

    public void setDifferentiators(String differentiators) {
        add(differentiators);
    }

    public void setGroupType(String groupType) {
        add(groupType);
    }

    public String build() {
        return TextUtils.join(", ", parts);
    }
}
