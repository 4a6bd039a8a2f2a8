/*
 * Four save outcomes: a failure and a success each for MedRoom and Accept.
 */
package com.brivitra.clinical.mar.medadmin;

public enum SaveResult {
	MedRoomFail,
	MedRoomSuccess,
	AcceptFail,
	AcceptSuccess
}
