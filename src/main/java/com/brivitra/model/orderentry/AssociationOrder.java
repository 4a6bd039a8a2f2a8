/*
 * An order of the order session whose diagnoses are being associated: its order node (also its
 * ID), the name of the diagnosis selected for it by default, its position, and the unique IDs of
 * the encounter diagnoses associated with it.
 */
package com.brivitra.model.orderentry;

import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AssociationOrder implements AssociableDiagnosisItem, Serializable {
    private final String infoNode;
    private final String defaultSelectedDxName;
    private final LinkedHashSet<String> associations;
    private final int position;

    public AssociationOrder(String infoNode, String defaultSelectedDxName, Set<String> associations, int position) {
        this.infoNode = infoNode;
        this.defaultSelectedDxName = defaultSelectedDxName;
        this.associations = new LinkedHashSet<>(associations);
        this.position = position;
    }

    public String getInfoNode() {
        return infoNode;
    }

    @Override
    public String getID() {
        return infoNode;
    }

    public String[] getAssociations() {
        return associations.toArray(new String[0]);
    }

    /**
     * Those of the given diagnoses that are associated with this order.
     */
    public List<EncounterDiagnosis> getDxAssociations(Set<EncounterDiagnosis> diagnoses) {
        List<EncounterDiagnosis> associated = new ArrayList<>();
        for (EncounterDiagnosis diagnosis : diagnoses) {
            if (isDxAssociated(diagnosis)) {
                associated.add(diagnosis);
            }
        }
        return associated;
    }

    @Override
    public boolean isDxAssociated(EncounterDiagnosis diagnosis) {
        return associations.contains(diagnosis.getUniqueID());
    }

    @Override
    public void addDxAssociation(EncounterDiagnosis diagnosis) {
        associations.add(diagnosis.getUniqueID());
    }

    public void removeDxAssociation(EncounterDiagnosis diagnosis) {
        associations.remove(diagnosis.getUniqueID());
    }

    @Override
    public void clearAssociations() {
        associations.clear();
    }
}
