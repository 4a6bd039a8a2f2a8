/*
 * Models one follow-up action offered by an alert, built from a transport entity by fromEntity,
 * with its type and string parameters driving the remaining behaviour. The local methods turn the
 * type into button titles, a removal disclaimer and an accessibility description, using string
 * resources from the given Context. isFunctionallyEquivalentToAction compares two actions by type
 * and by one key parameter. Selection state is read and written through the overridden getSelected
 * and setSelected.
 */
package com.brivitra.clinical.bpa.services;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity.FollowUpActionModelEntity.FollowUpActionEntity;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity.FollowUpActionModelEntity.ParameterPairEntity;
import com.brivitra.util.EnumUtils;
import com.brivitra.util.EpochDateUtils;

import app.bpa.BpaStrings;

import java.io.Serializable;
import java.util.HashMap;

/**
 * getType, setType, getParameters, getSelected and the matching setters override members declared
 * by FollowUpItem or ProcedureSearchAdapter.
 */
@TransportClass(name = "Epic.Mobile.BPA.FollowUpAction")
public final class FollowUpAction extends FollowUpItem implements Serializable, ProcedureSearchAdapter {

    /**
     * Copied from the entity, but the equivalence check compares parameters and does not use it.
     */
    private int _uniqueID;
    private String _displayText;
    private String _detailText;
    private ActionType _type;
    /**
     * Key-value parameters copied from the entity. getId reads "ID", getDisclaimer reads
     * "IsReOrderOrModifyWorkflow", and the equivalence check reads "InfoNode".
     */
    private HashMap<String, String> _parameters;
    private boolean _selected;


    public int getUniqueID() {
        return _uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        _uniqueID = uniqueID;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public void setDisplayText(String displayText) {
        _displayText = displayText;
    }

    public String getDetailText() {
        return _detailText;
    }

    public void setDetailText(String detailText) {
        _detailText = detailText;
    }

    @Override
    public ActionType getType() {
        return _type;
    }

    @Override
    public void setType(ActionType type) {
        _type = type;
    }

    @Override
    public HashMap<String, String> getParameters() {
        return _parameters;
    }

    @Override
    public void setParameters(HashMap<String, String> parameters) {
        _parameters = parameters;
    }

    /**
     * Returns the "ID" parameter, or null when the map has no such key.
     */
    @TransportField(local = true)
    public String getId() {
        return _parameters.get("ID");
    }

    /**
     * @return A disclaimer when the action is to remove an order in the reorder or modify workflow,
     * otherwise an empty string.
     */
    @TransportField(local = true)
    public String getDisclaimer(Context context) {
        if(_type == ActionType.REMOVE_ORDER) {

            // The flag is parsed with false passed as the fallback, and only a REMOVE_ORDER action
            // whose flag parses true gets the disclaimer.
            boolean isReOrderOrModifyWorkflow = EpochDateUtils.parseBoolean(_parameters.get("IsReOrderOrModifyWorkflow"), false);

            //We only disclaim it in the reorder or modify workflows.
            if(isReOrderOrModifyWorkflow) {
                return (context.getString(BpaStrings.remove_order_workflow_disclaimer));
            }
        }
        return ("");
    }

    /**
     * Maps the action type to the confirm button title. TASK_TEMPLATE and FYI use the chart review
     * title only in chart review mode, and SMARTDATA_ELEMENT always uses the default title. Types
     * that are not listed, such as REMOVE_ORDER, give an empty string.
     */
    @TransportField(local = true)
    public String getPositiveActionTitle(Context context, boolean inChartReviewMode) {
        String positiveTitle = context.getString(BpaStrings.positive_action_default);
        switch (_type) {
            case ASYNCHRONOUS:
                return context.getString(BpaStrings.positive_action_asynchronous);
            case IN_BASKET_MESSAGE:
            case PUSH_NOTIFICATION:
                return context.getString(BpaStrings.positive_action_message);
            case EXTENSION:
                return context.getString(BpaStrings.positive_action_extension);
            case REMOVE_HM_MODIFIER:
                return context.getString(BpaStrings.positive_action_remove_hm_modifier);
            case ADD_HM_MODIFIER:
                return context.getString(BpaStrings.positive_action_add_hm_modifier);
            case TASK_TEMPLATE:
                return inChartReviewMode ? context.getString(BpaStrings.positive_action_chart_review) : positiveTitle;
            case SMARTDATA_ELEMENT:
                return positiveTitle;
            case QUESTIONNAIRE:
            case QUESTIONNAIRE_SERIES:
                return context.getString(BpaStrings.positive_action_questionnaire);
            case ADD_PROBLEM:
                return context.getString(BpaStrings.positive_action_add_problem);
            case ADD_DIAGNOSIS:
                return context.getString(BpaStrings.positive_action_add_diagnosis);
            case OUTPATIENT_CARE_PLAN:
                // The title depends on the first character of the ID parameter: an ID of "12"
                // picks positive_action_care_plan_one, while "2" picks
                // positive_action_care_plan_other.
                return context.getString(getId().startsWith("1") ? BpaStrings.positive_action_care_plan_one : BpaStrings.positive_action_care_plan_other);
            case FYI:
                return inChartReviewMode ? context.getString(BpaStrings.positive_action_chart_review) : positiveTitle;
            default:
                break;
        }
        return ("");
    }

    /**
     * Maps the type to the decline button title. REMOVE_HM_MODIFIER always uses the alternate
     * title, and FYI and TASK_TEMPLATE use it only in chart review mode. Types that are not listed
     * give an empty string.
     */
    @TransportField(local = true)
    public String getNegativeActionTitle(Context context, boolean inChartReviewMode) {
        String preferredNegativeTitle = context.getString(BpaStrings.negative_action_default);
        String alternateNegativeTitle = context.getString(BpaStrings.negative_action_alternate);
        switch (_type) {
            case ASYNCHRONOUS:
                return context.getString(BpaStrings.negative_action_asynchronous);
            case QUESTIONNAIRE:
            case QUESTIONNAIRE_SERIES:
                return context.getString(BpaStrings.negative_action_questionnaire);
            case IN_BASKET_MESSAGE:
            case PUSH_NOTIFICATION:
                return context.getString(BpaStrings.negative_action_message);
            case EXTENSION:
                return context.getString(BpaStrings.negative_action_extension);
            case REMOVE_HM_MODIFIER:
                return alternateNegativeTitle;
            case FYI:
            case TASK_TEMPLATE:
                return inChartReviewMode ? alternateNegativeTitle : preferredNegativeTitle;
            case SMARTDATA_ELEMENT:
            case ADD_DIAGNOSIS:
            case ADD_PROBLEM:
            case OUTPATIENT_CARE_PLAN:
            case ADD_HM_MODIFIER:
                return preferredNegativeTitle;
            default:
                break;
        }
        return ("");
    }


    /**
     * Picks one of eight format strings according to which of the icon name, detail text and
     * disclaimer are non-empty. The display text is always included, and arguments keep the order
     * icon, display text, detail, disclaimer. For example, with no icon name, a detail text and a
     * REMOVE_ORDER disclaimer, the detail_disclaimer format receives the display text, the detail
     * and the disclaimer. With none of the three, the bare display text is returned.
     */
    @TransportField(local = true)
    public String getContentDescription(Context context) {
        boolean hasIcon, hasDetailText, hasDisclaimer;
        String infoString = "";

        String accessibleIconName = getAccessibleIconName(context);
        String disclaimer = getDisclaimer(context);

        hasIcon = !TextUtils.isEmpty(accessibleIconName);
        hasDetailText = !TextUtils.isEmpty(_detailText);
        hasDisclaimer = !TextUtils.isEmpty(disclaimer);

        if(hasIcon && hasDetailText && hasDisclaimer) {
            infoString = String.format(context.getString(BpaStrings.action_description_icon_detail_disclaimer), accessibleIconName, _displayText, _detailText, disclaimer);
        } else if(hasIcon && hasDetailText) {
            infoString = String.format(context.getString(BpaStrings.action_description_icon_detail), accessibleIconName, _displayText, _detailText);
        } else if(hasIcon && hasDisclaimer) {
            infoString = String.format(context.getString(BpaStrings.action_description_icon_disclaimer), accessibleIconName, _displayText, disclaimer);
        } else if(hasDetailText && hasDisclaimer) {
            infoString = String.format(context.getString(BpaStrings.action_description_detail_disclaimer), _displayText, _detailText, disclaimer);
        } else if(hasIcon) {
            infoString = String.format(context.getString(BpaStrings.action_description_icon), accessibleIconName, _displayText);
        } else if(hasDetailText) {
            infoString = String.format(context.getString(BpaStrings.action_description_detail), _displayText, _detailText);
        } else if(hasDisclaimer) {
            infoString = String.format(context.getString(BpaStrings.action_description_disclaimer), _displayText, disclaimer);
        } else {
            infoString = _displayText;
        }
        return (infoString);
    }

    @Override
    public boolean getSelected() {
        return _selected;
    }

    @Override
    public void setSelected(boolean _selected) {
        this._selected = _selected;
    }

    /**
     * The type integer is mapped through EnumUtils.findByValue. Parameters go into a new map, so a
     * repeated key keeps the value of its last pair, and the entity's parameter array must be
     * non-null.
     */
    public static FollowUpAction fromEntity(FollowUpActionEntity entity) {
        FollowUpAction obj = new FollowUpAction();
        obj._uniqueID = entity.uniqueID;
        obj._type = EnumUtils.findByValue(ActionType.class, entity.type);
        obj._displayText = entity.displayText;
        obj._detailText = entity.detailText;
        obj._selected = entity.selected;
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        for (ParameterPairEntity subEntity : entity.parameters) {
            parameterMap.put(subEntity.key, subEntity.value);
        }
        obj._parameters = parameterMap;
        return obj;
    }

    /**
     * Builds an array of the same length, with each action at the same index as its entity.
     */
    public static FollowUpAction[] fromEntityArray(FollowUpActionEntity[] subEntities) {
        FollowUpAction[] subObj = new FollowUpAction[subEntities.length];
        for (int i = 0; i < subEntities.length; i++) {
            FollowUpActionEntity subEntity = subEntities[i];
            subObj[i] = fromEntity(subEntity);
        }
        return subObj;
    }


    /**
     * Checks if this followup action is functionally equivalent to another followup action.
     * Two REMOVE_ORDER actions are equivalent if they have the same info node value; other actions of the
     * same type are equivalent if they have the same ID.
     * @param other The followup action to compare
     * @return whether both actions do the same thing
     */
    @TransportField(local = true)
    public boolean isFunctionallyEquivalentToAction(FollowUpAction other) {

        // A null type on this action needs no check here, because the equals comparison below then
        // returns false.
        if (other.getType() == null
        		|| other.getParameters() == null
        		|| this.getParameters() == null) {
            //invalid params, don't bother
        	return false;
        }

        if (!other.getType().equals(this.getType())) {
        	return false;
        }

        // For REMOVE_ORDER, two actions whose "InfoNode" parameters are both "A" are equivalent
        // even when their IDs differ. Every other type compares the "ID" parameters instead.
        switch (other.getType()) {
        	case REMOVE_ORDER:
                String otherNode = (String)other.getParameters().get("InfoNode");
                String thisNode = (String)this.getParameters().get("InfoNode");
                return otherNode != null && otherNode.equals(thisNode);
            default:
                return other.getId() != null && other.getId().equals(this.getId());
        }

    }
}
