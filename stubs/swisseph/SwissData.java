/*
 * Stand-in for the Swiss Ephemeris Java port's shared settings (see SwissEph): the ephemeris path.
 */
package swisseph;

public class SwissData {
    public String ephePath;
}
