/*
 * Pairs a category value's number with its title, both as strings. Address and Phone use it for
 * their demographics type.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

@DataContract(name = "Epic.Chronicles.CategoryValueNumberAndTitle")
@ContractVersion(1)
final class CategoryValueNumberAndTitle
{
    @SuppressWarnings("unused") public String Number;
    @SuppressWarnings("unused") public String Title;
}
