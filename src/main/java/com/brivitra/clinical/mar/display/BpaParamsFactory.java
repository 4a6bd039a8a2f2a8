/*
 * Builds the BPA parameter objects for MAR actions: each admin becomes one
 * OrderParamInfoIdentifier, and these are wrapped with order IDs in a MARBPAParamsIdentifier. The
 * single-admin paths pass one order ID and one info entry. The multi-admin path splits a
 * comma-separated ID string and looks up each admin's medication by the admin's order ID.
 * buildOrderParamInfo decides field by field whether a value comes from the admin or from the
 * medication, depending on whether the action hides that field.
 */
package com.brivitra.clinical.mar.display;

import android.text.TextUtils;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Fields;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.bpa.BPAIngredientIdentifier;
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier;
import com.brivitra.haiku.resources.bpa.OrderParamInfoIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A factory class for building BPA parameters for MAR actions.
 */
public class BpaParamsFactory {

    /**
     * Splits a string based on a delimiter.
     *
     * @param value     The value to split.
     * @param delimiter The delimiter to split on.
     * @return A list containing the split values.
     */
    public static List<String> splitValues(String value, String delimiter) {
        // An empty or null value yields a new, empty, growable list. Otherwise the result is a
        // fixed-size Arrays.asList view, so callers can't add to or remove from it.
        List<String> strings = new ArrayList<String>();

        if (TextUtils.isEmpty(value)) return strings;


        // The regex trims whitespace around each delimiter but not at the very start or end of the
        // whole value. For example, "A1 , B2,C3" split on "," gives A1, B2 and C3. The delimiter
        // is inserted unescaped, so it is read as a regex and regex characters must arrive
        // escaped.
        String[] split = value.split("\\s*" + delimiter + "\\s*");

        return Arrays.asList(split);
    }

    public static BPAIngredientIdentifier toBpaIngredient(Ingredient ingredient) {
        // Only type, ERX ID, dose and rate are carried over from the ingredient.
        return new BPAIngredientIdentifier(ingredient.getType(), ingredient.getErxID(), ingredient.getDose(), ingredient.getRate());
    }

    /**
     * Builds a MarBPAParamsIdentifier object for a given MAR action.
     *
     * @param admin    The administration to use for creating the parameters.
     * @param medModel The fully-populated medication model representing the medication you are administering.
     * @param action   The action the user has selected to perform on the administration.
     * @param orderID  The order ID representing the order.
     * @return An MarBPAParamsIdentifier instance.
     */
    public static MARBPAParamsIdentifier buildBpaParams(Admin admin, Medication medModel, Action action, String orderID) {
        // Both lists hold exactly one entry, so the order ID and its info line up at index 0.
        List<String> orders = new ArrayList<String>();
        List<OrderParamInfoIdentifier> orderParamInfo = new ArrayList<OrderParamInfoIdentifier>();

        orders.add(orderID);
        orderParamInfo.add(buildOrderParamInfo(admin, medModel, action));
        MARBPAParamsIdentifier marBPAParamsIdentifier = new MARBPAParamsIdentifier(orders, orderParamInfo);

        return marBPAParamsIdentifier;
    }

    /**
     * Builds a MarBPAParamsIdentifier object for the admin's own action.
     *
     * @param admin    The administration to use for creating the parameters.
     * @param medModel The fully-populated medication model representing the medication you are administering.
     * @param orderID  The order ID representing the order.
     * @return An MarBPAParamsIdentifier instance.
     */
    public static MARBPAParamsIdentifier buildBpaParamsForAdmin(Admin admin, Medication medModel, String orderID) {
        // Passes the admin's own action, which buildOrderParamInfo handles like any supplied
        // action, falling back to the admin's resource ID if it is null.
        return buildBpaParams(admin, medModel, admin.getAction(), orderID);
    }

    /**
     * Builds a MarBPAParamsIdentifier object for a list of administrations.
     *
     * @param admins   The administrations to use for creating the parameters.
     * @param medModel The dictionary used to look up medications for administrations.
     * @param orderID  The comma-separated order IDs.
     * @return An MarBPAParamsIdentifier instance.
     */
    public static MARBPAParamsIdentifier buildBpaParamsForAdmins(List<Admin> admins, Map<String, Medication> medModel, String orderID) {
        List<OrderParamInfoIdentifier> orderParamInfo = new ArrayList<OrderParamInfoIdentifier>();
        // The order IDs come from the string rather than from the admins, so their count and order
        // are never checked against the admins list.
        List<String> orders = splitValues(orderID, ",");
        Medication individualMed;

        for (Admin admin : admins) {
            // An order ID missing from the map gives null here, and buildOrderParamInfo then
            // throws NullPointerException when it reads the medication's order ID.
            individualMed = medModel.get(admin.getOrderID());
            orderParamInfo.add(buildOrderParamInfo(admin, individualMed, admin.getAction()));
        }
        MARBPAParamsIdentifier marBPAParamsIdentifier = new MARBPAParamsIdentifier(orders, orderParamInfo);

        return marBPAParamsIdentifier;
    }

    /**
     * Builds an OrderParamInfoIdentifier object based on details from an administration and a medication.
     *
     * @param admin      The administration to use for creating order parameter info.
     * @param individual The medication of the administration you are administering.
     * @param action     The action to take during administration.
     * @return An OrderParamInfoIdentifier instance.
     */
    public static OrderParamInfoIdentifier buildOrderParamInfo(Admin admin, Medication individual, Action action) {

        // The order ID sent is the medication's own, not the orderID string the callers pass.
        final String orderID = individual.getOrderID();
        // A non-empty dispensed ERX takes priority over the ordered ERX ID.
        final String erxID = individual.getDispensedERX() != null && !individual.getDispensedERX().isEmpty() ? individual.getDispensedERX() : individual.getErxID();
        final boolean isTempOrder = individual.isTempOrder();

        Fields medFields = individual.getFields();
        String rate = "";
        String rateUnits = "";
        String dose = "";
        String doseUnits = "";
        String admDose = "";
        String admUnits = "";
        String route = individual.getRouteID();
        final String frequency = individual.getFrequencyID();
        final Date startDate = individual.getStartDate();
        final Date endDate = individual.getEndDate();
        // Duration is the first word of the medication's volume text.
        final String duration = TextHelper.firstWord(individual.getVolume());
        final Date givenTime = admin.getInstantAdministered();
        final String addendumFlag = admin.isAddendum() ? admin.getLine() : ""; // only passed if the line is an addendum
        String administrationActionID;

        // With no action, the admin's resource ID is used as the action ID.
        if (action != null) {
            administrationActionID = action.getValue();
        } else {
            administrationActionID = admin.getResID();
        }

        // The admin's scan params must be non-null, because the LinkedHashMap copy below reads
        // every entry.
        final Map<String, String> params = admin.getBpaScanParams();
        // send in the "original" due time
        final Date originalMedListTime = admin.getOriginalDueInstant();

        List<BPAIngredientIdentifier> ingredients = new ArrayList<BPAIngredientIdentifier>();

        if (individual.getIngredients() != null
                && !individual.getIngredients().isEmpty()) {
            for (Ingredient ingredient : individual.getIngredients()) {
                ingredients.add(toBpaIngredient(ingredient));
            }
        }

        // When the medication has no fields or the action hides rate, the medication's rate is
        // sent; otherwise the admin's rate is sent. Missing units become empty strings. Dose
        // follows the same rule below.
        if (medFields == null || isFieldHidden(action, individual.getFields().getRate())) {
            rate = individual.getRateAmount();
            rateUnits = individual.getRateUnit() == null ? "" : individual.getRateUnit().getValue();
        } else {
            rate = admin.getRateAmount();
            rateUnits = admin.getRateUnit() == null ? "" : admin.getRateUnit().getValue();
        }
        if (individual.getFields() == null || isFieldHidden(action, individual.getFields().getDose())) {
            dose = individual.getDoseAmount();
            doseUnits = individual.getDoseUnit() == null ? "" : individual.getDoseUnit().getValue();
        } else {
            dose = admin.getDoseAmount();
            doseUnits = admin.getDoseUnit() == null ? "" : admin.getDoseUnit().getValue();
        }
        // Route keeps the medication's route ID unless the medication has fields, the action shows
        // route, and the admin has a route.
        if (individual.getFields() != null && !isFieldHidden(action, individual.getFields().getRoute()) && admin.getRoute() != null) {
            route = admin.getRoute().getValue();
        }
        // Admin dose and units stay empty unless the medication has a non-empty admin dose amount.
        if (!TextUtils.isEmpty(individual.getAdminDoseAmount())) {
            admDose = individual.getAdminDoseAmount();
            admUnits = individual.getAdminDoseUnit() == null ? "" : individual.getAdminDoseUnit().getValue();
        }

        // create a copy of the bpa scan params that we can mutate safely, rather than a direct reference to the admin's dictionary
        Map<String, String> scanParamsCopy = new LinkedHashMap<String, String>(params);

        // The constructor arguments are positional, so reordering them would silently swap values
        // of the same type, such as dose and doseUnits or startDate and endDate.
        OrderParamInfoIdentifier orderParamInfoIdentifier =
                new OrderParamInfoIdentifier(
                        orderID,
                        erxID,
                        isTempOrder,
                        admDose,
                        admUnits,
                        dose,
                        doseUnits,
                        frequency,
                        route,
                        startDate,
                        endDate,
                        duration,
                        rate,
                        rateUnits,
                        givenTime,
                        addendumFlag,
                        administrationActionID,
                        scanParamsCopy,
                        originalMedListTime,
                        ingredients);

        return orderParamInfoIdentifier;
    }

    public static boolean isFieldHidden(Action action, DataRequirement requirement) {
        // A field counts as hidden only when the requirement Fields derives from the action and
        // the field's own requirement is Hidden; any other result counts as visible.
        DataRequirement actionRequirement = Fields.getAdminRequirement(action, requirement);
        return actionRequirement == DataRequirement.Hidden;
    }
}
