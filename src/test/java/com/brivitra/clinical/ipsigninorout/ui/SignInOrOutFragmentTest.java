/*
 * Checks sign-out on the sign-in-or-out screen against the stub server with the ipsignin
 * responses, after OpenPatientTest.signIn has signed in to that server. The activity is built from
 * an explicit intent, and its action list is laid out at a fixed size. Then the second of the
 * list's two rows is clicked. The outcome is judged only from the server's request log.
 */
package com.brivitra.clinical.ipsigninorout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.IPSignInOrOutActivity;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** A user signed in to a shift is offered to update the sign-in or to sign out; signing out is sent to the server and the sign-in data loaded again. (Updating: IPSignInOrOutActivityTest.) */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class SignInOrOutFragmentTest {
    /**
     * Polls up to 1000 times, sleeping 5 ms and draining the main looper each time, then asserts
     * the condition, so a timeout fails here instead of going on with a null view.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aSignedInUserSignsOut() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/ipsignin").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        IPSignInOrOutActivity activity = Robolectric.buildActivity(IPSignInOrOutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IPSignInOrOutActivity.class)).setup().get();
        waitFor(() -> activity.findViewById(ViewIds.itemRecyclerView) != null);
        RecyclerView items = activity.findViewById(ViewIds.itemRecyclerView);
        // Measuring and laying out binds the rows, so findViewHolderForAdapterPosition can return
        // them.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        // Exactly two actions are offered, and sign-out is the second.
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Sign out", ((TextView) items.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.titleTextView)).getText().toString());

        // Signing out is sent, and the sign-in data is loaded again to show the new state.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> server.getLog().stream().anyMatch(r -> r[0].endsWith("SignIn.SignOut")));
        // The count must equal two: the load when the screen opened and one after signing out;
        // once a third load is logged the condition stays false.
        waitFor(() -> server.getLog().stream().filter(r -> r[0].endsWith("SignIn.Load")).count() == 2);
        server.stop();
    }
}
