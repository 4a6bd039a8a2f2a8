/*
 * Cell view model that carries only a cell type and a text; its unique key always throws
 * NotImplementedError.
 */
package com.brivitra.clinical.brain.viewmodel;

public final class TextCellViewModel implements CellViewModel {
    @Override
    public CellType getCellType() {
        return cellType;
    }

    private CellType cellType;

    private String text;

    public TextCellViewModel(CellType cellType, String text) {
        this.cellType = cellType;
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    @Override
    public String getUniqueKey() {
        return ViewModelDefaults.throwUniqueKeyMissing(this);
    }
}
