/*
 * Specimen-not-scanned alert whose second title names the specimen's first external ID. When the
 * specimen has collection containers, the title adds a blank line and the container scan
 * instructions. An empty reason list selects scan-only wording; otherwise the wording also offers
 * an override.
 */
package alerts;

import android.content.Context;

import app.lab.specimen.collection.R;
import app.alerts.core.LabHelper;
import com.brivitra.clinical.alerts.dialogs.SpecimenNotScannedAlert;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.model.CategoryList;

/**
 * Override alert to be displayed when trying to validate a specimen.
 */
public final class SpecimenContainerAlert extends SpecimenNotScannedAlert {
    /**
     * Must be non-null and have at least one external ID, because getTitle reads
     * getExternalIDs().get(0).
     */
    private final LabSpecimen specimen;

    public SpecimenContainerAlert(
            Context context,
            LabSpecimen specimen,
            CategoryList overrideReasons)
    {
        super(context, overrideReasons, "");
        this.specimen = specimen;
    }

    /**
     * Builds the instructions with LabHelper.describeContainers, using the containers-to-scan
     * heading string.
     */
    private String getContainerScanInstructions(LabSpecimen specimen) {
        return LabHelper.describeContainers(
                specimen,
           getContext().getString(R.string.collection_containers_to_scan));
    }

    @Override
    protected String getTitle() {
        // With, for example, two collection containers and no reasons, the title is the
        // scan-to-complete text, a blank line, then the container instructions.
        if (specimen.getCollectionContainers().size() > 0) {
            return getReasonList().getList().isEmpty() ?
                    getContext().getString(R.string.scan_speciemen_ID_with_ID_to_complete_label_table_tube,
                            specimen.getExternalIDs().get(0)) + "\n\n" + getContainerScanInstructions(specimen) :
                    getContext().getString(R.string.scan_speciemen_ID_or_override_to_complete_label_table_tube,
                            specimen.getExternalIDs().get(0)) + "\n\n" + getContainerScanInstructions(specimen);
        } else {
            // With no containers, the title is only the scan text, with or without the override
            // option.
            return getReasonList().getList().isEmpty() ?
                    getContext().getString(R.string.scan_speciemen_ID_with_ID_to_complete_scan,
                            specimen.getExternalIDs().get(0)) :
                    getContext().getString(R.string.scan_speciemen_ID_or_override_to_complete_scan,
                            specimen.getExternalIDs().get(0));
        }
    }
}
