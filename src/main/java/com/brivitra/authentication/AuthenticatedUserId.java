/*
 * The authentication workflow the server chose for a request (GetAuthenticationDevices): its
 * requirement value, whether a login ID must be entered, the device type that asks for it, and the
 * steps to complete, each a list of the devices that can complete it in the server's order of
 * preference. A step's device is its first one not yet used; the next unused one is its fallback.
 * The static helpers read the workflow's progress: the device IDs used so far and the indexes of
 * the completed steps.
 */
package com.brivitra.authentication;

import com.brivitra.authentication.devices.AuthenticationDevice;
import com.brivitra.authentication.devices.AuthenticationDeviceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AuthenticatedUserId implements Serializable {
    private final int requirementValue;
    private final boolean loginIdRequired;
    private final AuthenticationDeviceType userIdDeviceType;
    private final ArrayList<ArrayList<AuthenticationDevice>> steps;

    public AuthenticatedUserId(int requirementValue, boolean loginIdRequired, AuthenticationDeviceType userIdDeviceType,
                               ArrayList<ArrayList<AuthenticationDevice>> steps) {
        this.requirementValue = requirementValue;
        this.loginIdRequired = loginIdRequired;
        this.userIdDeviceType = userIdDeviceType;
        this.steps = steps;
    }

    public int getRequirementValue() {
        return requirementValue;
    }

    /** The requirement the user is validated against: the workflow's own. */
    public int getUserIdRequirement() {
        return requirementValue;
    }

    public boolean isLoginIdRequired() {
        return loginIdRequired;
    }

    public AuthenticationDeviceType getUserIdDeviceType() {
        return userIdDeviceType;
    }

    /** A workflow needs at least one step, each with at least one device, and a user ID device. */
    public static boolean isValid(AuthenticatedUserId id) {
        if (id.userIdDeviceType == null || id.steps == null || id.steps.isEmpty()) {
            return false;
        }
        for (List<AuthenticationDevice> step : id.steps) {
            if (step == null || step.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** True when every step not completed still has a device not used. */
    public static boolean isCompletable(AuthenticatedUserId id, Set<String> usedDeviceValues, List<Integer> completedDeviceIndexes) {
        for (int i = 0; i < id.steps.size(); i++) {
            if (!completedDeviceIndexes.contains(i) && unusedDevice(id.steps.get(i), usedDeviceValues, 0) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * One device a step, so indexes match the steps: a completed step keeps the last device used
     * in it (the one that completed it), any other step its first unused device.
     */
    public static ArrayList<AuthenticationDevice> getRemainingDevices(AuthenticatedUserId id, Set<String> usedDeviceValues, List<Integer> completedDeviceIndexes) {
        ArrayList<AuthenticationDevice> devices = new ArrayList<>();
        for (int i = 0; i < id.steps.size(); i++) {
            List<AuthenticationDevice> step = id.steps.get(i);
            AuthenticationDevice device = null;
            if (completedDeviceIndexes.contains(i)) {
                for (AuthenticationDevice candidate : step) {
                    if (usedDeviceValues.contains(candidate.getDeviceID())) {
                        device = candidate;
                    }
                }
            } else {
                device = unusedDevice(step, usedDeviceValues, 0);
            }
            devices.add(device != null ? device : step.get(0));
        }
        return devices;
    }

    /**
     * The device offered instead of step index's current one: the step's next unused device, if
     * the current one allows a fallback; null for a completed step.
     */
    public static AuthenticationDevice getFallbackDevice(AuthenticatedUserId id, Set<String> usedDeviceValues, List<Integer> completedDeviceIndexes, int index) {
        if (completedDeviceIndexes.contains(index)) {
            return null;
        }
        List<AuthenticationDevice> step = id.steps.get(index);
        AuthenticationDevice current = unusedDevice(step, usedDeviceValues, 0);
        if (current == null || !current.getDeviceType().supportsFallback) {
            return null;
        }
        return unusedDevice(step, usedDeviceValues, 1);
    }

    /**
     * Where the user ID step goes: before the first device that needs a user ID, unless a device
     * that supplies one comes first; -1 when no login ID is to be entered.
     */
    public static int getUserIdDeviceIndex(List<AuthenticationDevice> devices, boolean loginIdRequired) {
        if (loginIdRequired) {
            for (int i = 0; i < devices.size(); i++) {
                AuthenticationDeviceType type = devices.get(i).getDeviceType();
                if (type.canSupplyUserID) {
                    return -1;
                }
                if (type.requiresUserID) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The step's unused device after skipping the given number of unused ones, or null. */
    private static AuthenticationDevice unusedDevice(List<AuthenticationDevice> step, Set<String> usedDeviceValues, int skip) {
        for (AuthenticationDevice device : step) {
            if (!usedDeviceValues.contains(device.getDeviceID()) && skip-- == 0) {
                return device;
            }
        }
        return null;
    }
}
