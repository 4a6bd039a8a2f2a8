package com.brivitra.clinical.controls.sectioned;

public interface SectionClickListener {
    void onSectionClick(int section);
}
