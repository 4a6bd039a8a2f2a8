/*
 * The category lists the schedule gives an admin time entry: the activity types the user may
 * choose and the mileage override reasons.
 */
package com.brivitra.haiku.resources.schedule;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

import java.util.ArrayList;
import java.util.List;

public class CategoryListsEntity extends Entity
{
    public List<GenericCategoryEntity> allowedActivityTypes = new ArrayList<>();
    public List<GenericCategoryEntity> allowedOverrides = new ArrayList<>();
}
