/*
 * A server category list: the entries that can be chosen now (list) and the deactivated ones
 * that existing data may still name.
 */
package com.brivitra.haiku.resources.common.entity;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;

public class GenericCategoryListEntity extends Entity
{
    public ArrayList<GenericCategoryEntity> list = new ArrayList<>();
    public ArrayList<GenericCategoryEntity> deactivated = new ArrayList<>();
}
