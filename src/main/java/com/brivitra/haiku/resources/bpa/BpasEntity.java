/*
 * The advisories the server gives for a workflow step (FlowsheetBPAsIdentifier, MARBPAsIdentifier):
 * each advisory with its text, importance, acknowledgement reasons and follow-up actions, the
 * action that declining them takes (a DialogResult value) and whether the user must scroll
 * through them.
 */
package com.brivitra.haiku.resources.bpa;

import com.brivitra.switchboard.Entity;

import java.io.Serializable;

/**
 * Filled from the reply to BpaLoadCommand's web API call, which names this class as its result
 * type; every field is public and mutable, and unset fields keep Java's defaults of null arrays,
 * zero ints and false booleans.
 */
public class BpasEntity extends Entity
{
    public BestPracticeAdvisoryEntity[] bpas;
    public int negativeActionType;
    public boolean forceScroll;

    /**
     * This is a static nested class, as is every type below it, so an instance holds no hidden
     * reference to an outer object and declares Serializable on its own.
     */
    public static class BestPracticeAdvisoryEntity implements Serializable
    {
        public String id;
        public String title;
        public String text;
        public int importance;
        public AcknowledgementReasonModelEntity acknowledgementReasonModel;
        public FollowUpActionModelEntity followUpActionModel;

        public static class AcknowledgementReasonModelEntity implements Serializable
        {
            public int acknowledgementReasonRequirement;
            public boolean hasUnsupportedManualAction;
            public boolean canDefer;
            public boolean wasDeferred;
            /**
             * This is held apart from the acknowledgementReasons array, and nothing here ties it
             * to any entry of that array.
             */
            public AcknowledgementReasonEntity defaultAcknowledgementReason;
            public AcknowledgementReasonEntity[] acknowledgementReasons;

            /**
             * The selected and comment fields sit on each reason, so several reasons can carry
             * them at once as far as the type is concerned.
             */
            public static class AcknowledgementReasonEntity implements Serializable
            {
                public int number;
                public String displayText;
                public boolean quickButton;
                public boolean commentRequired;
                public boolean selected;
                public String comment;
            }
        }

        public static class FollowUpActionModelEntity implements Serializable
        {
            public FollowUpActionEntity[] followUpActions;

            public static class FollowUpActionEntity implements Serializable
            {
                public int uniqueID;
                public int type;
                public String displayText;
                public String detailText;
                public boolean selected;
                /**
                 * Parameters come as an array of key/value pairs rather than a map, so the type
                 * does not rule out duplicate keys.
                 */
                public ParameterPairEntity[] parameters;
            }

            public static class ParameterPairEntity implements Serializable
            {
                public String key;
                public String value;
            }
        }
    }
}
