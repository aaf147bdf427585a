/*
 * Wraps a list of CityData in a field named data.
 */
package in.org.teldetro.pozo;

import java.util.List;

public class CityPozo {

    private List<CityData> data;

    public List<CityData> getData() {
        return data;
    }
}
