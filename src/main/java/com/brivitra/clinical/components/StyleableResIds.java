/*
 * Attribute ID arrays for obtainStyledAttributes, paired with index constants into the TypedArray
 * it returns.
 */
package com.brivitra.clinical.components;

public final class StyleableResIds {
    public static final int iconIndex = 0;
    public static final int[] iconAttrs = new int[]{2130969564};
    
	/**
	 * MedHeaderView reads the subtitle at index 0 and the title at index 1 of headerViewAttrs, so
	 * each index must match its attribute's position in the array.
	 */
	public static final int subtitleIndex = 0;
	public static final int titleIndex = 1;
	public static final int[] headerViewAttrs = new int[]{2130969010, 2130969011};
	
	public static final int textIndex = 1;
	public static final int sizeIndex = 2;
	public static final int colorIndex = 0;
	public static final int styleIndex = 0;
    public static final int paddingIndex = 0;
	public static final int[] toolbarAttrs = new int[]{2130969046, 2130969424, 2130969528};
	public static final int[] chipAttrs = new int[]{2130969231};
	public static final int[] buttonAttrs = new int[]{2130969058};
}
