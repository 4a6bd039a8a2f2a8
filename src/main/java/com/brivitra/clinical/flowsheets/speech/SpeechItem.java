/*
 * Wraps a flowsheet item entity for speech entry, keeping the value as first captured alongside
 * per-item speech state. Value, comment, row ID, row definition and the flags read and write the
 * held entity. The speech value and the edited and verified flags live only on this object.
 * isAbnormal combines both, and a speech error suppresses the abnormal check.
 */
package com.brivitra.clinical.flowsheets.speech;

import android.text.TextUtils;

import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.io.Serializable;

/**
 * Represents a speech-recognized flowsheet item
 */
public class SpeechItem implements Serializable {

  /** The copy of the item this speech item reads and writes. */
  private ItemEntity _entity;

  /**
   * Initializes a new instance of the SpeechItem class
   * @param entity The entity that holds the data associated with this speech item
   */
  public SpeechItem(ItemEntity entity) {
    // Keeps the object returned by copy(), cast to ItemEntity. Every getter and setter below works
    // on that object, never on the argument.
    _entity = (ItemEntity) entity.copy();
    // Taken from the argument at construction and never reassigned, so later setValue calls do not
    // change getRawValue.
    _rawValue = entity.value;
  }

  /**
   * Gets the comment associated with this item
   * @return The comment associated with this item
   */
  public String getComment() {
    return _entity.comment;
  }

  /**
   * Gets the row ID for this item
   * @return The row ID for this item
   */
  public String getFloId() {
    return _entity.floId;
  }

  public ItemEntity getEntity() {
    return _entity;
  }

  /**
   * The SpeechValue associated with this item from speech recognition
   */
  private SpeechValue _speechValue;

  /**
   * Gets the Speech Value created via speech recognition
   *
   * @return The SpeechValue that was created on speech recognition
   */
  public SpeechValue getSpeechValue() {
    return _speechValue;
  }

  /**
   * The value of this item *before* the user has potentially modified it
   */
  private String _rawValue;

  /**
   * Gets the value of this item *before* the user has potentially modified it
   *
   * @return The value of this item *before* the user has potentially modified it
   */
  public String getRawValue() {
    return _rawValue;
  }

  public RowEntity getRowDef() {
    return _entity.rowDef;
  }

  /**
   * Whether the current state of this item is 'verified'
   */
  private boolean _verified;

  /**
   * Returns whether the current state of the values in this item is 'verified' as being 'legitimate'.
   *
   * @return Whether the current state of this item is 'verified' as being 'legitimate'.
   */
  public boolean isVerified() {
    return _verified;
  }

  public String getValue() {
    return _entity.value;
  }

  /**
   * Gets whether the current value of this item is abnormal. An empty value or a value with a speech
   * recognition error is never abnormal.
   *
   * @param row The row definition associated with this item
   * @return Whether the current value of this item is abnormal
   */
  public boolean isAbnormal(RowEntity row) {
    // Checks emptiness first. A missing speech value counts as no error. A speech value whose
    // error is anything but NoError, including null, returns false before Item.isAbnormal is
    // consulted.
    if (TextUtils.isEmpty(_entity.value) ||
        getSpeechValue() != null && getSpeechValue().getError() != SpeechError.NoError) {
      return false;
    }
    // Uses the passed row, not the entity's own rowDef.
    return Item.isAbnormal(_entity, row);
  }

  /**
   * Whether the end user edited this item
   */
  private boolean _edited;

  /**
   * Gets whether the end user edited this item's value
   *
   * @return Whether the end user edited this item's value
   */
  public boolean isEdited() {
    return _edited;
  }

  /**
   * Gets whether this flowsheets item was generated from speech recognition
   *
   * @return Whether this flowsheets item was generated from speech recognition
   */
  public boolean isFromSpeech() {
    return _entity.isFromSpeech;
  }

  /**
   * Gets whether this flowsheets item is a 'significant' item
   *
   * @return Whether this flowsheets item is a 'significant' item
   */
  public boolean isSignificant() {
    return _entity.isSignificant;
  }

  public void setAbnormalStatus(AbnormalStatus status) {
    // Written onto the held entity.
    _entity.abnormalStatus = status;
  }

  public void setEdited(boolean edited) {
    // Kept on this wrapper only, like the verified flag and the speech value, so these never reach
    // the entity.
    _edited = edited;
  }


  /**
   * Sets the IsFromSpeechRecognition flag for this item
   *
   * @param value Whether this item was generated through speech recognition
   */
  public void setFromSpeech(boolean value) {
    _entity.isFromSpeech = value;
  }

  /**
   * Sets the speech value associated witht his item
   *
   * @param value The speech value to associate with this item
   */
  public void setSpeechValue(SpeechValue value) {
    _speechValue = value;
  }

  public void setRowDef(RowEntity rowDef) {
    _entity.rowDef = rowDef;
  }

  /**
   * Set whether this item is 'verified'
   *
   * @param verified Whether this item is 'verified'
   */
  public void setVerified(boolean verified) {
    _verified = verified;
  }

  /**
   * Sets the value of this item
   *
   * @param value The value to set to this item
   */
  public void setValue(String value) {
    // Goes through Item.setValue rather than assigning the field, so getValue returns whatever
    // that call stores.
    Item.setValue(_entity, value);
  }

}
