package app.shared.clinical.lab.validation;

/** The end of a chain of collection requirements: true when every step passed. */
public interface RequirementCallback {
    void onResult(boolean passed);
}
