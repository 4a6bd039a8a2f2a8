/*
 * Pairs each BloodType constant with the string resource ids used to show it and with the list of
 * internal codes from that BloodType's getList(). Each constant carries a type string id, a
 * display title id and a display subtitle id, with 0 where an entry supplies no title or subtitle.
 * All values are fixed when the enum is initialized and are afterwards only read through getters.
 * Two static methods hand out fresh lists of the ISBT and the Codabar entries in declaration
 * order, and both leave Unknown out, so callers that build choices from those lists never receive
 * it.
 */
package app.donation.model;

import app.barcode.scan.StringIds;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two list methods spell out their own members and order rather than filtering values(), so a
 * new constant appears in neither list until it is added there by hand.
 */
public enum BloodTypeData {

  // ====== ISBT CODES ======

  // Blood Positive/Negative

  IsbtO(BloodType.IsbtO, StringIds.bloodGroupO, StringIds.bloodGroupO, 0, BloodType.IsbtO.getList()),
  /**
   * Rh-specific entries keep their own type string but reuse the plain group's title and move the
   * Rh sign into the subtitle: IsbtORhPos shows bloodGroupO as title and rhPositive as subtitle,
   * while IsbtO above passes 0 for its subtitle.
   */
  IsbtORhPos(BloodType.IsbtORhPos, StringIds.bloodGroupORhPos, StringIds.bloodGroupO, StringIds.rhPositive, BloodType.IsbtORhPos.getList()),
  IsbtORhNeg(BloodType.IsbtORhNeg, StringIds.bloodGroupORhNeg, StringIds.bloodGroupO, StringIds.rhNegative, BloodType.IsbtORhNeg.getList()),

  /**
   * A plain group uses one id for both type string and title and passes 0 as subtitle, so it has
   * no second line of text to show.
   */
  IsbtA(BloodType.IsbtA, StringIds.bloodGroupA, StringIds.bloodGroupA, 0, BloodType.IsbtA.getList()),
  IsbtARhPos(BloodType.IsbtARhPos, StringIds.bloodGroupARhPos, StringIds.bloodGroupA, StringIds.rhPositive, BloodType.IsbtARhPos.getList()),
  IsbtARhNeg(BloodType.IsbtARhNeg, StringIds.bloodGroupARhNeg, StringIds.bloodGroupA, StringIds.rhNegative, BloodType.IsbtARhNeg.getList()),

  IsbtB(BloodType.IsbtB, StringIds.bloodGroupB, StringIds.bloodGroupB, 0, BloodType.IsbtB.getList()),
  IsbtBRhPos(BloodType.IsbtBRhPos, StringIds.bloodGroupBRhPos, StringIds.bloodGroupB, StringIds.rhPositive, BloodType.IsbtBRhPos.getList()),
  IsbtBRhNeg(BloodType.IsbtBRhNeg, StringIds.bloodGroupBRhNeg, StringIds.bloodGroupB, StringIds.rhNegative, BloodType.IsbtBRhNeg.getList()),

  IsbtAB(BloodType.IsbtAB, StringIds.bloodGroupAB, StringIds.bloodGroupAB, 0, BloodType.IsbtAB.getList()),
  IsbtABRhPos(BloodType.IsbtABRhPos, StringIds.bloodGroupABRhPos, StringIds.bloodGroupAB, StringIds.rhPositive, BloodType.IsbtABRhPos.getList()),
  IsbtABRhNeg(BloodType.IsbtABRhNeg, StringIds.bloodGroupABRhNeg, StringIds.bloodGroupAB, StringIds.rhNegative, BloodType.IsbtABRhNeg.getList()),

  // Special Messages

  IsbtSpecialMessageOPooledRh(BloodType.IsbtSpecialMessageOPooledRh, StringIds.typeOPooledRh, StringIds.titleOPooledRh, StringIds.rhPooled, BloodType.IsbtSpecialMessageOPooledRh.getList()),
  /**
   * The single-group pooled-Rh entries each have their own title id, and all four share rhPooled
   * as subtitle.
   */
  IsbtSpecialMessageAPooledRh(BloodType.IsbtSpecialMessageAPooledRh, StringIds.typeAPooledRh, StringIds.titleAPooledRh, StringIds.rhPooled, BloodType.IsbtSpecialMessageAPooledRh.getList()),
  IsbtSpecialMessageBPooledRh(BloodType.IsbtSpecialMessageBPooledRh, StringIds.typeBPooledRh, StringIds.titleBPooledRh, StringIds.rhPooled, BloodType.IsbtSpecialMessageBPooledRh.getList()),
  IsbtSpecialMessageABPooledRh(BloodType.IsbtSpecialMessageABPooledRh, StringIds.typeABPooledRh, StringIds.titleABPooledRh, StringIds.rhPooled, BloodType.IsbtSpecialMessageABPooledRh.getList()),
  /**
   * The pooled-ABO entries share pooledAbo as title and differ only in type string and subtitle,
   * with rhPooled reused for the fully pooled case.
   */
  IsbtSpecialMessagePooledABORhPos(BloodType.IsbtSpecialMessagePooledABORhPos, StringIds.typePooledAboRhPos, StringIds.pooledAbo, StringIds.subtitlePooledAboRhPos, BloodType.IsbtSpecialMessagePooledABORhPos.getList()),
  IsbtSpecialMessagePooledABORhNeg(BloodType.IsbtSpecialMessagePooledABORhNeg, StringIds.typePooledAboRhNeg, StringIds.pooledAbo, StringIds.subtitlePooledAboRhNeg, BloodType.IsbtSpecialMessagePooledABORhNeg.getList()),
  IsbtSpecialMessagePooledABOPooledRh(BloodType.IsbtSpecialMessagePooledABOPooledRh, StringIds.typePooledAboPooledRh, StringIds.pooledAbo, StringIds.rhPooled, BloodType.IsbtSpecialMessagePooledABOPooledRh.getList()),
  /**
   * Unlike the other pooled entries, this one repeats its type string as title and passes 0 for
   * the subtitle, matching the plain-group pattern.
   */
  IsbtSpecialMessagePooledABORHNotSpec(BloodType.IsbtSpecialMessagePooledABORHNotSpec, StringIds.pooledAboRhNotSpecified, StringIds.pooledAboRhNotSpecified, 0, BloodType.IsbtSpecialMessagePooledABORHNotSpec.getList()),

  /**
   * The A1, A2, A1B and A2B entries follow the plain-group pattern: the type string doubles as
   * title and the subtitle is 0.
   */
  IsbtSpecialMessageA1(BloodType.IsbtSpecialMessageA1, StringIds.bloodGroupA1, StringIds.bloodGroupA1, 0, BloodType.IsbtSpecialMessageA1.getList()),
  IsbtSpecialMessageA2(BloodType.IsbtSpecialMessageA2, StringIds.bloodGroupA2, StringIds.bloodGroupA2, 0, BloodType.IsbtSpecialMessageA2.getList()),
  IsbtSpecialMessageA1B(BloodType.IsbtSpecialMessageA1B, StringIds.bloodGroupA1B, StringIds.bloodGroupA1B, 0, BloodType.IsbtSpecialMessageA1B.getList()),
  IsbtSpecialMessageA2B(BloodType.IsbtSpecialMessageA2B, StringIds.bloodGroupA2B, StringIds.bloodGroupA2B, 0, BloodType.IsbtSpecialMessageA2B.getList()),

  /**
   * Each para-Bombay and Bombay pair shares one title and takes rhPositive or rhNegative as
   * subtitle, just like the Rh-specific groups above.
   */
  IsbtOParaBombayRhPos(BloodType.IsbtOParaBombayRhPos, StringIds.typeOParaBombayRhPos, StringIds.oParaBombay, StringIds.rhPositive, BloodType.IsbtOParaBombayRhPos.getList()),
  IsbtOParaBombayRhNeg(BloodType.IsbtOParaBombayRhNeg, StringIds.typeOParaBombayRhNeg, StringIds.oParaBombay, StringIds.rhNegative, BloodType.IsbtOParaBombayRhNeg.getList()),

  IsbtAParaBombayRhPos(BloodType.IsbtAParaBombayRhPos, StringIds.typeAParaBombayRhPos, StringIds.aParaBombay, StringIds.rhPositive, BloodType.IsbtAParaBombayRhPos.getList()),
  IsbtAParaBombayRhNeg(BloodType.IsbtAParaBombayRhNeg, StringIds.typeAParaBombayRhNeg, StringIds.aParaBombay, StringIds.rhNegative, BloodType.IsbtAParaBombayRhNeg.getList()),

  IsbtBParaBombayRhPos(BloodType.IsbtBParaBombayRhPos, StringIds.typeBParaBombayRhPos, StringIds.bParaBombay, StringIds.rhPositive, BloodType.IsbtBParaBombayRhPos.getList()),
  IsbtBParaBombayRhNeg(BloodType.IsbtBParaBombayRhNeg, StringIds.typeBParaBombayRhNeg, StringIds.bParaBombay, StringIds.rhNegative, BloodType.IsbtBParaBombayRhNeg.getList()),

  IsbtABParaBombayRhPos(BloodType.IsbtABParaBombayRhPos, StringIds.typeABParaBombayRhPos, StringIds.abParaBombay, StringIds.rhPositive, BloodType.IsbtABParaBombayRhPos.getList()),
  IsbtABParaBombayRhNeg(BloodType.IsbtABParaBombayRhNeg, StringIds.typeABParaBombayRhNeg, StringIds.abParaBombay, StringIds.rhNegative, BloodType.IsbtABParaBombayRhNeg.getList()),

  IsbtBombayRhPos(BloodType.IsbtBombayRhPos, StringIds.typeBombayRhPos, StringIds.bombay, StringIds.rhPositive, BloodType.IsbtBombayRhPos.getList()),
  IsbtBombayRhNeg(BloodType.IsbtBombayRhNeg, StringIds.typeBombayRhNeg, StringIds.bombay, StringIds.rhNegative, BloodType.IsbtBombayRhNeg.getList()),

  IsbtParaBombayRhPos(BloodType.IsbtParaBombayRhPos, StringIds.typeParaBombayRhPos, StringIds.paraBombay, StringIds.rhPositive, BloodType.IsbtParaBombayRhPos.getList()),
  IsbtParaBombayRhNeg(BloodType.IsbtParaBombayRhNeg, StringIds.typeParaBombayRhNeg, StringIds.paraBombay, StringIds.rhNegative, BloodType.IsbtParaBombayRhNeg.getList()),

  /**
   * Here the title id is 0 and the subtitle id repeats the type string, the reverse of the plain
   * groups, so code reading these entries must handle a 0 title.
   */
  IsbtSpecialMessageAutologousCollection(BloodType.IsbtSpecialMessageAutologousCollection, StringIds.autologousCollection, 0, StringIds.autologousCollection, BloodType.IsbtSpecialMessageAutologousCollection.getList()),
  IsbtSpecialMessageBiohazard(BloodType.IsbtSpecialMessageBiohazard, StringIds.biohazard, 0, StringIds.biohazard, BloodType.IsbtSpecialMessageBiohazard.getList()),
  /**
   * Discard is the only ISBT special message with both a title id and a separate subtitle id.
   */
  IsbtSpecialMessageDiscard(BloodType.IsbtSpecialMessageDiscard, StringIds.discard, StringIds.discard, StringIds.subtitleDiscard, BloodType.IsbtSpecialMessageDiscard.getList()),
  /**
   * This entry and the ones through NoInformationAvailable pass 0 as title and a dedicated
   * subtitle id that differs from their type string.
   */
  IsbtSpecialMessageFractionationUseOnly(BloodType.IsbtSpecialMessageFractionationUseOnly, StringIds.typeFractionationUseOnly, 0, StringIds.subtitleFractionationUseOnly, BloodType.IsbtSpecialMessageFractionationUseOnly.getList()),
  IsbtSpecialMessageQuarantineHold(BloodType.IsbtSpecialMessageQuarantineHold, StringIds.typeQuarantineHold, 0, StringIds.subtitleQuarantineHold, BloodType.IsbtSpecialMessageQuarantineHold.getList()),
  IsbtSpecialMessageResearchUseOnly(BloodType.IsbtSpecialMessageResearchUseOnly, StringIds.typeResearchUseOnly, 0, StringIds.subtitleResearchUseOnly, BloodType.IsbtSpecialMessageResearchUseOnly.getList()),

  IsbtSpecialMessageNotForTransfusion(BloodType.IsbtSpecialMessageNotForTransfusion, StringIds.typeNotForTransfusion, 0, StringIds.subtitleNotForTransfusion, BloodType.IsbtSpecialMessageNotForTransfusion.getList()),
  IsbtSpecialMessageNoInformationAvailable(BloodType.IsbtSpecialMessageNoInformationAvailable, StringIds.typeNoInformationAvailable, 0, StringIds.subtitleNoInformationAvailable, BloodType.IsbtSpecialMessageNoInformationAvailable.getList()),

  // ====== CODABAR CODES ======

  // Blood Positive/Negative

  CodabarO(BloodType.CodabarO, StringIds.bloodGroupO, StringIds.bloodGroupO, 0, BloodType.CodabarO.getList()),
  /**
   * Codabar Rh entries use exactly the same StringIds as their ISBT counterparts, so the text
   * shown is the same; they differ only in the BloodType and the internal codes list.
   */
  CodabarORhPos(BloodType.CodabarORhPos, StringIds.bloodGroupORhPos, StringIds.bloodGroupO, StringIds.rhPositive, BloodType.CodabarORhPos.getList()),
  CodabarORhNeg(BloodType.CodabarORhNeg, StringIds.bloodGroupORhNeg, StringIds.bloodGroupO, StringIds.rhNegative, BloodType.CodabarORhNeg.getList()),

  CodabarA(BloodType.CodabarA, StringIds.bloodGroupA, StringIds.bloodGroupA, 0, BloodType.CodabarA.getList()),
  CodabarARhPos(BloodType.CodabarARhPos, StringIds.bloodGroupARhPos, StringIds.bloodGroupA, StringIds.rhPositive, BloodType.CodabarARhPos.getList()),
  CodabarARhNeg(BloodType.CodabarARhNeg, StringIds.bloodGroupARhNeg, StringIds.bloodGroupA, StringIds.rhNegative, BloodType.CodabarARhNeg.getList()),

  CodabarB(BloodType.CodabarB, StringIds.bloodGroupB, StringIds.bloodGroupB, 0, BloodType.CodabarB.getList()),
  CodabarBRhPos(BloodType.CodabarBRhPos, StringIds.bloodGroupBRhPos, StringIds.bloodGroupB, StringIds.rhPositive, BloodType.CodabarBRhPos.getList()),
  CodabarBRhNeg(BloodType.CodabarBRhNeg, StringIds.bloodGroupBRhNeg, StringIds.bloodGroupB, StringIds.rhNegative, BloodType.CodabarBRhNeg.getList()),

  CodabarAB(BloodType.CodabarAB, StringIds.bloodGroupAB, StringIds.bloodGroupAB, 0, BloodType.CodabarAB.getList()),
  CodabarABRhPos(BloodType.CodabarABRhPos, StringIds.bloodGroupABRhPos, StringIds.bloodGroupAB, StringIds.rhPositive, BloodType.CodabarABRhPos.getList()),
  CodabarABRhNeg(BloodType.CodabarABRhNeg, StringIds.bloodGroupABRhNeg, StringIds.bloodGroupAB, StringIds.rhNegative, BloodType.CodabarABRhNeg.getList()),

  /**
   * As with the ISBT special messages, every Codabar special entry passes 0 as title; Biohazard,
   * Irradiated and NotForTx repeat their type string as subtitle.
   */
  CodabarAutologous(BloodType.CodabarAutologous, StringIds.typeAutologous, 0, StringIds.subtitleAutologous, BloodType.CodabarAutologous.getList()),
  /**
   * Uses codabarBiohazard rather than the ISBT biohazard id, so the two barcode families can show
   * different wording.
   */
  CodabarBiohazard(BloodType.CodabarBiohazard, StringIds.codabarBiohazard, 0, StringIds.codabarBiohazard, BloodType.CodabarBiohazard.getList()),
  CodabarEmergencyUse(BloodType.CodabarEmergencyUse, StringIds.typeEmergencyUse, 0, StringIds.subtitleEmergencyUse, BloodType.CodabarEmergencyUse.getList()),
  CodabarFromTherPhleb(BloodType.CodabarFromTherPhleb, StringIds.typeFromTherPhleb, 0, StringIds.subtitleFromTherPhleb, BloodType.CodabarFromTherPhleb.getList()),
  CodabarHold(BloodType.CodabarHold, StringIds.typeHold, 0, StringIds.subtitleHold, BloodType.CodabarHold.getList()),
  CodabarIrradiated(BloodType.CodabarIrradiated, StringIds.irradiated, 0, StringIds.irradiated, BloodType.CodabarIrradiated.getList()),
  CodabarNotForTx(BloodType.CodabarNotForTx, StringIds.notForTx, 0, StringIds.notForTx, BloodType.CodabarNotForTx.getList()),

  // Unknown

  Unknown(BloodType.Unknown, 0, 0, 0, null);

  /**
   * Each constant passes the BloodType of the same name, so the mapping between the two enums is
   * one to one.
   */
  private final BloodType _bloodType;
  /**
   * Null only for Unknown; every other constant receives the list returned by its BloodType's
   * getList().
   */
  private final List<String> _internalCodes;
  /**
   * 0 where no subtitle applies, as for the plain groups such as IsbtO or CodabarA, for the
   * subgroups and for Unknown.
   */
  private final int _displaySubtitleResId;
  /**
   * 0 for the special messages that show only a subtitle and for Unknown; the plain groups reuse
   * their type string id here.
   */
  private final int _displayTitleResId;
  /**
   * Only Unknown passes 0 here; every other constant passes a StringIds value.
   */
  private final int _typeStringResId;

  /**
   * Accepts an ArrayList but stores it in a List field, so the getter exposes it only through the
   * List interface.
   */
  private BloodTypeData(final BloodType bloodType,
                        final int typeStringResId,
                        final int displayTitleResId,
                        final int displaySubtitleResId,
                        final ArrayList<String> internalCodes) {

    _bloodType = bloodType;

    _typeStringResId = typeStringResId;
    _displayTitleResId = displayTitleResId;
    _displaySubtitleResId = displaySubtitleResId;

    // The reference is stored as given, with no copy, and getInternalCodes returns that same
    // reference, so any change made through it is visible to every other holder.
    _internalCodes = internalCodes;
  }

  /**
   * Builds a new ArrayList on each call, so callers may sort or remove items without affecting
   * later calls; the 19 Codabar entries come in declaration order and Unknown is left out.
   */
  public static ArrayList<BloodTypeData> getCodabarBloodTypeDatas() {
    return new ArrayList<>(Arrays.asList(
        CodabarO,
        CodabarORhPos,
        CodabarORhNeg,

        CodabarA,
        CodabarARhPos,
        CodabarARhNeg,

        CodabarB,
        CodabarBRhPos,
        CodabarBRhNeg,

        CodabarAB,
        CodabarABRhPos,
        CodabarABRhNeg,

        CodabarAutologous,
        CodabarBiohazard,
        CodabarEmergencyUse,
        CodabarFromTherPhleb,
        CodabarHold,
        CodabarIrradiated,
        CodabarNotForTx
    ));
  }

  /**
   * Same contract as the Codabar list: a new mutable ArrayList on each call, holding all 44 ISBT
   * entries in declaration order and never Unknown.
   */
  public static ArrayList<BloodTypeData> getIsbtBloodTypeDatas() {
    return new ArrayList<>(Arrays.asList(
        IsbtO,
        IsbtORhPos,
        IsbtORhNeg,

        IsbtA,
        IsbtARhPos,
        IsbtARhNeg,

        IsbtB,
        IsbtBRhPos,
        IsbtBRhNeg,

        IsbtAB,
        IsbtABRhPos,
        IsbtABRhNeg,

        IsbtSpecialMessageOPooledRh,
        IsbtSpecialMessageAPooledRh,
        IsbtSpecialMessageBPooledRh,
        IsbtSpecialMessageABPooledRh,
        IsbtSpecialMessagePooledABORhPos,
        IsbtSpecialMessagePooledABORhNeg,
        IsbtSpecialMessagePooledABOPooledRh,
        IsbtSpecialMessagePooledABORHNotSpec,

        IsbtSpecialMessageA1,
        IsbtSpecialMessageA2,
        IsbtSpecialMessageA1B,
        IsbtSpecialMessageA2B,

        IsbtOParaBombayRhPos,
        IsbtOParaBombayRhNeg,

        IsbtAParaBombayRhPos,
        IsbtAParaBombayRhNeg,

        IsbtBParaBombayRhPos,
        IsbtBParaBombayRhNeg,

        IsbtABParaBombayRhPos,
        IsbtABParaBombayRhNeg,

        IsbtBombayRhPos,
        IsbtBombayRhNeg,

        IsbtParaBombayRhPos,
        IsbtParaBombayRhNeg,

        IsbtSpecialMessageAutologousCollection,
        IsbtSpecialMessageBiohazard,
        IsbtSpecialMessageDiscard,
        IsbtSpecialMessageFractionationUseOnly,
        IsbtSpecialMessageQuarantineHold,
        IsbtSpecialMessageResearchUseOnly,

        IsbtSpecialMessageNotForTransfusion,
        IsbtSpecialMessageNoInformationAvailable
    ));
  }

  /**
   * Never null, because every constant, Unknown included, passes a BloodType.
   */
  public BloodType getBloodType() { return _bloodType; }

  /**
   * Returns 0 when the entry has no subtitle id, as for plain groups and Unknown.
   */
  public int getDisplaySubtitleResId() {
    return _displaySubtitleResId;
  }

  /**
   * Returns 0 for entries without a title id, such as most special messages and Unknown.
   */
  public int getDisplayTitleResId() {
    return _displayTitleResId;
  }

  /**
   * Returns null for Unknown, so check for null before iterating.
   */
  public List<String> getInternalCodes() {
    return _internalCodes;
  }

  /**
   * The type string id is the one resource set on every listed entry; only Unknown returns 0.
   */
  public int getTypeStringResId() {
    return _typeStringResId;
  }
}
