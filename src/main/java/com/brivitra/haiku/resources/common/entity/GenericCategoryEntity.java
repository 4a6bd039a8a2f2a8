/*
 * One entry of a server category list: its value (the code that identifies it), title and
 * abbreviation. Two entries are equal when their values are, so a list can be searched with a
 * probe that holds only the value.
 */
package com.brivitra.haiku.resources.common.entity;

import com.brivitra.switchboard.Entity;

import java.util.Objects;

public class GenericCategoryEntity extends Entity
{
    public String Value;
    public String Title;
    public String Abbreviation;

    @Override
    public boolean equals(Object other)
    {
        return other instanceof GenericCategoryEntity && Objects.equals(Value, ((GenericCategoryEntity) other).Value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(Value);
    }
}
