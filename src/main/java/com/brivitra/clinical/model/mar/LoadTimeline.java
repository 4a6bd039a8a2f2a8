/*
 * The MAR's timeline tab, loaded through the LoadTimeline service: the request names the orders
 * already loaded and the session's state; the reply gives the timeline's list, the orders and
 * admins it shows that were not loaded yet, and the new state.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class LoadTimeline {

    private LoadTimeline() {
    }

    public static final class LoadRequest implements Serializable {
        private ArrayList<String> loadedOrderIDs;
        private State state;

        public void setLoadedOrderIDs(ArrayList<String> loadedOrderIDs) {
            this.loadedOrderIDs = loadedOrderIDs;
        }

        public void setState(State state) {
            this.state = state;
        }
    }

    public static final class LoadResponse implements Serializable {
        private State state;
        private MedList list;
        private LinkedHashMap<String, Medication> meds;
        private ArrayList<Admin> admins;

        public State getState() {
            return state;
        }

        public MedList getList() {
            return list;
        }

        public LinkedHashMap<String, Medication> getMeds() {
            return meds;
        }

        public ArrayList<Admin> getAdmins() {
            return admins;
        }
    }
}
