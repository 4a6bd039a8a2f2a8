/*
 * Declares a flat table of int constants that other classes pass to Context.getString or store
 * through FieldRule's priority and maximum setters in the result matcher. Each field is a
 * compile-time constant, so Java inlines its value into every class that reads it, and a changed
 * value takes effect there only after that class is recompiled. The class keeps no state and has
 * no methods; names group the ids by a letter and a numeric suffix.
 */
package app.barcode.scan;

import com.brivitra.rover.R;

/**
 * Callers read the fields statically, as StringIds.name, so no instance is ever needed.
 */
public final class StringIds {
    /**
     * Each uppercase letter has three ids: the bare name, then suffixes 0 and 1. All values in the
     * table are distinct, so no two names resolve to the same resource.
     */
    public static final int stringIdUpperA=2131886302;
    public static final int stringIdUpperA0=2131886355;
    public static final int stringIdUpperA1=2131886412;

    public static final int stringIdUpperB=2131886303;
    public static final int stringIdUpperB0=2131886356;
    public static final int stringIdUpperB1=2131886413;

    /**
     * stringIdUpperC0 is the priority the matcher sets when the matched record carries a country
     * value, both in the fallback path and in the direct lookup.
     */
    public static final int stringIdUpperC=2131886304;
    public static final int stringIdUpperC0=2131886357;
    public static final int stringIdUpperC1=2131886414;

    public static final int stringIdUpperD=2131886305;
    public static final int stringIdUpperD0=2131886358;
    public static final int stringIdUpperD1=2131886415;

    public static final int stringIdUpperE=2131886306;
    public static final int stringIdUpperE0=2131886359;
    public static final int stringIdUpperE1=2131886417;

    public static final int stringIdUpperF=2131886307;
    public static final int stringIdUpperF0=2131886360;
    public static final int stringIdUpperF1=2131886418;

    public static final int stringIdUpperG=2131886308;
    public static final int stringIdUpperG0=2131886361;
    public static final int stringIdUpperG1=2131886419;

    public static final int stringIdUpperH=2131886309;
    public static final int stringIdUpperH0=2131886362;
    public static final int stringIdUpperH1=2131886420;

    /**
     * stringIdUpperI is the maximum the fallback path sets when an exact record matches after no
     * own record agreed.
     */
    public static final int stringIdUpperI=2131886310;
    public static final int stringIdUpperI0=2131886363;
    public static final int stringIdUpperI1=2131886421;

    public static final int stringIdUpperJ=2131886311;
    public static final int stringIdUpperJ0=2131886364;
    public static final int stringIdUpperJ1=2131886424;

    /**
     * stringIdUpperK is the fallback maximum for a matching other record whose address differs
     * from the matcher's group id.
     */
    public static final int stringIdUpperK=2131886312;
    public static final int stringIdUpperK0=2131886365;
    public static final int stringIdUpperK1=2131886425;

    public static final int stringIdUpperL=2131886313;
    public static final int stringIdUpperL0=2131886366;
    public static final int stringIdUpperL1=2131886426;

    /**
     * stringIdUpperM serves two paths: the fallback match of an other record in the matcher's own
     * group, and a direct lookup that matches an exact record.
     */
    public static final int stringIdUpperM=2131886314;
    public static final int stringIdUpperM0=2131886367;
    public static final int stringIdUpperM1=2131886427;

    /**
     * stringIdUpperN is the maximum of a direct lookup that matches an other record.
     */
    public static final int stringIdUpperN=2131886315;
    public static final int stringIdUpperN0=2131886368;
    public static final int stringIdUpperN1=2131886428;

    /**
     * stringIdUpperO is the fallback maximum when nothing matches and the label is not deprecated.
     */
    public static final int stringIdUpperO=2131886316;
    public static final int stringIdUpperO0=2131886369;
    public static final int stringIdUpperO1=2131886429;

    public static final int stringIdUpperP=2131886317;
    public static final int stringIdUpperP0=2131886370;
    public static final int stringIdUpperP1=2131886430;

    public static final int stringIdUpperQ=2131886318;
    public static final int stringIdUpperQ0=2131886371;
    public static final int stringIdUpperQ1=2131886431;

    public static final int stringIdUpperR=2131886319;
    public static final int stringIdUpperR0=2131886372;
    public static final int stringIdUpperR1=2131886432;

    public static final int stringIdUpperS=2131886321;
    public static final int stringIdUpperS0=2131886373;
    public static final int stringIdUpperS1=2131886434;

    /**
     * stringIdUpperT0 is the fallback priority when neither an exact nor an other record matches.
     */
    public static final int stringIdUpperT=2131886322;
    public static final int stringIdUpperT0=2131886374;
    public static final int stringIdUpperT1=2131886435;

    public static final int stringIdUpperU=2131886323;
    public static final int stringIdUpperU0=2131886375;
    public static final int stringIdUpperU1=2131886436;

    public static final int stringIdUpperV=2131886324;
    public static final int stringIdUpperV0=2131886376;
    public static final int stringIdUpperV1=2131886439;

    public static final int stringIdUpperW=2131886325;
    public static final int stringIdUpperW0=2131886377;
    public static final int stringIdUpperW1=2131886440;

    public static final int stringIdUpperX=2131886326;
    public static final int stringIdUpperX0=2131886378;
    public static final int stringIdUpperX1=2131886441;

    public static final int stringIdUpperY=2131886327;
    public static final int stringIdUpperY0=2131886379;
    public static final int stringIdUpperY1=2131886442;

    public static final int stringIdUpperZ=2131886328;
    public static final int stringIdUpperZ0=2131886380;
    public static final int stringIdUpperZ1=2131886443;

    public static final int stringIdLowerA=2131886276;
    public static final int stringIdLowerA0=2131886329;
    public static final int stringIdLowerA1=2131886381;
    public static final int stringIdLowerA2=2131886444;

    public static final int stringIdLowerB=2131886277;
    public static final int stringIdLowerB0=2131886330;
    /**
     * stringIdLowerB1 is resolved at run time with Context.getString. The matcher appends that
     * text to its message list and also counts a label equal to it toward a record's score.
     */
    public static final int stringIdLowerB1=2131886382;
    public static final int stringIdLowerB2=2131886445;

    public static final int stringIdLowerC=2131886278;
    public static final int stringIdLowerC0=2131886331;
    public static final int stringIdLowerC1=2131886385;
    public static final int stringIdLowerC2=2131886447;

    public static final int stringIdLowerD=2131886279;
    public static final int stringIdLowerD0=2131886332;
    public static final int stringIdLowerD1=2131886386;
    public static final int stringIdLowerD2=2131886448;

    public static final int stringIdLowerE=2131886280;
    public static final int stringIdLowerE0=2131886333;
    public static final int stringIdLowerE1=2131886387;
    public static final int stringIdLowerE2=2131886449;

    public static final int stringIdLowerF=2131886281;
    public static final int stringIdLowerF0=2131886334;
    public static final int stringIdLowerF1=2131886388;
    public static final int stringIdLowerF2=2131886450;

    public static final int stringIdLowerG=2131886282;
    public static final int stringIdLowerG0=2131886335;
    public static final int stringIdLowerG1=2131886389;
    public static final int stringIdLowerG2=2131886451;

    public static final int stringIdLowerH=2131886283;
    public static final int stringIdLowerH0=2131886336;
    public static final int stringIdLowerH1=2131886392;
    public static final int stringIdLowerH2=2131886452;

    public static final int stringIdLowerI=2131886284;
    public static final int stringIdLowerI0=2131886337;
    public static final int stringIdLowerI1=2131886393;


    public static final int stringIdLowerJ=2131886285;
    public static final int stringIdLowerJ0=2131886338;
    public static final int stringIdLowerJ1=2131886394;


    public static final int stringIdLowerK=2131886286;
    public static final int stringIdLowerK0=2131886339;
    public static final int stringIdLowerK1=2131886395;


    public static final int stringIdLowerL=2131886287;
    public static final int stringIdLowerL0=2131886340;
    public static final int stringIdLowerL1=2131886396;


    public static final int stringIdLowerM=2131886288;
    public static final int stringIdLowerM0=2131886341;
    public static final int stringIdLowerM1=2131886397;


    public static final int stringIdLowerN=2131886289;
    public static final int stringIdLowerN0=2131886342;
    public static final int stringIdLowerN1=2131886398;


    public static final int stringIdLowerO=2131886290;
    public static final int stringIdLowerO0=2131886343;
    public static final int stringIdLowerO1=2131886399;


    public static final int stringIdLowerP=2131886291;
    public static final int stringIdLowerP0=2131886344;
    public static final int stringIdLowerP1=2131886400;


    public static final int stringIdLowerQ=2131886292;
    public static final int stringIdLowerQ0=2131886345;
    public static final int stringIdLowerQ1=2131886401;


    public static final int stringIdLowerR=2131886293;
    public static final int stringIdLowerR0=2131886346;
    public static final int stringIdLowerR1=2131886402;


    public static final int stringIdLowerS=2131886294;
    public static final int stringIdLowerS0=2131886347;
    public static final int stringIdLowerS1=2131886403;


    /**
     * stringIdLowerT is the priority for matches in the exact list or in the matcher's own group,
     * in both the fallback path and the direct lookup.
     */
    public static final int stringIdLowerT=2131886295;
    public static final int stringIdLowerT0=2131886348;
    /**
     * stringIdLowerT1 replaces stringIdUpperO as the fallback maximum when the label is
     * deprecated.
     */
    public static final int stringIdLowerT1=2131886404;


    /**
     * stringIdLowerU is the priority used instead of stringIdUpperC0 when the matched other record
     * has no country value.
     */
    public static final int stringIdLowerU=2131886296;
    public static final int stringIdLowerU0=2131886349;
    public static final int stringIdLowerU1=2131886405;


    public static final int stringIdLowerV=2131886297;
    public static final int stringIdLowerV0=2131886350;
    public static final int stringIdLowerV1=2131886406;


    public static final int stringIdLowerW=2131886298;
    public static final int stringIdLowerW0=2131886351;
    public static final int stringIdLowerW1=2131886407;


    public static final int stringIdLowerX=2131886299;
    public static final int stringIdLowerX0=2131886352;
    public static final int stringIdLowerX1=2131886408;


    public static final int stringIdLowerY=2131886300;
    public static final int stringIdLowerY0=2131886353;
    public static final int stringIdLowerY1=2131886409;


    public static final int stringIdLowerZ=2131886301;
    public static final int stringIdLowerZ0=2131886354;
    public static final int stringIdLowerZ1=2131886410;



    // Resources of the blood screens
    public static final int aParaBombay = R.string.blood_aParaBombay;
    public static final int abParaBombay = R.string.blood_abParaBombay;
    public static final int autologousCollection = R.string.blood_autologousCollection;
    public static final int bParaBombay = R.string.blood_bParaBombay;
    public static final int barcodingDisabled = R.string.blood_barcodingDisabled;
    public static final int barcodingDisabledError = R.string.blood_barcodingDisabledError;
    public static final int biohazard = R.string.blood_biohazard;
    public static final int bloodGroupA = R.string.blood_bloodGroupA;
    public static final int bloodGroupA1 = R.string.blood_bloodGroupA1;
    public static final int bloodGroupA1B = R.string.blood_bloodGroupA1B;
    public static final int bloodGroupA2 = R.string.blood_bloodGroupA2;
    public static final int bloodGroupA2B = R.string.blood_bloodGroupA2B;
    public static final int bloodGroupAB = R.string.blood_bloodGroupAB;
    public static final int bloodGroupABRhNeg = R.string.blood_bloodGroupABRhNeg;
    public static final int bloodGroupABRhPos = R.string.blood_bloodGroupABRhPos;
    public static final int bloodGroupARhNeg = R.string.blood_bloodGroupARhNeg;
    public static final int bloodGroupARhPos = R.string.blood_bloodGroupARhPos;
    public static final int bloodGroupB = R.string.blood_bloodGroupB;
    public static final int bloodGroupBRhNeg = R.string.blood_bloodGroupBRhNeg;
    public static final int bloodGroupBRhPos = R.string.blood_bloodGroupBRhPos;
    public static final int bloodGroupO = R.string.blood_bloodGroupO;
    public static final int bloodGroupORhNeg = R.string.blood_bloodGroupORhNeg;
    public static final int bloodGroupORhPos = R.string.blood_bloodGroupORhPos;
    public static final int bloodTypeNotUsed = R.string.blood_bloodTypeNotUsed;
    public static final int bombay = R.string.blood_bombay;
    public static final int chooseAnotherExpiration = R.string.blood_chooseAnotherExpiration;
    public static final int codabarBiohazard = R.string.blood_codabarBiohazard;
    public static final int codabarUnitNumberHint = R.string.blood_codabarUnitNumberHint;
    public static final int collectionDateScanned = R.string.blood_collectionDateScanned;
    public static final int conflictingField = R.string.blood_conflictingField;
    public static final int conflictingFieldsHeader = R.string.blood_conflictingFieldsHeader;
    public static final int correctFieldsStatus = R.string.blood_correctFieldsStatus;
    public static final int defaultHeader = R.string.blood_defaultHeader;
    public static final int detailsComplete = R.string.blood_detailsComplete;
    public static final int discard = R.string.blood_discard;
    public static final int enterBloodType = R.string.blood_enterBloodType;
    public static final int enterExpiration = R.string.blood_enterExpiration;
    public static final int enterProductCode = R.string.blood_enterProductCode;
    public static final int enterRegistration = R.string.blood_enterRegistration;
    public static final int enterUnitNumber = R.string.blood_enterUnitNumber;
    public static final int entryIncomplete = R.string.blood_entryIncomplete;
    public static final int entryIncompleteHint = R.string.blood_entryIncompleteHint;
    public static final int entryRejected = R.string.blood_entryRejected;
    public static final int entryRejectedHint = R.string.blood_entryRejectedHint;
    public static final int expirationNotUsed = R.string.blood_expirationNotUsed;
    public static final int infoButton = R.string.blood_infoButton;
    public static final int infoMessage = R.string.blood_infoMessage;
    public static final int infoTitle = R.string.blood_infoTitle;
    public static final int invalidBarcode = R.string.blood_invalidBarcode;
    public static final int invalidEntry = R.string.blood_invalidEntry;
    public static final int invalidEntryHint = R.string.blood_invalidEntryHint;
    public static final int invalidProductCode = R.string.blood_invalidProductCode;
    public static final int invalidUnitNumber = R.string.blood_invalidUnitNumber;
    public static final int irradiated = R.string.blood_irradiated;
    public static final int isbtUnitNumberAltHint = R.string.blood_isbtUnitNumberAltHint;
    public static final int isbtUnitNumberHint = R.string.blood_isbtUnitNumberHint;
    public static final int leave = R.string.blood_leave;
    public static final int loadingMessage = R.string.blood_loadingMessage;
    public static final int lockedFieldsConflict = R.string.blood_lockedFieldsConflict;
    public static final int lockedFieldsStatus = R.string.blood_lockedFieldsStatus;
    public static final int manualEntryHiddenTitle = R.string.blood_manualEntryHiddenTitle;
    public static final int manualEntryTitle = R.string.blood_manualEntryTitle;
    public static final int matchWithoutProductInfoMessage = R.string.blood_matchWithoutProductInfoMessage;
    public static final int matchWithoutProductInfoTitle = R.string.blood_matchWithoutProductInfoTitle;
    public static final int notForTx = R.string.blood_notForTx;
    public static final int numericProductCodeHint = R.string.blood_numericProductCodeHint;
    public static final int oParaBombay = R.string.blood_oParaBombay;
    public static final int ok = R.string.blood_ok;
    public static final int okButton = R.string.blood_okButton;
    public static final int override = R.string.blood_override;
    public static final int paraBombay = R.string.blood_paraBombay;
    public static final int pooledAbo = R.string.blood_pooledAbo;
    public static final int pooledAboRhNotSpecified = R.string.blood_pooledAboRhNotSpecified;
    public static final int productCodeHint = R.string.blood_productCodeHint;
    public static final int productCodeNotUsed = R.string.blood_productCodeNotUsed;
    public static final int productExpiredFormat = R.string.blood_productExpiredFormat;
    public static final int productExpiredTitle = R.string.blood_productExpiredTitle;
    public static final int productNameInfoButton = R.string.blood_productNameInfoButton;
    public static final int productNameInfoMessage = R.string.blood_productNameInfoMessage;
    public static final int productNameInfoTitle = R.string.blood_productNameInfoTitle;
    public static final int registrationMismatch = R.string.blood_registrationMismatch;
    public static final int registrationNotUsed = R.string.blood_registrationNotUsed;
    public static final int rescanUnitNumber = R.string.blood_rescanUnitNumber;
    public static final int rhNegative = R.string.blood_rhNegative;
    public static final int rhPooled = R.string.blood_rhPooled;
    public static final int rhPositive = R.string.blood_rhPositive;
    public static final int scanBloodType = R.string.blood_scanBloodType;
    public static final int scanExpiration = R.string.blood_scanExpiration;
    public static final int scanNotAllowedMessage = R.string.blood_scanNotAllowedMessage;
    public static final int scanNotAllowedTitle = R.string.blood_scanNotAllowedTitle;
    public static final int scanProductCode = R.string.blood_scanProductCode;
    public static final int scanRegistration = R.string.blood_scanRegistration;
    public static final int scanUnitNumber = R.string.blood_scanUnitNumber;
    public static final int selectOverrideReason = R.string.blood_selectOverrideReason;
    public static final int selectProductName = R.string.blood_selectProductName;
    public static final int stay = R.string.blood_stay;
    public static final int subtitleAutologous = R.string.blood_subtitleAutologous;
    public static final int subtitleDiscard = R.string.blood_subtitleDiscard;
    public static final int subtitleEmergencyUse = R.string.blood_subtitleEmergencyUse;
    public static final int subtitleFractionationUseOnly = R.string.blood_subtitleFractionationUseOnly;
    public static final int subtitleFromTherPhleb = R.string.blood_subtitleFromTherPhleb;
    public static final int subtitleHold = R.string.blood_subtitleHold;
    public static final int subtitleNoInformationAvailable = R.string.blood_subtitleNoInformationAvailable;
    public static final int subtitleNotForTransfusion = R.string.blood_subtitleNotForTransfusion;
    public static final int subtitlePooledAboRhNeg = R.string.blood_subtitlePooledAboRhNeg;
    public static final int subtitlePooledAboRhPos = R.string.blood_subtitlePooledAboRhPos;
    public static final int subtitleQuarantineHold = R.string.blood_subtitleQuarantineHold;
    public static final int subtitleResearchUseOnly = R.string.blood_subtitleResearchUseOnly;
    public static final int titleABPooledRh = R.string.blood_titleABPooledRh;
    public static final int titleAPooledRh = R.string.blood_titleAPooledRh;
    public static final int titleBPooledRh = R.string.blood_titleBPooledRh;
    public static final int titleOPooledRh = R.string.blood_titleOPooledRh;
    public static final int typeABParaBombayRhNeg = R.string.blood_typeABParaBombayRhNeg;
    public static final int typeABParaBombayRhPos = R.string.blood_typeABParaBombayRhPos;
    public static final int typeABPooledRh = R.string.blood_typeABPooledRh;
    public static final int typeAParaBombayRhNeg = R.string.blood_typeAParaBombayRhNeg;
    public static final int typeAParaBombayRhPos = R.string.blood_typeAParaBombayRhPos;
    public static final int typeAPooledRh = R.string.blood_typeAPooledRh;
    public static final int typeAutologous = R.string.blood_typeAutologous;
    public static final int typeBParaBombayRhNeg = R.string.blood_typeBParaBombayRhNeg;
    public static final int typeBParaBombayRhPos = R.string.blood_typeBParaBombayRhPos;
    public static final int typeBPooledRh = R.string.blood_typeBPooledRh;
    public static final int typeBombayRhNeg = R.string.blood_typeBombayRhNeg;
    public static final int typeBombayRhPos = R.string.blood_typeBombayRhPos;
    public static final int typeEmergencyUse = R.string.blood_typeEmergencyUse;
    public static final int typeFractionationUseOnly = R.string.blood_typeFractionationUseOnly;
    public static final int typeFromTherPhleb = R.string.blood_typeFromTherPhleb;
    public static final int typeHold = R.string.blood_typeHold;
    public static final int typeNoInformationAvailable = R.string.blood_typeNoInformationAvailable;
    public static final int typeNotForTransfusion = R.string.blood_typeNotForTransfusion;
    public static final int typeOParaBombayRhNeg = R.string.blood_typeOParaBombayRhNeg;
    public static final int typeOParaBombayRhPos = R.string.blood_typeOParaBombayRhPos;
    public static final int typeOPooledRh = R.string.blood_typeOPooledRh;
    public static final int typeParaBombayRhNeg = R.string.blood_typeParaBombayRhNeg;
    public static final int typeParaBombayRhPos = R.string.blood_typeParaBombayRhPos;
    public static final int typePooledAboPooledRh = R.string.blood_typePooledAboPooledRh;
    public static final int typePooledAboRhNeg = R.string.blood_typePooledAboRhNeg;
    public static final int typePooledAboRhPos = R.string.blood_typePooledAboRhPos;
    public static final int typeQuarantineHold = R.string.blood_typeQuarantineHold;
    public static final int typeResearchUseOnly = R.string.blood_typeResearchUseOnly;
    public static final int unexpectedBarcodeError = R.string.blood_unexpectedBarcodeError;
    public static final int unitNumberNotUsed = R.string.blood_unitNumberNotUsed;
    public static final int unresolvedErrorsMessage = R.string.blood_unresolvedErrorsMessage;
    public static final int unresolvedErrorsTitle = R.string.blood_unresolvedErrorsTitle;
    public static final int versionInfo = R.string.blood_versionInfo;
    public static final int blood_type_hint = R.string.blood_blood_type_hint;
    public static final int date_picker_title = R.string.blood_date_picker_title;
    public static final int fieldViewTag = R.string.blood_fieldViewTag;
    public static final int negative_button = R.string.blood_negative_button;
    public static final int positive_button = R.string.blood_positive_button;
    public static final int time_picker_title = R.string.blood_time_picker_title;
}
