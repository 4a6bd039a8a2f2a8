/*
 * Feeds InfusionAdminScan hand-built scan results, along with a cart of order IDs and an optional
 * expected order, then reads back either the order ID it picks or the alert it returns. scanOf
 * builds results whose orders carry only an ID.
 */
package com.brivitra.clinical.model.mar.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.barcoding.ProcessedScanResult;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.rover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A medication scanned on the infusion pages picks the infusion being given that it matches; any
 * other scan gets the alert saying why it is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class InfusionAdminScanTest {
    /**
     * Order IDs of the infusions in the cart; a scanned order counts only if its ID is in this
     * set.
     */
    private final Set<String> cart = new HashSet<>(Arrays.asList("101", "102"));
    private final InfusionAdminScan scanner = new InfusionAdminScan(RuntimeEnvironment.getApplication());

    @Test
    public void aScanPicksTheCartInfusionItMatches() {
        // With no expected order, "900" is skipped because it is not in the cart, and "102" is
        // picked with no alert.
        ProcessedScanResult any = scanner.processBarcodeScanResult(null, cart, BarcodeScanningDelegateReturnCode.Success, scanOf("900", "102"));
        assertEquals("102", any.getOrderId());
        assertNull(any.getAlertMessage());

        // With "101" passed as the expected order, a scan of "102" gives no order ID and the
        // no-match alert, even though "102" is in the cart.
        ProcessedScanResult other = scanner.processBarcodeScanResult("101", cart, BarcodeScanningDelegateReturnCode.Success, scanOf("102"));
        assertNull(other.getOrderId());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.infusion_scan_no_match_mar), other.getAlertMessage().getMessage());
    }

    @Test
    public void aFailedScanShowsTheServersMessage() {
        ScanResult failed = scanOf("101");
        // On a Fail return code, the result carries the scan's own error message as its alert and
        // picks no order, even though "101" is in the cart.
        failed.setErrorMessage("Barcode not recognized");
        ProcessedScanResult result = scanner.processBarcodeScanResult(null, cart, BarcodeScanningDelegateReturnCode.Fail, failed);
        assertNull(result.getOrderId());
        assertEquals("Barcode not recognized", result.getAlertMessage().getMessage());
    }

    /**
     * Each order ID is written by reflection into the field _orderID of an otherwise empty
     * OrderScanData.
     */
    private static ScanResult scanOf(String... orderIds) {
        ArrayList<OrderScanData> orders = new ArrayList<>();
        for (String id : orderIds) {
            OrderScanData data = new OrderScanData();
            try {
                Field field = OrderScanData.class.getDeclaredField("_orderID");
                field.setAccessible(true);
                field.set(data, id);
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError, so the test fails and shows the
                // cause.
                throw new AssertionError(e);
            }
            orders.add(data);
        }
        ScanResult result = new ScanResult();
        result.setOrders(orders);
        return result;
    }
}
