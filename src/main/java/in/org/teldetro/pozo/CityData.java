/*
 * One city entry: a numeric id and its display name, read-only.
 */
package in.org.teldetro.pozo;

public class CityData {

    private int id;
    private String cityName;

    public int getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }
}
