/*
 * Holds a code with a display name and a description, ordered by name. The code is fixed at
 * construction, while the name and description can change. compareTo sorts by name without regard
 * to case, so a sorted list of items follows their names.
 */
package com.brivitra.clinical.lab.model;

/**
 * Implements a generic representation of a code object with a name and a description.
 */
public class LabCodeItem implements Comparable<LabCodeItem>
{
        /**
         * Set only through the constructors, since no setter exists.
         */
        private String code;
        public String getCode() { return this.code; }

        private String name;
        public String getName() { return this.name; }
        public void setName(String value) { this.name = value; }

        private String description;
        public String getDescription() { return this.description; }
        public void setDescription(String value) { this.description = value; }

        /**
         * Makes a code item with the given name and no description.
         * @param code The code to be used for this code item.
         * @param name The name of the object.
         */
        public LabCodeItem(String code, String name)
        {
            // Delegates with an empty description rather than null.
            this(code, name, "");
        }

        /**
         * Makes a code item.
         * @param code The code to be used for this code item.
         * @param name The name of the object.
         * @param description The description of the object.
         */
        public LabCodeItem(String code, String name, String description)
        {
            this.code = code;
            this.name = name;
            this.description = description;
        }

        /**
         * Null names sort as empty strings, so they come first: null, apple and Banana sort in
         * that order. Code and description are ignored, so two items whose names differ only in
         * case compare as 0.
         */
        @Override
        public int compareTo(LabCodeItem another)
        {
            String name1 = this.getName();
            String name2 = another.getName();

            if (name1 == null)
            {
                name1 = "";
            }
            if (name2 == null)
            {
                name2 = "";
            }

            return name1.compareToIgnoreCase(name2);
        }
}
