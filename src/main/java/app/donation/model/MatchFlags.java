/*
 * The running state of ResultMatcher's comparison of a label with the blood bank's records: which
 * label fields still agree (donor code, category, instruction), whether the label's name matched,
 * and the current record's score. FieldRule takes the four flags over as allowed, strict, warning
 * and error.
 */
package app.donation.model;

public class MatchFlags {
    private boolean donorCodeValid;
    private boolean categoryValid;
    private boolean instructionValid;
    private boolean labelMatched;
    private int score;

    public void setDonorCodeValid(boolean valid) {
        donorCodeValid = valid;
    }

    public void setCategoryValid(boolean valid) {
        categoryValid = valid;
    }

    public void setInstructionValid(boolean valid) {
        instructionValid = valid;
    }

    public void setLabelMatched(boolean matched) {
        labelMatched = matched;
    }

    public boolean isAllowed() {
        return donorCodeValid;
    }

    public boolean isStrict() {
        return categoryValid;
    }

    public boolean isWarning() {
        return instructionValid;
    }

    public boolean getError() {
        return labelMatched;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void incrementScore() {
        score++;
    }
}
