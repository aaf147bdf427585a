/*
 * One country entry: a numeric id and its display name, read-only.
 */
package in.org.teldetro.pozo;

public class CountryData {

    private int id;
    private String countryName;

    public int getId() {
        return id;
    }

    public String getCountryName() {
        return countryName;
    }
}
