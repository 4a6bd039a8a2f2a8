/*
 * Builds the delimited parameter strings for a cosign status change. buildStatusChangeParams picks
 * a sign-only, decline-only or combined form and delegates to buildSignParams and
 * buildDeclineParams. Both builders reject any order that fails its can-be-signed or
 * can-be-declined check with IllegalStateException.
 */
package com.brivitra.inbasket.cosign;

import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.model.DeficiencyOrder;
import com.brivitra.inbasket.model.IBCommand;

public class CosignRequestBuilder {
    public static String buildStatusChangeParams(IBCommand signCommand,
                                                 IBCommand declineCommand,
                                                 DeficiencyOrder[] ordersToSign,
                                                 DeficiencyOrder[] ordersToDecline,
                                                 String firstLineMessage,
                                                 String secondLineMessage) {
        // At least one array must be non-empty. This guard also ensures that each builder called
        // below receives a non-empty array, which its trailing-caret removal needs.
        if (ordersToSign.length == 0 && ordersToDecline.length == 0) {
            throw new IllegalArgumentException("Shouldn't be trying to change the message status if no changes are being made");
        }

        if (ordersToSign.length == 0) {
            //Only decline orders
            return buildDeclineParams(ordersToDecline, firstLineMessage, secondLineMessage);
        } else if (ordersToDecline.length == 0) {
            //Only sign orders
            return buildSignParams(ordersToSign);
        }

        //Both decline and sign orders

        String signParams = buildSignParams(ordersToSign);
        String declineParams = buildDeclineParams(ordersToDecline, firstLineMessage, secondLineMessage);

        // The combined form is the sign part, a tab, the decline part, a pipe, the sign and
        // decline command IDs joined by TextHelper.joinWithCaret, then a trailing "|1". Both
        // command arguments are dereferenced only here, so they must be non-null for the combined
        // case.
        return signParams + '\t' + declineParams + '|' + TextHelper.joinWithCaret(signCommand.getCommandID(), declineCommand.getCommandID()) + "|1";
    }

    /**
     * @return {firstLineMessage}\n{secondLineMessage}\n{deficiencyID}^{deficiencyID}[...etc]
     */
    public static String buildDeclineParams(DeficiencyOrder[] orders, String firstLineMessage, String secondLineMessage) {
        StringBuilder sb = new StringBuilder();
        // A null message becomes the literal text "null".
        sb.append(firstLineMessage);
        sb.append('\n');

        sb.append(secondLineMessage);
        sb.append('\n');


        StringBuilder ordersBuilder = new StringBuilder();

        for (DeficiencyOrder order : orders) {
            if (!order.getCanBeDeclined()) {
                throw new IllegalStateException("First check that all orders being declined can be declined");
            }

            ordersBuilder.append(order.getDeficiencyID());
            ordersBuilder.append('^');
        }

        // With an empty array the builder is empty and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException, so at least one order is required.
        ordersBuilder.deleteCharAt(ordersBuilder.length() - 1); //get rid of trailing ^

        sb.append(ordersBuilder);
        return sb.toString();
    }

    /**
     * @return {orderLink}{orderLink}[...etc]\n{deficiencyID}^{deficiencyID}[...etc]
     */
    public static String buildSignParams(DeficiencyOrder[] orders) {
        StringBuilder sb = new StringBuilder();
        StringBuilder ordersBuilder = new StringBuilder();

        for (DeficiencyOrder order : orders) {
            if (!order.getCanBeSigned()) {
                throw new IllegalStateException("First check that none of the orders have a linked order before trying to sign");
            }

            // Order links are concatenated with no separator. Orders with links A and B and IDs 11
            // and 12 produce "AB", a newline, then "11^12".
            sb.append(order.getOrderLink());
            ordersBuilder.append(order.getDeficiencyID());
            ordersBuilder.append('^');
        }

        ordersBuilder.deleteCharAt(ordersBuilder.length() - 1); //get rid of trailing ^

        sb.append('\n');
        sb.append(ordersBuilder);

        return sb.toString();
    }
}
