package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * Contains the information with regards to the rows that have been added successfully and for those that their addition have failed.
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.AddRows.Response")
@ContractVersion(1)
final class AddRowsResponse
{
    /* A list of the id's of all the rows that were either added or were not added but do not need to be added (are duplicates) */
    public List<String> CompletedAddedRowsAndGroups;
    /* A list of the names of all the rows that were either added or were not added but do not need to be added (are duplicates)*/
    public List<String> CompletedAddedRowsAndGroupsNames;
    /* A list of the id's of all the rows that failed to add */
    public List<String> FailedToAddRowsAndGroups;
    /* List of all the additional rows added */
    public List<String> ExtraRowsAdded;
    /* A list of the duplicate row ids that user has attempted to add */
    public List<String> DuplicateRowsAndGroups;
    /* A list of the ids of all the rows that where added*/
    public List<String> AddedRowIds;
    /* A list of the displayNames of the rows that were added*/
    public List<String> AddedRowNames;
}
