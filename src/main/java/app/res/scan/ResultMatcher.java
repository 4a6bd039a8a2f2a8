/*
 * Decides whether a scanned label (LabelSpec) agrees with stored unit records (UnitDetails) and
 * condenses the outcome into a FieldRule. Records arrive through setUnitItems and setAllUnitItems.
 * Each call merges both inputs, and classifyItems normalizes every record and sorts it into own,
 * other and exact lists keyed on the constructor's group, site and registration. findResult either
 * runs the full scoring in buildMatchResult, with a fallback to the exact and other lists, or runs
 * a quick first-match scan. One MatchFlags object is shared across compareItem calls, so validity
 * flags accumulate while the score restarts for each record.
 */
package app.res.scan;

import android.content.Context;
import android.text.TextUtils;

import app.barcode.scan.ScanUtils;
import app.barcode.scan.ScanUtils.CompareResult;
import app.barcode.scan.StringIds;
import app.donation.model.BannerSeverity;
import app.donation.model.BarcodeType2;
import app.donation.model.CharsetType;
import app.donation.model.FieldRule;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.donation.model.LabelSpec;
import app.donation.model.MatchFlags;
import app.donation.model.ParsedValue;
import app.donation.model.UnitDetails;

import java.util.ArrayList;
import java.util.List;

public class ResultMatcher {
    /**
     * Outcome of compareCodes. FirstNull and SecondNull also report a '*' on that side facing a
     * real character.
     */
    public enum FieldMatch {
        BothNull,
        FirstNull,
        SecondNull,
        Mismatch,
        Match
    }
    /**
     * Verdict of compareItem, strongest first: Conflict is never undone, ResHasMoreDetails
     * replaces the two weaker values, and UserDataHasMoreDetails replaces only Match.
     */
    enum ItemMatchResult {
        Conflict,
        ResHasMoreDetails,
        UserDataHasMoreDetails,
        Match
    }

    /**
     * Rebuilt by classifyItems. ownItems holds records of this group that have a country.
     * otherItems holds records with a country from another group, plus country-less records
     * outside this group and site. exactItems holds country-less records of this group and site.
     */
    private List<UnitDetails> ownItems=new ArrayList<UnitDetails>();
    private List<UnitDetails> otherItems=new ArrayList<UnitDetails>();
    private List<UnitDetails> exactItems=new ArrayList<UnitDetails>();
    /**
     * Raw inputs that mergeItemLists concatenates with unit items first, so first-match loops
     * reach them before unitless ones.
     */
    private List<UnitDetails> unitlessItems=new ArrayList<UnitDetails>();
    private List<UnitDetails> unitItems=new ArrayList<UnitDetails>();
    private String unitFilter;
    /**
     * Null until buildMatchResult runs. addMessage needs it set, while isFieldMissing treats null
     * as no messages.
     */
    private List<String> messages;
    private final String groupId;
    private final String sourceId;
    private final String registration;
    private final Context context;
    private final boolean skipMatching;

    public ResultMatcher(Context context, String groupId, String sourceId,
                         String registration, boolean skipMatching){
        this.groupId=groupId;
        this.sourceId=sourceId;
        this.registration=registration;
        this.context=context;
        this.skipMatching=skipMatching;
    }
    /**
     * Skips duplicates, so a city shared by several records appears only once.
     */
    private void addMessage(String key){
        if(!messages.contains(key))
            messages.add(key);
    }

    // Brings a numeric unit number into its nine-character form; returns "" when that is not possible.
    public static String formatUnitNumber(String unitNum){
        // Empty input, input failing ScanUtils.isDigitsOnly and input over nine characters give
        // "". Length 7 is padded whatever its first digit, e.g. "1234567" becomes "*12345671".
        // Lengths 8, 9 and 1 need a leading 0 or 1: "01234567" becomes "012345671" and "1" becomes
        // "1*******1". "2", lengths 2 to 6, and a nine-digit value not ending in 1 all give "".
        if(TextUtils.isEmpty(unitNum) || !ScanUtils.isDigitsOnly(unitNum) || unitNum.length() > 9)
            return "";

        boolean valid;
        String lastDigit = unitNum.substring(unitNum.length() - 1);
        String firstDigit = unitNum.substring(0, 1);
        valid = firstDigit.equals("0") || firstDigit.equals("1");
        if (unitNum.length() == 7)
            return String.format("*%s1", unitNum);
        if (unitNum.length() == 8 && valid)
            return String.format("%s1", unitNum);
        if (unitNum.length() == 9 && valid && lastDigit.equals("1"))
            return unitNum;
        if (unitNum.length() == 1 && valid)
            return String.format("%s*******1",unitNum);
        return "";
    }

    /**
     * Only own records whose comment equals the label's donor code or lot number are scored. The
     * highest score wins, with ties going to the earliest record; a record scoring 0 is never
     * selected, which leaves an empty UnitDetails.
     */
    private FieldRule buildMatchResult(LabelSpec fieldData){
        FieldRule result=new FieldRule();
        result.setCompatible(false);

        List<UnitDetails> list = new ArrayList<>();
        for (UnitDetails p:ownItems
             ) {
            if (!TextUtils.isEmpty(p.getComment()) && (p.getComment().equals(fieldData.getDonorCode())||p.getComment().equals(fieldData.getLotNumber())))
                list.add(p);
        }
        // The flags start valid when candidate records exist; otherwise each is valid only if its
        // label field is empty.
        MatchFlags currentFlags=createMatchFlags(fieldData, !list.isEmpty());
        List<UnitDetails> collResults = new ArrayList<>();
        // Reset here, before fillResultDetails and isFieldMissing read it.
        messages=new ArrayList<String>();
        UnitDetails selectedItem=new UnitDetails();
        int selectedFlag=0;
        boolean viewMessages=false;
        for (UnitDetails item:list
             ) {
            ItemMatchResult itemMatchResult = compareItem(item, currentFlags, fieldData);
            if (itemMatchResult != ItemMatchResult.Conflict) {
                collResults.add(item);
                // compareItem resets the score, so this is the current record's score alone.
                if (currentFlags.getScore() > selectedFlag) {
                    selectedFlag = currentFlags.getScore();
                    selectedItem = item;
                }
                // A record whose product code was moved to city adds its city as a message and
                // skips the steps below.
                if(!TextUtils.isEmpty(item.getCity())) {
                    addMessage(item.getCity());
                    continue;
                }
                // This mutates the label: isFieldMissing(ProductCode) will now report a missing
                // handling note, both in fillResultDetails and in later findResult calls on the
                // same LabelSpec.
                if(!TextUtils.isEmpty(item.getEmail())){
                    result.setNumeric(true);
                    fieldData.setSecondaryVisibility(FieldVisibility.Required);
                }
                viewMessages=true;
            }
        }
        // The stringIdLowerB1 text is added only when city messages exist and at least one
        // agreeing record had no city.
        if(messages.size()>0&&viewMessages)
            addMessage(context.getString(StringIds.stringIdLowerB1));
        result.setError(currentFlags.getError());
        result.setLimit(collResults.size());
        // No own record agreed, so the exact and other lists decide the outcome.
        if(collResults.size()==0)
        {
            return applyFallbackResult(fieldData, result, currentFlags);
        }
        return fillResultDetails(fieldData, result, selectedItem);
    }

    /**
     * Checks exactItems, then otherItems, and takes the first record that returns a clean Match.
     * Every outcome, including no match, is marked compatible with Critical severity. compareItem
     * keeps updating the shared flags, so the copied flags reflect every record compared here.
     */
    private FieldRule applyFallbackResult(LabelSpec fieldData, FieldRule result, MatchFlags currentFlags)
    {
        boolean first_state=false;
        for (UnitDetails item:exactItems
             ) {
            if(compareItem(item, currentFlags, fieldData)==ItemMatchResult.Match){
                first_state=true;
                break;
            }
        }
        if(first_state) {
            result.setPriority(StringIds.stringIdLowerT);
            result.setMaximum(StringIds.stringIdUpperI);
            applyResultFlags(currentFlags, result, BannerSeverity.Critical);
        }else {
            first_state=false;
            UnitDetails matchedItem=null;
            for (UnitDetails item:otherItems
                 ) {
                if(compareItem(item, currentFlags, fieldData)==ItemMatchResult.Match){
                    first_state=true;
                    matchedItem=item;
                    break;
                }
            }
            if(first_state)
            {
                // getAddress must be non-null. A record of this group from another site gets the
                // own-group maximum.
                if(matchedItem.getAddress().equals(groupId)) {
                    result.setPriority(StringIds.stringIdLowerT);
                    result.setMaximum(StringIds.stringIdUpperM);
                }else {
                    if(!TextUtils.isEmpty(matchedItem.getCountry()))
                        result.setPriority(StringIds.stringIdUpperC0);
                    else
                        result.setPriority(StringIds.stringIdLowerU);
                    result.setMaximum(StringIds.stringIdUpperK);
                }
                applyResultFlags(currentFlags, result, BannerSeverity.Critical);
            }else{
                result.setPriority(StringIds.stringIdUpperT0);
                // When nothing matches, a deprecated label gets its own maximum.
                if(fieldData.isDeprecated())
                    result.setMaximum(StringIds.stringIdLowerT1);
                else
                    result.setMaximum(StringIds.stringIdUpperO);
                applyResultFlags(currentFlags, result, BannerSeverity.Critical);
            }
        }
        return result;
    }

    /**
     * Pattern and rules are filled only when product code, registration and product name are all
     * present. Messages are attached as allowed values either way.
     */
    private FieldRule fillResultDetails(LabelSpec fieldData, FieldRule result, UnitDetails selectedItem)
    {
        boolean isPCMissing=isFieldMissing(FieldType.ProductCode, fieldData);
        boolean isRegMissing=isFieldMissing(FieldType.Registration, fieldData);
        boolean isPNMissing=isFieldMissing(FieldType.ProductName, fieldData);

        if(!isPCMissing && !isPNMissing && !isRegMissing){
            // The result is case-sensitive only when the chosen record has neither a product code
            // in email nor a city.
            result.setCaseSensitive(TextUtils.isEmpty(selectedItem.getEmail())
                    && TextUtils.isEmpty(selectedItem.getCity()));
            result.setCompatible(false);
            result.setPattern(selectedItem.getCountry());
            result.setPrimaryRule(null);
            result.setSecondaryRule(null);
            // Codabar labels use the Codabar parsers; all other labels use the ISBT blood group
            // parser and pass true as the second expiration argument.
            if(fieldData.getBarcodeType()==BarcodeType2.Codabar) {
                if (!TextUtils.isEmpty(selectedItem.getLabelCode()))
                    result.setPrimaryRule(BarcodeParser.parseBloodGroup(selectedItem.getLabelCode(), false));
                if (selectedItem.getManufactureDate() != null)
                    result.setSecondaryRule(BarcodeParser.expirationResult(selectedItem.getManufactureDate(), false, true));
            }
            else {
                if (!TextUtils.isEmpty(selectedItem.getLabelCode()))
                    result.setPrimaryRule(BarcodeParser.parseIsbtBloodGroup(selectedItem.getLabelCode(), true));
                // The third argument is false only for a time of exactly 23:59:59; 23:59:58, for
                // example, passes true.
                if (selectedItem.getManufactureDate() != null)
                    result.setSecondaryRule(BarcodeParser.expirationResult(selectedItem.getManufactureDate(), true,
                            !(selectedItem.getManufactureDate().getHours() == 23 && selectedItem.getManufactureDate().getMinutes() == 59
                                    && selectedItem.getManufactureDate().getSeconds() == 59)));
            }
        }
        result.setAllowedValues(messages);
        return result;
    }

    /**
     * With candidates, every flag starts valid and compareItem may clear it. Without candidates, a
     * flag is valid only for an empty label field, and the instruction flag is also valid when
     * isAllowed is true.
     */
    private MatchFlags createMatchFlags(LabelSpec fieldData, boolean hasListItems){
        MatchFlags result=new MatchFlags();
        if(hasListItems){
            result.setDonorCodeValid(true);
            result.setCategoryValid(true);
            result.setInstructionValid(true);
            result.setLabelMatched(false);
        }else{
            result.setDonorCodeValid(TextUtils.isEmpty(fieldData.getDonorCode()));
            result.setCategoryValid(TextUtils.isEmpty(fieldData.getDescription()));
            result.setInstructionValid(TextUtils.isEmpty(fieldData.getInstruction()) || result.isAllowed());
        }
        return result;
    }

    // Compares two nine-character codes position by position; '*' acts as a missing character.
    public static FieldMatch compareCodes(String first, String second){
        // Empty checks run first, so two empty codes give BothNull without a length test. Any
        // non-empty code whose length is not 9 gives Mismatch.
        if(TextUtils.isEmpty(first) && TextUtils.isEmpty(second))
            return FieldMatch.BothNull;
        if(TextUtils.isEmpty(first))
            return FieldMatch.FirstNull;
        if(TextUtils.isEmpty(second))
            return FieldMatch.SecondNull;
        if(first.length()!=9 || second.length()!=9)
            return FieldMatch.Mismatch;
        // The scan stops at the first pair of differing characters where neither is '*'. A '*' on
        // the second side outranks one on the first: "*12345671" against "01234567*" gives
        // FirstNull at position 0, then SecondNull at position 8, and returns SecondNull. Equal
        // characters, including two '*', are skipped.
        FieldMatch result=FieldMatch.Match;
        boolean stop=false;
        int cnt=0;
        String codeChars1,codeChars2;
        while (!stop && cnt<first.length()){
            codeChars1=first.substring(cnt, cnt+1);
            codeChars2=second.substring(cnt, cnt+1);
            if(!codeChars1.equals(codeChars2)){
                if(codeChars1.equals("*")){
                    if(result==FieldMatch.Match)
                        result=FieldMatch.FirstNull;
                }else if(codeChars2.equals("*")){
                    if(result!=FieldMatch.Mismatch)
                        result=FieldMatch.SecondNull;
                }else {
                    result=FieldMatch.Mismatch;
                    stop=true;
                }
            }
            cnt++;
        }
        return result;
    }

    /**
     * A field counts as missing when the label's state calls for it but it is empty. That means a
     * unit number unless visibility is Hidden, a registration only for Codabar, a product code
     * only when secondary visibility is Required, and a product name only once messages exist. A
     * null fieldType throws NullPointerException at the switch.
     */
    public boolean isFieldMissing(FieldType fieldType, LabelSpec fieldData){
        switch (fieldType){
            case UnitNumber:
                return fieldData.getVisibility()!=FieldVisibility.Hidden &&
                        TextUtils.isEmpty(fieldData.getLotNumber());
            case Registration:
                return fieldData.getBarcodeType()== BarcodeType2.Codabar &&
                        TextUtils.isEmpty(fieldData.getCategory());
            case ProductCode:
                return fieldData.getSecondaryVisibility()==FieldVisibility.Required
                        && TextUtils.isEmpty(fieldData.getHandlingNote());
            case ProductName:
                return messages!=null && !messages.isEmpty()&&TextUtils.isEmpty(fieldData.getLabel());
        }
        return false;
    }

    /**
     * Either input may be null or empty; unit items come first.
     */
    private void mergeItemLists(){
        List<UnitDetails> list=new ArrayList<UnitDetails>();
        if(unitItems!=null && !unitItems.isEmpty())
            list.addAll(unitItems);
        if(unitlessItems!=null && !unitlessItems.isEmpty())
            list.addAll(unitlessItems);
        classifyItems(list);
    }

    /**
     * Copies the flags as they stand, so call it only after the last compareItem.
     */
    private void applyResultFlags(MatchFlags currentFlags, FieldRule result, BannerSeverity bannerSeverity){
        result.setCompatible(true);
        result.setFormat(bannerSeverity);
        result.setAllowed(currentFlags.isAllowed());
        result.setStrict(currentFlags.isStrict());
        result.setWarning(currentFlags.isWarning());
    }

    /**
     * Each record is normalized in place before sorting. region becomes the nine-character unit
     * number. email keeps a product code parsed by either parser, or, if both fail, its text moves
     * to city and email is cleared. These are the caller's own objects, so the caller sees the
     * changes.
     */
    private void classifyItems(List<UnitDetails> items){
        ownItems=new ArrayList<UnitDetails>();
        otherItems=new ArrayList<UnitDetails>();
        exactItems=new ArrayList<UnitDetails>();
        for (UnitDetails item:items
             ) {
            if(!TextUtils.isEmpty(item.getUnitNumber()))
                item.setRegion(formatUnitNumber(item.getUnitNumber()));
            if(!TextUtils.isEmpty(item.getEmail())){
                ParsedValue parsedProductCode = BarcodeParser.parseProductCode(item.getEmail(), false);
                if(parsedProductCode.isValid())
                    item.setEmail(parsedProductCode.getValue());
                else {
                    parsedProductCode=BarcodeParser.parseIsbtProductCode(item.getEmail());
                    if(parsedProductCode.isValid())
                        item.setEmail(parsedProductCode.getValue());
                    else {
                        item.setCity(item.getEmail());
                        item.setEmail(null);
                    }
                }
            }
            // A record of this group and site without a country goes to exactItems only when its
            // donor id differs from the registration; otherwise it is dropped. Other country-less
            // records are kept only when a registration is set. getAddress must be non-null, and
            // getSite too when the address equals the group id.
            if(!TextUtils.isEmpty(item.getCountry())){
                if(!item.getAddress().equals(groupId))
                    otherItems.add(item);
                else
                    ownItems.add(item);
            }else if(item.getAddress().equals(groupId)&&item.getSite().equals(sourceId)){
                if(!TextUtils.isEmpty(item.getDonorId()) && !item.getDonorId().equals(registration))
                    exactItems.add(item);
            }else if(!TextUtils.isEmpty(registration))
                otherItems.add(item);
        }
    }

    /**
     * Compares four label fields with the record in turn and adds one point for each comparison
     * that returns Match, so the score runs from 0 to 4. For example, agreement on lot number,
     * category, instruction and label scores 4 with Match. Flags cleared here stay cleared for the
     * caller.
     */
    private ItemMatchResult compareItem(UnitDetails item, MatchFlags flags, LabelSpec fieldData){
        ItemMatchResult itemMatch=ItemMatchResult.Match;
        flags.setScore(0);
        CompareResult donorMatch = ScanUtils.compareStrings(fieldData.getLotNumber(), item.getComment());
        CompareResult hospMatch = ScanUtils.compareStrings(fieldData.getDonorCode(), item.getComment());
        // A conflict needs both the lot number and the donor code to disagree with the comment.
        if(donorMatch==CompareResult.Mismatch && hospMatch==CompareResult.Mismatch){
            itemMatch=ItemMatchResult.Conflict;
            flags.setDonorCodeValid(false);
        }else if(donorMatch==CompareResult.Match || hospMatch==CompareResult.Match)
            flags.incrementScore();
        else if(donorMatch==CompareResult.FirstNull && hospMatch==CompareResult.FirstNull)
            itemMatch=ItemMatchResult.ResHasMoreDetails;

        // For Codabar, a unit number starting with 0 or 1 implies a charset. A different known
        // charset on the label clears only the donor code flag and does not make the record a
        // conflict.
        if(fieldData.getBarcodeType()==BarcodeType2.Codabar) {
            String firstChar="";
            CharsetType rule2=CharsetType.Unknown;
            if (!TextUtils.isEmpty(item.getUnitNumber())) {
                firstChar = item.getUnitNumber().substring(0, 1);
            }
            if ("0".equals(firstChar)) {
                rule2 = CharsetType.Numeric;
            } else if ("1".equals(firstChar)) {
                rule2 = CharsetType.Alpha;
            }
            if (fieldData.getRule() != CharsetType.Unknown && rule2 != CharsetType.Unknown && fieldData.getRule() != rule2)
                flags.setDonorCodeValid(false);
            }

        // The category is compared with the raw unit number, not the formatted region, so it
        // matches only when the unit number is already nine characters.
        FieldMatch regField = compareCodes(fieldData.getCategory(), item.getUnitNumber());
        if(regField==FieldMatch.Mismatch) {
            itemMatch=ItemMatchResult.Conflict;
            if(!TextUtils.isEmpty(fieldData.getCategory()))
                flags.setCategoryValid(false);
        }else if(regField==FieldMatch.Match)
            flags.incrementScore();
        else if(regField==FieldMatch.FirstNull &&
                (itemMatch==ItemMatchResult.UserDataHasMoreDetails || itemMatch==ItemMatchResult.Match))
            itemMatch=ItemMatchResult.ResHasMoreDetails;
        else if(regField==FieldMatch.SecondNull && itemMatch==ItemMatchResult.Match)
            itemMatch=ItemMatchResult.UserDataHasMoreDetails;

        CompareResult commentMatch = ScanUtils.compareStrings(fieldData.getInstruction(), item.getEmail());
        if(commentMatch==CompareResult.Mismatch) {
            itemMatch=ItemMatchResult.Conflict;
            flags.setInstructionValid(false);
        }else if(commentMatch==CompareResult.Match)
            flags.incrementScore();
        else if(commentMatch==CompareResult.FirstNull &&
                (itemMatch==ItemMatchResult.UserDataHasMoreDetails ||
                        itemMatch==ItemMatchResult.Match))
            itemMatch=ItemMatchResult.ResHasMoreDetails;
        else if(commentMatch==CompareResult.SecondNull && itemMatch==ItemMatchResult.Match)
            itemMatch=ItemMatchResult.UserDataHasMoreDetails;

        // A name mismatch downgrades the verdict to ResHasMoreDetails rather than a conflict. A
        // conflicting record gets no name point and is not marked matched.
        CompareResult productNameMatch = ScanUtils.compareStrings(fieldData.getLabel(), item.getCity());
        if(itemMatch==ItemMatchResult.Conflict||productNameMatch==CompareResult.Mismatch){
            if(itemMatch!=ItemMatchResult.Conflict)
                itemMatch=ItemMatchResult.ResHasMoreDetails;
        }else {
            flags.setLabelMatched(true);
            // A label equal to the stringIdLowerB1 text scores like a matching name.
            if( productNameMatch==CompareResult.Match || context.getString(StringIds.stringIdLowerB1).equals(fieldData.getLabel()))
                flags.incrementScore();
        }

        return itemMatch;
    }

    /**
     * With buildResult set, the full match runs and nothing below applies. Otherwise, unless
     * skipMatching is set, the first exact record, then the first other record, that matches
     * cleanly gives an Important result. Such a record needs an email unless the label's
     * instruction is empty.
     */
    public FieldRule findResult(LabelSpec fieldData, boolean buildResult){
        MatchFlags flags=new MatchFlags();
        flags.setDonorCodeValid(true);
        flags.setCategoryValid(true);
        flags.setInstructionValid(true);
        FieldRule result=new FieldRule();
        result.setCompatible(false);
        if(buildResult)
            return buildMatchResult(fieldData);

        if(skipMatching)
            return result;

        // Neither check depends on the record. If either is true, no record qualifies and the
        // result stays incompatible.
        boolean isMissingPC = isFieldMissing(FieldType.ProductCode, fieldData);
        boolean isRegMissing = isFieldMissing(FieldType.Registration, fieldData);

        boolean first_value=false;
        for (UnitDetails item:exactItems
             ) {
            if(!isMissingPC && !isRegMissing && compareItem(item, flags, fieldData)==ItemMatchResult.Match &&
                    (!TextUtils.isEmpty(item.getEmail()) || TextUtils.isEmpty(fieldData.getInstruction())))
            {
                first_value=true;
                break;
            }
        }
        if(first_value) {
            result.setPriority(StringIds.stringIdLowerT);
            result.setMaximum(StringIds.stringIdUpperM);
            applyResultFlags(flags, result, BannerSeverity.Important);
        }
        else {
            for (UnitDetails item:otherItems
                 ) {
                if (!isMissingPC && !isRegMissing && compareItem(item, flags, fieldData) == ItemMatchResult.Match &&
                        (!TextUtils.isEmpty(item.getEmail()) || TextUtils.isEmpty(fieldData.getInstruction()))) {
                    if (!TextUtils.isEmpty(item.getCountry()))
                        result.setPriority(StringIds.stringIdUpperC0);
                    else
                        result.setPriority(StringIds.stringIdLowerU);
                    result.setMaximum(StringIds.stringIdUpperN);
                    applyResultFlags(flags, result, BannerSeverity.Important);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Keeps only records without a donor id, sets the filter to ALL_UNITS and rebuilds the lists,
     * merging in unitItems from any earlier setUnitItems call.
     */
    public void setAllUnitItems(List<UnitDetails> items){
        unitlessItems=new ArrayList<UnitDetails>();
        for (UnitDetails item:items
             ) {
            if(TextUtils.isEmpty(item.getDonorId()))
                unitlessItems.add(item);
        }
        unitFilter="ALL_UNITS";
        mergeItemLists();
    }

    /**
     * Stores the list itself, not a copy, and rebuilds the lists together with unitless records
     * from any earlier setAllUnitItems call.
     */
    public void setUnitItems(List<UnitDetails> items, String filter){
        unitItems=items;
        unitFilter=filter;
        mergeItemLists();
    }

    /**
     * Null until one of the two setters has run.
     */
    public String getUnitFilter(){
        return unitFilter;
    }
}
