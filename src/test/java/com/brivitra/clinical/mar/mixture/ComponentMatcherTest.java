/*
 * Scanning a mixture's components: a scanned product claims the first unclaimed ingredient with
 * its ERX ID (a second scan of it finds it already selected), "*" claims them all, a partial
 * match by strength is a dose or concentration mismatch that claims nothing, a custom partial
 * match claims the ingredient, and an unknown product is not found.
 */
package com.brivitra.clinical.mar.mixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ComponentResultData;
import com.brivitra.clinical.model.mar.ComponentScanResult;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.PartialMatchIngredient;
import com.brivitra.clinical.model.mar.PartialMatchReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentMatcherTest {
    /**
     * Two ingredients identified only by ERX IDs 10 and 20. JUnit builds a new instance for each
     * test method, so selections never carry over between tests.
     */
    private final Ingredient saline = ingredient("10");
    private final Ingredient potassium = ingredient("20");
    /**
     * The matcher holds these same Ingredient objects, so its selections show up directly on
     * saline and potassium.
     */
    private final ComponentMatcher matcher = new ComponentMatcher(Arrays.asList(saline, potassium));

    @Test
    public void exactScansClaimOnceAndTheRestIsNotFound() throws Exception {
        // The scan's ingredient string "99,20" selects potassium: 99 matches nothing and 20
        // matches potassium. The result reports ERX ID 20.
        ComponentResultData first = matcher.match(scan("99,20", null, null));
        assertEquals(ComponentScanResult.Selected, first.getScanData().getComponentScanResult());
        assertSame(potassium, first.getIngredients().get(0));
        assertEquals("20", first.getScanData().getErxID());
        assertTrue(potassium.isSelected());
        // Scanning 20 again finds potassium already claimed.
        assertEquals(ComponentScanResult.AlreadySelected, matcher.match(scan("20", null, null)).getScanData().getComponentScanResult());
        // No ingredient has ID 77, and a null scan is also reported as NotFound instead of
        // throwing.
        assertEquals(ComponentScanResult.NotFound, matcher.match(scan("77", null, null)).getScanData().getComponentScanResult());
        assertEquals(ComponentScanResult.NotFound, matcher.match(null).getScanData().getComponentScanResult());
    }

    @Test
    public void partialMatchesAreMismatchesUnlessCustomAndStarTakesAll() throws Exception {
        // A scan with no ingredient string, only a partial match on ingredient 10 with reason
        // StrengthMismatch.
        List<PartialMatchIngredient> strength = Collections.singletonList(new PartialMatchIngredient("10", PartialMatchReason.StrengthMismatch));
        // Without additional info, the strength mismatch comes back as DoseMismatch.
        assertEquals(ComponentScanResult.DoseMismatch, matcher.match(scan(null, strength, null)).getScanData().getComponentScanResult());
        AdditionalInfo info = new AdditionalInfo();
        set(info, "concentration", "2 mEq/mL");
        set(info, "productFullName", "Potassium chloride 2 mEq/mL");
        // The same partial match with a concentration in the additional info comes back as
        // ConcentrationMismatch, and the result carries the product's full name.
        ComponentResultData mismatch = matcher.match(scan(null, strength, info));
        assertEquals(ComponentScanResult.ConcentrationMismatch, mismatch.getScanData().getComponentScanResult());
        assertEquals("Potassium chloride 2 mEq/mL", mismatch.getScanData().getProductName());
        // Neither mismatch claims saline.
        assertFalse(saline.isSelected());

        List<PartialMatchIngredient> custom = Collections.singletonList(new PartialMatchIngredient("10", PartialMatchReason.Custom));
        // A Custom partial match on the same ingredient 10 does claim saline.
        assertEquals(ComponentScanResult.Selected, matcher.match(scan(null, custom, null)).getScanData().getComponentScanResult());
        assertTrue(saline.isSelected());

        // A fresh matcher with new ingredients, so the claims above don't affect the "*" case;
        // both new ingredients come back selected.
        ComponentResultData all = new ComponentMatcher(Arrays.asList(ingredient("1"), ingredient("2"))).match(scan("*", null, null));
        assertEquals(ComponentScanResult.SelectedAll, all.getScanData().getComponentScanResult());
        assertEquals(2, all.getIngredients().size());
        assertTrue(all.getIngredients().get(1).isSelected());
    }

    @Test
    public void anAdminGetsFreshCopiesOfItsOrdersIngredients() {
        Medication mixture = new Medication();
        set(mixture, "ingredients", new java.util.ArrayList<>(Arrays.asList(saline, potassium)));
        // saline is marked selected first, so an unselected copy shows that populateComponents
        // does not carry the flag over.
        saline.setSelected(true);
        Admin admin = new Admin();
        admin.populateComponents(mixture);
        assertEquals(2, admin.getIngredients().size());
        assertEquals("10", admin.getIngredients().get(0).getErxID());
        assertFalse(admin.getIngredients().get(0).isSelected());
        // Reference inequality shows the admin holds a new Ingredient, not the order's own object.
        assertTrue(admin.getIngredients().get(0) != saline);
    }

    /**
     * Builds an ingredient with only its erxID field set, through set.
     */
    private static Ingredient ingredient(String erxID) {
        Ingredient ingredient = new Ingredient();
        set(ingredient, "erxID", erxID);
        return ingredient;
    }

    /**
     * Fills the three private fields a scan is matched on; the tests pass null for any of them.
     */
    private static OrderScanData scan(String ingredients, List<PartialMatchIngredient> partial, AdditionalInfo info) {
        OrderScanData data = new OrderScanData();
        set(data, "_ingredients", ingredients);
        set(data, "_partialMatchIngredients", partial);
        set(data, "_additionalInfo", info);
        return data;
    }

    /**
     * Looks up only the target class's own declared fields. A field declared just in a superclass
     * is not found, and that, like any reflective failure, becomes an AssertionError that fails
     * the test.
     */
    private static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
