/*
 * Enum constants form an ordered chain of checks run against an admin and its due time. Each
 * step's checkFailed reports whether its check fails, and next() returns the step to run after it.
 * By default next() moves in declaration order, and Done wraps back to NoChange. NoChange can
 * instead send the chain straight to Done when the administered time already matches. ManualEdit
 * and RestrictRescheduling also clear the admin's all-from-scan flag when the rescheduling flag is
 * set and their check passes.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.FiledFSValue;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.util.DateUtils2;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Enumeration that represents one of the {@link DueTimeCheckStep 
 * DueTimeCheckSteps} that are run in order against an admin and its due time.
 */
public enum AdminStep implements DueTimeCheckStep, Serializable {
    /**
     * Passes when the administered time already matches the due time,
     * in which case the remaining steps are skipped
     */	
    NoChange {
    	// Holds the step chosen by the latest checkFailed call on this constant, so next() must be
    	// called after checkFailed for the same admin. The value is shared by every use of
    	// NoChange.
    	private DueTimeCheckStep _nextStep;	
        @Override
        public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
            // Date.equals compares exact milliseconds, so dueTime must also be minute-aligned for
            // a match.
            if (DateUtils2.truncateToMinute(admin.getInstantAdministered()).equals(dueTime)) {
                _nextStep = Done;
                return false; // administered time matches the due time, so jump straight to Done
            } else {
            	_nextStep = super.next();
            }
            return true;
        }
        @Override
        public DueTimeCheckStep next() {
        	// Before any checkFailed call, the field is null and this falls back to declaration
        	// order.
        	return _nextStep == null ? super.next() : _nextStep;
        }
    },

    /**
     * Fails when all of the admin's data came from a scan
     */

    ManualEdit {
    	@Override
        public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		if (admin.isAllDataFromScan()) {
                return true;
    		} else {
    			// The flag is cleared only while rescheduling times are being worked out. A plain
    			// check leaves the admin unchanged.
    			if (isWorkingOutReschedulingAdminTimes) {
    				admin.setAllDataFromScan(false);
    			}
    			return false;
    		}
    	}
    },

    /**
     * Fails when the admin is restricted from being rescheduled to the due time
     */
    
    RestrictRescheduling {
    	@Override
        public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
            // The check fails only on the RestrictRescheduling result. Any other OffScheduleValue
            // passes.
            boolean result = admin.offScheduleValue(dueTime, session.getPatientSettings().getRestrictReschedulingFD()) == OffScheduleValue.RestrictRescheduling;
            if (!result && isWorkingOutReschedulingAdminTimes) {
    			admin.setAllDataFromScan(false);
            }
    		return result;
    	}
    },
    
    /**
     * Fails when the admin's action is a given action
     */
    
    CumulativeDose {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		return admin.getAction().isGiven();
    	}
    },

    DosingParameters {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		return admin.getMedication().getIsPatientControlledAnalgesia();
    	}
    },
    
    /**
     * Fails when the flowsheet column time differs from the due time and the column has intake or output rows
     */
    
    Volume {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		// With no flowsheet column entity, seTime stays null and the check passes.
    		Date seTime = admin.getFsColumnEntity() != null ? admin.getFsColumnEntity().date : null;
    		return seTime != null && !seTime.equals(dueTime) && ColumnEntity.hasRowWithIntakeOrOutputType(admin.getFsColumnEntity());
    	}
    },
    
    /**
     * Fails when the flowsheet or filed value time is after the due time or
     * older than the medication's flowsheet expiration time allows
     */
    
    Vitals {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		Date vitalsTime = admin.getFsColumnEntity() != null ? admin.getFsColumnEntity().date : null;
    		// Falls back to the time of the last filed flowsheet value when there is no column
    		// entity. The list entries must be FiledFSValue or the cast throws.
    		if (vitalsTime == null && admin.getFiledFloValues() != null && !admin.getFiledFloValues().isEmpty()) vitalsTime = ((FiledFSValue) admin.getFiledFloValues().get(admin.getFiledFloValues().size()-1)).getTime();
    		if (vitalsTime != null && vitalsTime.after(dueTime)) {
    			return true; // flowsheet entity or filed values are after the due time
    		} else if (vitalsTime != null && admin.getMedication().getFloExpirationTime() > 0) {
    			Calendar due = Calendar.getInstance();
    			due.setTime(dueTime);
    			// The expiration time is multiplied by 60 and applied as seconds, so it is taken
    			// as minutes. For example, 30 with a 10:00 due time gives 09:30: a 09:20 time
    			// fails and a 09:40 time passes.
    			due.add(Calendar.SECOND, -(int) (admin.getMedication().getFloExpirationTime()*60));
    			if (vitalsTime.before(due.getTime())) {
    				return true; // flowsheet entity or filed values are older than the medication's expiration offset before the due time
    			}
    		} return false;
    	}
    },

    /**
     * Fails when the medication can be linked to an LDA
     */
    
    LDA {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		return admin.getMedication().isLdaLinkable();
    	}
    },
    
    /**
     * Fails when the server supports configurable default actions
     */
    
    Action {
    	@Override
    	public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    		return session.getEpicSettings().getServerInfo().hasCapability(HaikuCapability.ROVER_CONFIGURABLE_DEFAULT_ACTIONS);
    	}
    },
	
	/**
	 * Final step; its next step wraps around to the first one.
	 */

	Done {
		@Override
		public DueTimeCheckStep next() {
			// Overrides the default so that ordinal()+1 is never read past the last constant.
			return AdminStep.NoChange;
		}
	}	
	;

    @Override
    public DueTimeCheckStep next() {
        // The last declared constant must override this method, or values()[ordinal()+1] throws
        // ArrayIndexOutOfBoundsException.
        return AdminStep.values()[ordinal() + 1];
    }

    /**
     * Constants without their own check, such as Done, always report failure.
     */
    @Override
    public boolean checkFailed(MARSession session, Admin admin, Date dueTime, boolean isWorkingOutReschedulingAdminTimes) {
    	return true;
    }
}
