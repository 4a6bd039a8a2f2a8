/*
 * Builds alert group models from either a service model or a stored entity. Both paths copy the
 * given identifiers and title and save the advisories to the blob store to get a key. They differ
 * only in where the advisories, negative action and scroll flag come from. A single shared
 * instance is created once in the static initializer.
 */
package app.bpa;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisoryModel;
import com.brivitra.haiku.android.infrastructure.BlobResourceManager;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.util.EnumUtils;

import kotlin.jvm.internal.Intrinsics;

public final class AlertGroupFactory
{
    public static final AlertGroupFactory instance;
    /**
     * Saves the advisories through BpaBlobStore and returns the key, which the model later uses to
     * load them back.
     */
    private final String buildBlobKey(BestPracticeAdvisory[] bpas, HaikuApplication application) {
        BpaBlobStore store = BpaBlobStore.instance;
        BlobResourceManager blobManager = application.getSessionState();
        Intrinsics.checkNotNullExpressionValue(blobManager, "application.blobResourceManager");
        return store.saveBpaArray(blobManager, bpas);
    }

    public final AlertGroupDataModel fromModel(
            BestPracticeAdvisoryModel BPAModel, String patientID, String encounterDAT, String title,
            HaikuApplication application)
    {
        Intrinsics.checkNotNullParameter(BPAModel, "BPAModel");
        Intrinsics.checkNotNullParameter(patientID, "patientID");
        Intrinsics.checkNotNullParameter(encounterDAT, "encounterDAT");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(application, "application");
        BestPracticeAdvisory[] bpas = BPAModel.getBPAs();
        // A null advisory array becomes an empty one, so a blob is saved and a key exists even
        // with no advisories.
        String blobKey = this.buildBlobKey(bpas != null ? bpas : new BestPracticeAdvisory[0], application);
        // Models built from the service always start with Dismiss as the negative action.
        DialogResult negativeActionType = DialogResult.Dismiss;
        boolean forceScroll = BPAModel.getForceScroll();
        return new AlertGroupDataModel(patientID, encounterDAT, title, blobKey, negativeActionType, forceScroll);
    }

    public final AlertGroupDataModel fromEntity(
            BpasEntity BPAsEntity, String patientID, String encounterDAT,
            String title, HaikuApplication application)
    {
        Intrinsics.checkNotNullParameter(BPAsEntity, "BPAsEntity");
        Intrinsics.checkNotNullParameter(patientID, "patientID");
        Intrinsics.checkNotNullParameter(encounterDAT, "encounterDAT");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(application, "application");
        BestPracticeAdvisory[] bpas = BestPracticeAdvisory.fromEntityArray(BPAsEntity.bpas);
        Intrinsics.checkNotNullExpressionValue(bpas, "BestPracticeAdvisory.fro\u2026ityArray(BPAsEntity.bpas)");
        String blobKey = this.buildBlobKey(bpas, application);
        // Entities carry the negative action as an int, mapped back to a DialogResult here.
        DialogResult negativeActionType = EnumUtils.findByValue(DialogResult.class, BPAsEntity.negativeActionType);
        boolean forceScroll = BPAsEntity.forceScroll;
        Intrinsics.checkNotNullExpressionValue(negativeActionType, "negativeActionType");
        return new AlertGroupDataModel(patientID, encounterDAT, title, blobKey, negativeActionType, forceScroll);
    }

    private AlertGroupFactory() {
    }

    static {
        final AlertGroupFactory factory = new AlertGroupFactory();
        instance = factory;
    }
}
