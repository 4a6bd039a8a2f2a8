/*
 * The line (an LDA of the patient, such as an IV line) and port an admin is given through, with
 * a comment: the lines to choose from, each line's ports, and the values as loaded, so that a
 * change can be told apart and undone.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class LDALink implements Serializable {
    private CategoryValue line;
    private CategoryValue port;
    private String comment;
    private CategoryList lineList = new CategoryList();
    /**
     * The ports of each line, by the line's ID.
     */
    private HashMap<String, CategoryList> ports = new HashMap<>();
    private String originalLineID;
    private String originalPortID;
    private String originalComment;

    public CategoryValue getLine() {
        return line;
    }

    public void setLine(CategoryValue line) {
        this.line = line;
    }

    public CategoryValue getPort() {
        return port;
    }

    public void setPort(CategoryValue port) {
        this.port = port;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public CategoryList getLineList() {
        return lineList;
    }

    /**
     * @return the ports of the chosen line; empty when no line is chosen or it has none (the port row lists them).
     */
    public CategoryList getPortList() {
        CategoryList portList = line != null ? ports.get(line.getValue()) : null;
        return portList != null ? portList : new CategoryList();
    }

    public String getLineID() {
        return line != null ? line.getValue() : null;
    }

    /**
     * Chooses the line by its ID among the lines to choose from; null or an unknown ID clears it.
     */
    public void setLineID(String lineID) {
        line = lineID != null ? lineList.getCategory(lineID) : null;
    }

    public String getPortID() {
        return port != null ? port.getValue() : null;
    }

    /**
     * Chooses the port by its ID among the chosen line's ports; null or an unknown ID clears it.
     */
    public void setPortID(String portID) {
        port = portID != null ? getPortList().getCategory(portID) : null;
    }

    public String getLineName() {
        return line != null ? line.getTitle() : null;
    }

    public String getPortName() {
        return port != null ? port.getTitle() : null;
    }

    public String getOriginalLineID() {
        return originalLineID;
    }

    public String getOriginalPortID() {
        return originalPortID;
    }

    public String getOriginalComment() {
        return originalComment;
    }

    public LDALinkState getState() {
        if (line == null) {
            return LDALinkState.LineNotSelected;
        }
        return port == null ? LDALinkState.LineSelectedPortNotSelected : LDALinkState.LineAndPortSelected;
    }

    /**
     * @return whether the line, port or comment differ from those loaded.
     */
    public boolean needsSaving() {
        return !Objects.equals(getLineID(), originalLineID) || !Objects.equals(getPortID(), originalPortID)
                || !Objects.equals(comment, originalComment);
    }

    /**
     * Takes the other link's choices (line, port and comment) into this one, keeping this one's
     * lists and loaded values.
     */
    public void update(LDALink other) {
        setLineID(other.getLineID());
        setPortID(other.getPortID());
        comment = other.getComment();
    }

    /**
     * The requirement of the line for the patient's setting: none for a medication that is not
     * linkable, the setting while no line is chosen (a required line only once the med is given),
     * none once a line is chosen.
     */
    public com.brivitra.clinical.model.DataRequirement getDataRequirementForConfig(
            com.brivitra.clinical.model.DataRequirement config, boolean isLdaLinkable, boolean isAdministered,
            LDALinkState state) {
        if (!isLdaLinkable) {
            return com.brivitra.clinical.model.DataRequirement.Hidden;
        }
        if (state != LDALinkState.LineNotSelected || config == null) {
            return com.brivitra.clinical.model.DataRequirement.None;
        }
        if (config == com.brivitra.clinical.model.DataRequirement.Required && !isAdministered) {
            return com.brivitra.clinical.model.DataRequirement.Recommended;
        }
        return config;
    }
}
