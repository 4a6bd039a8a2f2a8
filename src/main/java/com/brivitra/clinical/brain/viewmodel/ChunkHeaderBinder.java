/*
 * Factory used by CellType.ChunkHeader to wrap an inflated single_patient_chunk_header_cell view
 * in a TitleCellBinding.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ChunkHeaderBinder extends Lambda<TitleCellBinding> implements Function1<View, TitleCellBinding> {
    public static final ChunkHeaderBinder INSTANCE = new ChunkHeaderBinder();

    ChunkHeaderBinder() {
        // Arity 1 matches the single view argument of invoke.
        super(1);
    }

    @Override
    public final TitleCellBinding invoke(View view) {
        Intrinsics.checkParameterIsNotNull(view, "it");
        return new TitleCellBinding(view);
    }
}
