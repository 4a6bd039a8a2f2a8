/*
 * The picture a simple template shows for a group or a list choice; its numbers follow the declaration order.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.util.EnumUtils;
import com.brivitra.util.ValueHolder;

/**
 * Pictures a simple template can show, each paired with a fixed number from 0 to 100 that getValue
 * reports and fromValue maps back. Every number appears once and in declaration order, so a
 * constant's number equals its position in the list.
 */
public enum SimpleFSImageID implements ValueHolder<Integer> {
    Eating(0),
    Dressing(1),
    ToiletUse(2),
    PersonalHygiene(3),
    Bathing(4),
    BedMobility(5),
    Transfer(6),
    WalkInRoom(7),
    WalkInHall(8),
    LocomotionOnUnit(9),
    LocomotionOffUnit(10),
    BathingActivityHelp(11),
    BathingTransferHelp(12),
    DidNotNeedHelp(13),
    HelpFromMe(14),
    HelpFromMeAndOthers(15),
    IDidNotSupervise(16),
    IPreformedTheTask(17),
    ISupervised(18),
    NonWeightBearingHelp(19),
    ResidentRefused(20),
    ResidentYes(21),
    SetupHelpOnly(22),
    WeightBearingHelp(23),
    /**
     * ResidentNo takes 24 after WeightBearingHelp while ResidentYes has 21, because numbers follow
     * list position, not any grouping of the names.
     */
    ResidentNo(24),
    OralHygiene(25),
    UpperBodyDressing(26),
    LowerBodyDressing(27),
    PutOnTakeOffFootwear(28),
    RollLeftAndRight(29),
    SitToLying(30),
    LyingToSittingOnBedSide(31),
    Motorized(32),
    ChairBedToChairTransfer(33),
    ToiletTransfer(34),
    CarTransfer(35),
    Walk10Feet(36),
    Walk50FeetWithTwoTurns(37),
    Walk150Feet(38),
    Walk10FeetUnevenSurface(39),
    OneStepCurb(40),
    FourSteps(41),
    TwelveSteps(42),
    PickingUpObject(43),
    Wheel50FeetWithTwoTurns(44),
    Manual(45),
    Wheel150Feet(46),
    AdaptiveEquipment(47),
    VerbalCues(48),
    IncidentalTouching(49),
    TwentyFivePercentOrLess(50),
    TwentySixToFiftyPercent(51),
    FiftyOneToSeventyFivePercent(52),
    SeventySixPercentOrMore(53),
    EnvironmentalLimitations(54),
    MedicalConcerns(55),
    SafetyConcerns(56),
    ActivityNotApplicable(57),
    SetupCleanup(58),
    PhysicalAssistance(59),
    PhysicalBehaviors(60),
    VerbalBehaviors(61),
    EmotionalMoodsBehaviors(62),
    ImpactOnCare(63),
    Interventions(64),
    PhysicallyAggressive(65),
    Pacing(66),
    Sleeping(67),
    Wandering(68),
    Biting(69),
    Hitting(70),
    Kicking(71),
    Scratching(72),
    Rummaging(73),
    PublicSexualActs(74),
    DisrobingInPublic(75),
    ThrowingFoodWastes(76),
    MinimalToNoImpact(77),
    ResidentDangerousPlace(78),
    ResidentIntrudingPrivacy(79),
    VerballyAggressive(80),
    Crying(81),
    ExcessivelyTalkative(82),
    YellingScreaming(83),
    Threatening(84),
    MakingDisruptiveSounds(85),
    Anxious(86),
    Angry(87),
    Calm(88),
    Cooperative(89),
    Delusional(90),
    Fearful(91),
    Hallucinating(92),
    Irritable(93),
    Happy(94),
    Sad(95),
    Uncooperative(96),
    Withdrawn(97),
    Other(98),
    WellBehavedPhysical(99),
    /**
     * This is the highest number, 100. A constant added after it takes 101, which keeps each
     * number equal to its position.
     */
    WellBehavedVerbal(100);

    /**
     * Set once by the constructor and never changed. getValue boxes it as an Integer for the
     * ValueHolder interface.
     */
    private final int _value;

    /**
     * Receives the explicit number written beside each constant above.
     */
    SimpleFSImageID(int value) {
        _value = value;
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    /**
     * Finds the constant by number through EnumUtils.findByValue, e.g. fromValue(13) gives
     * DidNotNeedHelp. Because no two constants share a number, fromValue(c.getValue()) yields c.
     */
    public static SimpleFSImageID fromValue(int value) {
        return EnumUtils.findByValue(SimpleFSImageID.class, value);
    }
}
