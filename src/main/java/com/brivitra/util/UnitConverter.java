/*
 * Converts between metric and imperial units for weight, length and temperature; the weight
 * methods reject negative input with IllegalArgumentException. Composite results, such as feet
 * plus inches or pounds plus ounces, come back in the small holder classes.
 */
package com.brivitra.util;

public class UnitConverter {

    /**
     * Goes through kilograms, so 1000 grams gives 35.2736 ounces.
     */
    public static double gramsToOunces(double grams){
        if (grams < 0) throw new IllegalArgumentException("A negative weight is an invalid value");
        return kilogramsToOunces(grams/1000);
    }

    /**
     * Splits on the magnitude: 70 inches gives 5 feet and 10 inches, and the remainder keeps any
     * fraction, so 70.5 gives 10.5 inches.
     */
    public static FeetInches toFeetInches(double inches){
        boolean neg = false;
        if (inches < 0) {
            neg = true;
            inches = inches * -1;
        }
        long feet = (long)Math.floor(inches/12);
        inches = inches % 12;
        return new FeetInches(feet, inches, neg);

    }

     public static double inchesToMeters(double inches){
        return inchesToCentimeters(inches)/100;
    };

    /**
     * Uses 35.27360 ounces per kilogram; ouncesToKilograms divides by the same factor, so the pair
     * round-trips.
     */
    public static double kilogramsToOunces(double kilograms){
        if (kilograms < 0) throw new IllegalArgumentException("A negative weight is an invalid value");
        return kilograms*35.27360;
    };

    public static double metersToInches(double meters){
        return centimetersToInches(meters * 100);
    };

    public static double ouncesToGrams(double ounces){
        if (ounces < 0) throw new IllegalArgumentException("A negative weight is an invalid value");
        return ouncesToKilograms(ounces) * 1000;
    };

    public static double ouncesToKilograms(double ounces){
        if (ounces < 0) throw new IllegalArgumentException("A negative weight is an invalid value");
        return ounces/35.27360;
    };

    /**
     * 35 ounces gives 2 pounds and 3 ounces; the remainder keeps any fraction.
     */
    public static PoundsOunces toPoundsOunces(double ounces){
        if (ounces < 0) throw new IllegalArgumentException("A negative weight is an invalid value");
        boolean neg = false;
        if (ounces < 0) {
            neg = true;
            ounces = ounces * -1;
        }
        int pounds =  (int)Math.floor(ounces / 16);
        ounces = ounces % 16;
        return new PoundsOunces(pounds, ounces, neg);
    }

    /**
     * 100 C gives 212 F; fahrenheitToCelsius is the exact inverse.
     */
    public static double celsiusToFahrenheit(double c){
        return c * 9.0/5.0 + 32.0;
    }

    public static double centimetersToInches(double centimeters){
        return centimeters/2.54;
    }

    public static double fahrenheitToCelsius(double f){
        return (f - 32.0) * 5.0/9.0;
    }

    /**
     * Inverse of toFeetInches for non-negative values: 5 feet and 10 inches give 70.
     */
    public static double feetAndInchesToInches(long feet, double inches){
        return feet * 12.0 + inches;
    }

    public static double inchesToCentimeters(double inches){
        return inches*2.54;
    }

    public static double poundsOuncesToOunces(long pounds, double ounces){
        return pounds * 16.0 + ounces;
    }

    /**
     * Holds a weight split into whole pounds and the remaining ounces.
     */
    public static class PoundsOunces{

        private long pounds;
        private double ounces;

        PoundsOunces(int pounds, double ounces, boolean neg){
            this.pounds = pounds;
            this.ounces = ounces;

        }

        public double getOunces() {
            return ounces;
        }

        public long getPounds() {
            return pounds;
        }
    }

    /**
     * Holds a length split into whole feet and the remaining inches.
     */
    public static class FeetInches{
        private long feet;
        private double inches;

        FeetInches(long feet, double inches, boolean neg){
            this.feet = feet;
            this.inches = inches;

        }

        public long getFeet() {
            return feet;
        }

        public double getInches() {
            return inches;
        }
    }

}
