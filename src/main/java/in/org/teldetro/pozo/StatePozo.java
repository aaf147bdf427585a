/*
 * Wraps a list of StateData in a field named data.
 */
package in.org.teldetro.pozo;

import java.util.List;

public class StatePozo {

    private List<StateData> data;

    public List<StateData> getData() {
        return data;
    }
}
