/*
 * Marks a model of the communication layer that the app's offline store serializes by its
 * runtime type (GsonFactory's supported types).
 */
package com.brivitra.communication;

public interface CommunicationModel {
}
