/*
 * Saves lists of advisories as bundles in the blob resource manager and reads them back by key.
 * Every method uses the same bundle entry name, so a list saved by any method loads through
 * loadBpas. New lists get a key from the manager, while storeBpas writes under a key the caller
 * already holds.
 */
package app.bpa;

import android.os.Bundle;

import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.haiku.android.infrastructure.BlobResourceManager;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores BPAs in the blob resource manager.
 */
public final class BpaBlobStore
{
    public static final BpaBlobStore instance;

    /** Returns the BPAs stored under the given key. */
    public final ArrayList<BestPracticeAdvisory> loadBpas(BlobResourceManager blobManager, String key) {
        Intrinsics.checkNotNullParameter(blobManager, "blobManager");
        Intrinsics.checkNotNullParameter(key, "key");
        Serializable serializable = blobManager.getBundle(key).getSerializable("BestPracticeAdvisories");
        // Anything other than an ArrayList under the entry is treated as missing and throws
        // IllegalStateException.
        ArrayList bpas = serializable instanceof ArrayList ? (ArrayList) serializable : null;
        if (bpas == null) {
            throw new IllegalStateException("Tried getting non-existent BPAs.");
        }
        return bpas;
    }

    public final String saveBpasToBlob(BlobResourceManager blobManager, ArrayList<BestPracticeAdvisory> bpas) {
        Intrinsics.checkNotNullParameter(blobManager, "blobManager");
        Intrinsics.checkNotNullParameter(bpas, "bpas");
        Bundle bundle = new Bundle();
        bundle.putSerializable("BestPracticeAdvisories", bpas);
        // The manager chooses and returns the new key.
        return blobManager.addBundle(bundle);
    }

    public final String saveBpaArray(BlobResourceManager blobManager, BestPracticeAdvisory[] bpas) {
        Intrinsics.checkNotNullParameter(blobManager, "blobManager");
        Intrinsics.checkNotNullParameter(bpas, "bpas");
        // Saving works from a copy of the array rather than the array passed in.
        return this.saveBpasToBlob(blobManager, kotlin.collections.CollectionsKt.arrayListOf(Arrays.copyOf(bpas, bpas.length)));
    }

    public final void storeBpas(BlobResourceManager blobManager, String blobKey, ArrayList<BestPracticeAdvisory> bpaList) {
        Intrinsics.checkNotNullParameter(blobManager, "blobManager");
        Intrinsics.checkNotNullParameter(blobKey, "key");
        Intrinsics.checkNotNullParameter(bpaList, "bpas");
        Bundle b = new Bundle();
        b.putSerializable("BestPracticeAdvisories", bpaList);
        // putBundle uses the caller's key, unlike addBundle in saveBpasToBlob, which creates a new
        // one.
        blobManager.putBundle(blobKey, b);
    }

    public final void removeBpas(BlobResourceManager blobManager, String blobKey) {
        Intrinsics.checkNotNullParameter(blobManager, "blobManager");
        Intrinsics.checkNotNullParameter(blobKey, "key");
        blobManager.removeBundle(blobKey);
    }

    private BpaBlobStore() {
    }

    static {
        final BpaBlobStore store = new BpaBlobStore();
        instance = store;
    }
}
