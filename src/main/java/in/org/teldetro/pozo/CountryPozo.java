/*
 * Wraps a list of CountryData in a field named data.
 */
package in.org.teldetro.pozo;

import java.util.List;

public class CountryPozo {

    private List<CountryData> data;

    public List<CountryData> getData() {
        return data;
    }
}
