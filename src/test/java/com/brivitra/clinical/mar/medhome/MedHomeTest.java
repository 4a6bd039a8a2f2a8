package com.brivitra.clinical.mar.medhome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.model.mar.AdministrationTab;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.brivitra.clinical.mar.medadmin.GiveDoseTest;
import com.brivitra.clinical.mar.medlist.OpenMarTest;
import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;

import stubs.server.StubServer;

/** A due order tapped on the MAR opens its medication home: the order's header (name, dose, route, frequency) above its doses;
 * the due dose's order details tab asks the server for the order's details report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MedHomeTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTappedOrderOpensItsMedicationHome() throws Exception {
        server = new StubServer(Paths.get(getClass().getResource("/mar/open").toURI()), 0).start();
        RoverPatientActivity activity = OpenMarTest.openMar(server, new ServerInfo());
        tapOrder(activity, "Cefazolin 1 g");
        TextView frequency = OpenMarTest.waitForText(activity, "Every 8 hours");
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the medication home shows the order's frequency", frequency);
        View header = activity.findViewById(MarIds.med_header);
        assertNotNull("the medication home's header", header);
        TextView name = header.findViewById(MarIds.med_name);
        assertTrue(String.valueOf(name.getText()), "Cefazolin 1 g".contentEquals(name.getText()));

        // The due dose's "Order details" tab (the pager's rows are not laid out here: its host opens it as the row does).
        find(activity.getSupportFragmentManager(), MARHostFragment.class).openTabForOrder(AdministrationTab.OrderDetails, "O1", null);
        String report = GiveDoseTest.waitForRequest(server, "Rover.MAR.GetDetailsReport");
        assertNotNull("the order details tab asks for the order's details report", report);
        assertTrue(report, report.contains("O1"));
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T found = find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the MAR's row of the order with that name, once the MAR shows it. */
    public static void tapOrder(RoverPatientActivity activity, String name) throws InterruptedException {
        TextView row = OpenMarTest.waitForText(activity, name);
        assertNotNull(row);
        View item = row;
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), list.getItemIdAtPosition(list.getPositionForView(item)));
    }
}
