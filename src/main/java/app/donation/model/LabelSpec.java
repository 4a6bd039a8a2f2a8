/*
 * Mutable description of a label field: its barcode type, character rule, instruction and handling
 * texts, two visibility values, four status flags and descriptive strings. It has paired getters
 * and setters and no logic. Flags default to false and references to null until set.
 */
package app.donation.model;

public class LabelSpec {

    /**
     * barcodeType and rule are only stored; nothing here checks that the rule fits the barcode
     * type.
     */
    private BarcodeType2 barcodeType;
    private CharsetType rule;
    private String instruction;
    private String handlingNote;
    /**
     * The two visibility values are kept independently, and setting one never changes the other.
     */
    private FieldVisibility visibility;
    private FieldVisibility secondaryVisibility;
    /**
     * The four flags are independent: nothing here keeps required and optional, or deprecated and
     * printable, from being true together.
     */
    private boolean deprecated;
    private boolean required;
    private boolean optional;
    private boolean printable;
    /**
     * Display texts are stored as given, so null and empty strings pass through unchanged.
     */
    private String label;
    private String description;
    private String category;
    /**
     * donorCode and lotNumber have no default value, so callers must handle null.
     */
    private String donorCode;
    private String lotNumber;

    public BarcodeType2 getBarcodeType() {
        return barcodeType;
    }

    public CharsetType getRule() {
        return rule;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getHandlingNote() {
        return handlingNote;
    }

    public FieldVisibility getSecondaryVisibility() {
        return secondaryVisibility;
    }

    public void setBarcodeType(BarcodeType2 barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public void setRule(CharsetType rule) {
        this.rule = rule;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setHandlingNote(String note) {
        this.handlingNote = note;
    }

    public void setSecondaryVisibility(FieldVisibility visibility) {
        this.secondaryVisibility = visibility;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isPrintable() {
        return printable;
    }

    public String getDonorCode() {
        return donorCode;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public void setDonorCode(String donorCode) {
        this.donorCode = donorCode;
    }

    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public FieldVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(FieldVisibility visibility) {
        this.visibility = visibility;
    }

}
