/*
 * Static lookup table that turns a SimpleFSImageID into the drawable resource id to show for it. A
 * static initializer fills an EnumMap once, when the class is first initialized, and nothing
 * writes to the map after that. getImageResource is the only reader. It returns the mapped id, or
 * FlowsheetResourceIds.defaultImage for any ID without an entry, so callers always get a usable
 * resource id.
 */
package com.brivitra.clinical.flowsheets.simple;

import com.brivitra.clinical.flowsheets.FlowsheetResourceIds;
import com.brivitra.haiku.resources.flowsheets.SimpleFSImageID;

import java.util.EnumMap;

/**
 * The map of SimpleFSImageIDs to the local resource with a drawable
 */
public class FlowsheetImageResources {

    //The map holding the image resources
    private static final EnumMap<SimpleFSImageID, Integer> imageResourceMap = new EnumMap<SimpleFSImageID, Integer>(SimpleFSImageID.class);

    static{
        //Basic/Instrumental Activities of Daily Living
        imageResourceMap.put(SimpleFSImageID.Eating, FlowsheetResourceIds.eatingImage);
        // The comment headings only group the entries for reading; an EnumMap orders its keys by
        // enum declaration order, so the order of these put calls changes neither lookup nor
        // iteration.
        imageResourceMap.put(SimpleFSImageID.Dressing, FlowsheetResourceIds.dressingImage);
        imageResourceMap.put(SimpleFSImageID.ToiletUse, FlowsheetResourceIds.toiletUseImage);
        imageResourceMap.put(SimpleFSImageID.PersonalHygiene, FlowsheetResourceIds.personalHygieneImage);
        imageResourceMap.put(SimpleFSImageID.Bathing, FlowsheetResourceIds.bathingImage);
        imageResourceMap.put(SimpleFSImageID.BedMobility, FlowsheetResourceIds.bedMobilityImage);
        imageResourceMap.put(SimpleFSImageID.Transfer, FlowsheetResourceIds.transferImage);
        imageResourceMap.put(SimpleFSImageID.WalkInRoom, FlowsheetResourceIds.walkInRoomImage);
        imageResourceMap.put(SimpleFSImageID.WalkInHall, FlowsheetResourceIds.walkInHallImage);
        imageResourceMap.put(SimpleFSImageID.LocomotionOnUnit, FlowsheetResourceIds.locomotionOnUnitImage);
        imageResourceMap.put(SimpleFSImageID.LocomotionOffUnit, FlowsheetResourceIds.locomotionOffUnitImage);
        imageResourceMap.put(SimpleFSImageID.BathingActivityHelp, FlowsheetResourceIds.bathingActivityHelpImage);
        imageResourceMap.put(SimpleFSImageID.BathingTransferHelp, FlowsheetResourceIds.bathingTransferHelpImage);
        // Each key may appear only once in this block; a second put for the same key would
        // silently replace the earlier value, whichever group it sits in.
        imageResourceMap.put(SimpleFSImageID.DidNotNeedHelp, FlowsheetResourceIds.didNotNeedHelpImage);
        imageResourceMap.put(SimpleFSImageID.HelpFromMe, FlowsheetResourceIds.helpFromMeImage);
        imageResourceMap.put(SimpleFSImageID.HelpFromMeAndOthers, FlowsheetResourceIds.helpFromMeAndOthersImage);
        imageResourceMap.put(SimpleFSImageID.IDidNotSupervise, FlowsheetResourceIds.iDidNotSuperviseImage);
        imageResourceMap.put(SimpleFSImageID.IPreformedTheTask, FlowsheetResourceIds.iPreformedTheTaskImage);
        imageResourceMap.put(SimpleFSImageID.ISupervised, FlowsheetResourceIds.iSupervisedImage);
        imageResourceMap.put(SimpleFSImageID.NonWeightBearingHelp, FlowsheetResourceIds.nonWeightBearingHelpImage);
        imageResourceMap.put(SimpleFSImageID.ResidentRefused, FlowsheetResourceIds.residentRefusedImage);
        imageResourceMap.put(SimpleFSImageID.ResidentYes, FlowsheetResourceIds.residentYesImage);
        imageResourceMap.put(SimpleFSImageID.SetupHelpOnly, FlowsheetResourceIds.setupHelpOnlyImage);
        imageResourceMap.put(SimpleFSImageID.WeightBearingHelp, FlowsheetResourceIds.weightBearingHelpImage);
        // The int resource ids are autoboxed to Integer as they are stored, and unboxed again in
        // getImageResource.
        imageResourceMap.put(SimpleFSImageID.ResidentNo, FlowsheetResourceIds.residentNoImage);

        //other ADL Images
        imageResourceMap.put(SimpleFSImageID.OralHygiene ,  FlowsheetResourceIds.oralHygieneImage);

        // InterRAMDS
        imageResourceMap.put(SimpleFSImageID.UpperBodyDressing              ,  FlowsheetResourceIds.upperBodyDressingImage);
        // A SimpleFSImageID constant with no put here does not cause an error; it falls back to
        // defaultImage at lookup.
        imageResourceMap.put(SimpleFSImageID.LowerBodyDressing              ,  FlowsheetResourceIds.lowerBodyDressingImage);
        imageResourceMap.put(SimpleFSImageID.PutOnTakeOffFootwear           ,  FlowsheetResourceIds.putOnTakeOffFootwearImage);
        imageResourceMap.put(SimpleFSImageID.RollLeftAndRight               ,  FlowsheetResourceIds.rollLeftAndRightImage);
        imageResourceMap.put(SimpleFSImageID.SitToLying                     ,  FlowsheetResourceIds.sitToLyingImage);
        imageResourceMap.put(SimpleFSImageID.LyingToSittingOnBedSide        ,  FlowsheetResourceIds.lyingToSittingOnBedSideImage);
        imageResourceMap.put(SimpleFSImageID.Motorized                      ,  FlowsheetResourceIds.motorizedImage);
        imageResourceMap.put(SimpleFSImageID.ChairBedToChairTransfer        ,  FlowsheetResourceIds.chairBedToChairTransferImage);
        imageResourceMap.put(SimpleFSImageID.ToiletTransfer                 ,  FlowsheetResourceIds.toiletTransferImage);
        imageResourceMap.put(SimpleFSImageID.CarTransfer                    ,  FlowsheetResourceIds.carTransferImage);
        imageResourceMap.put(SimpleFSImageID.Walk10Feet                     ,  FlowsheetResourceIds.walk10FeetImage);
        imageResourceMap.put(SimpleFSImageID.Walk50FeetWithTwoTurns         ,  FlowsheetResourceIds.walk50FeetWithTwoTurnsImage);
        imageResourceMap.put(SimpleFSImageID.Walk150Feet                    ,  FlowsheetResourceIds.walk150FeetImage);
        imageResourceMap.put(SimpleFSImageID.Walk10FeetUnevenSurface        ,  FlowsheetResourceIds.walk10FeetUnevenSurfaceImage);
        imageResourceMap.put(SimpleFSImageID.OneStepCurb                    ,  FlowsheetResourceIds.oneStepCurbImage);
        imageResourceMap.put(SimpleFSImageID.FourSteps                      ,  FlowsheetResourceIds.fourStepsImage);
        // Every value comes from a FlowsheetResourceIds field, so this table stays in step with
        // that class and holds no literal ids of its own.
        imageResourceMap.put(SimpleFSImageID.TwelveSteps                    ,  FlowsheetResourceIds.twelveStepsImage);
        imageResourceMap.put(SimpleFSImageID.PickingUpObject                ,  FlowsheetResourceIds.pickingUpObjectImage);
        imageResourceMap.put(SimpleFSImageID.Wheel50FeetWithTwoTurns        ,  FlowsheetResourceIds.wheel50FeetWithTwoTurnsImage);
        imageResourceMap.put(SimpleFSImageID.Manual                         ,  FlowsheetResourceIds.manualImage);
        imageResourceMap.put(SimpleFSImageID.Wheel150Feet                   ,  FlowsheetResourceIds.wheel150FeetImage);
        imageResourceMap.put(SimpleFSImageID.AdaptiveEquipment              ,  FlowsheetResourceIds.adaptiveEquipmentImage);
        imageResourceMap.put(SimpleFSImageID.VerbalCues                     ,  FlowsheetResourceIds.verbalCuesImage);
        imageResourceMap.put(SimpleFSImageID.IncidentalTouching             ,  FlowsheetResourceIds.incidentalTouchingImage);


        // Categorical Choices
        imageResourceMap.put(SimpleFSImageID.TwentyFivePercentOrLess        ,  FlowsheetResourceIds.twentyFivePercentOrLessImage);
        // The map is private, and every put is in this initializer, so lookups always see the full
        // table as built here.
        imageResourceMap.put(SimpleFSImageID.TwentySixToFiftyPercent        ,  FlowsheetResourceIds.twentySixToFiftyPercentImage);
        imageResourceMap.put(SimpleFSImageID.FiftyOneToSeventyFivePercent   ,  FlowsheetResourceIds.fiftyOneToSeventyFivePercentImage);
        imageResourceMap.put(SimpleFSImageID.SeventySixPercentOrMore        ,  FlowsheetResourceIds.seventySixPercentOrMoreImage);
        imageResourceMap.put(SimpleFSImageID.EnvironmentalLimitations       ,  FlowsheetResourceIds.environmentalLimitationsImage);
        imageResourceMap.put(SimpleFSImageID.MedicalConcerns                ,  FlowsheetResourceIds.medicalConcernsImage);
        imageResourceMap.put(SimpleFSImageID.SafetyConcerns                 ,  FlowsheetResourceIds.safetyConcernsImage);
        imageResourceMap.put(SimpleFSImageID.ActivityNotApplicable          ,  FlowsheetResourceIds.activityNotApplicableImage);
        imageResourceMap.put(SimpleFSImageID.SetupCleanup                   ,  FlowsheetResourceIds.setupCleanupImage);
        imageResourceMap.put(SimpleFSImageID.PhysicalAssistance             ,  FlowsheetResourceIds.physicalAssistanceImage);
        imageResourceMap.put(SimpleFSImageID.PhysicalBehaviors              ,  FlowsheetResourceIds.physicalBehaviorsImage);
        imageResourceMap.put(SimpleFSImageID.VerbalBehaviors                ,  FlowsheetResourceIds.verbalBehaviorsImage);
        imageResourceMap.put(SimpleFSImageID.EmotionalMoodsBehaviors        ,  FlowsheetResourceIds.emotionalMoodsBehaviorsImage);
        imageResourceMap.put(SimpleFSImageID.ImpactOnCare                   ,  FlowsheetResourceIds.impactOnCareImage);
        imageResourceMap.put(SimpleFSImageID.Interventions                  ,  FlowsheetResourceIds.interventionsImage);

        // BPAS
        imageResourceMap.put(SimpleFSImageID.PhysicallyAggressive           ,  FlowsheetResourceIds.physicallyAggressiveImage);
        // Java finishes class initialization before any thread can use the class, so concurrent
        // calls to getImageResource all see the completely filled map.
        imageResourceMap.put(SimpleFSImageID.Pacing                         ,  FlowsheetResourceIds.pacingImage);
        imageResourceMap.put(SimpleFSImageID.Sleeping                       ,  FlowsheetResourceIds.sleepingImage);
        imageResourceMap.put(SimpleFSImageID.Wandering                      ,  FlowsheetResourceIds.wanderingImage);
        imageResourceMap.put(SimpleFSImageID.Biting                         ,  FlowsheetResourceIds.bitingImage);
        imageResourceMap.put(SimpleFSImageID.Hitting                        ,  FlowsheetResourceIds.hittingImage);
        imageResourceMap.put(SimpleFSImageID.Kicking                        ,  FlowsheetResourceIds.kickingImage);
        imageResourceMap.put(SimpleFSImageID.Scratching                     ,  FlowsheetResourceIds.scratchingImage);
        imageResourceMap.put(SimpleFSImageID.Rummaging                      ,  FlowsheetResourceIds.rummagingImage);
        imageResourceMap.put(SimpleFSImageID.PublicSexualActs               ,  FlowsheetResourceIds.publicSexualActsImage);
        imageResourceMap.put(SimpleFSImageID.DisrobingInPublic              ,  FlowsheetResourceIds.disrobingInPublicImage);
        imageResourceMap.put(SimpleFSImageID.ThrowingFoodWastes             ,  FlowsheetResourceIds.throwingFoodWastesImage);
        imageResourceMap.put(SimpleFSImageID.MinimalToNoImpact              ,  FlowsheetResourceIds.minimalToNoImpactImage);
        imageResourceMap.put(SimpleFSImageID.ResidentDangerousPlace         ,  FlowsheetResourceIds.residentDangerousPlaceImage);
        imageResourceMap.put(SimpleFSImageID.ResidentIntrudingPrivacy       ,  FlowsheetResourceIds.residentIntrudingPrivacyImage);
        imageResourceMap.put(SimpleFSImageID.VerballyAggressive             ,  FlowsheetResourceIds.verballyAggressiveImage);
        imageResourceMap.put(SimpleFSImageID.Crying                         ,  FlowsheetResourceIds.cryingImage);
        imageResourceMap.put(SimpleFSImageID.ExcessivelyTalkative           ,  FlowsheetResourceIds.excessivelyTalkativeImage);
        imageResourceMap.put(SimpleFSImageID.YellingScreaming               ,  FlowsheetResourceIds.yellingScreamingImage);
        imageResourceMap.put(SimpleFSImageID.Threatening                    ,  FlowsheetResourceIds.threateningImage);
        imageResourceMap.put(SimpleFSImageID.MakingDisruptiveSounds         ,  FlowsheetResourceIds.makingDisruptiveSoundsImage);
        imageResourceMap.put(SimpleFSImageID.Anxious                        ,  FlowsheetResourceIds.anxiousImage);
        imageResourceMap.put(SimpleFSImageID.Angry                          ,  FlowsheetResourceIds.angryImage);
        imageResourceMap.put(SimpleFSImageID.Calm                           ,  FlowsheetResourceIds.calmImage);
        imageResourceMap.put(SimpleFSImageID.Cooperative                    ,  FlowsheetResourceIds.cooperativeImage);
        imageResourceMap.put(SimpleFSImageID.Delusional                     ,  FlowsheetResourceIds.delusionalImage);
        imageResourceMap.put(SimpleFSImageID.Fearful                        ,  FlowsheetResourceIds.fearfulImage);
        imageResourceMap.put(SimpleFSImageID.Hallucinating                  ,  FlowsheetResourceIds.hallucinatingImage);
        imageResourceMap.put(SimpleFSImageID.Irritable                      ,  FlowsheetResourceIds.irritableImage);
        imageResourceMap.put(SimpleFSImageID.Happy                          ,  FlowsheetResourceIds.happyImage);
        imageResourceMap.put(SimpleFSImageID.Sad                            ,  FlowsheetResourceIds.sadImage);
        imageResourceMap.put(SimpleFSImageID.Uncooperative                  ,  FlowsheetResourceIds.uncooperativeImage);
        imageResourceMap.put(SimpleFSImageID.Withdrawn                      ,  FlowsheetResourceIds.withdrawnImage);
        // Other has its own otherImage entry, which is distinct from the defaultImage fallback
        // used for IDs with no entry at all.
        imageResourceMap.put(SimpleFSImageID.Other                          ,  FlowsheetResourceIds.otherImage);
        imageResourceMap.put(SimpleFSImageID.WellBehavedPhysical            ,  FlowsheetResourceIds.wellBehavedPhysicalImage);
        imageResourceMap.put(SimpleFSImageID.WellBehavedVerbal              ,  FlowsheetResourceIds.wellBehavedVerbalImage);

    }


    /**
     * Given an simpleFSImageID, return the associated local resource id for the corresponding drawable.
     *
     * @param simpleFSImageID the image id to look up
     * @return the drawable resource id, or the default image if the id is not mapped
     */
    public static int getImageResource(SimpleFSImageID simpleFSImageID){

        // containsKey is checked first because get returns null for a missing key, and unboxing
        // that null into the int return would throw NullPointerException. EnumMap.containsKey
        // returns false for null, so a null argument also gets defaultImage. Example: Eating
        // yields eatingImage; an unmapped constant yields defaultImage.
        return (imageResourceMap.containsKey(simpleFSImageID)) ? imageResourceMap.get(simpleFSImageID) : FlowsheetResourceIds.defaultImage;
    }
}
