/*
 * One state entry: a numeric id, a display name and a state code, all read-only.
 */
package in.org.teldetro.pozo;

public class StateData {

    private int id;
    private String stateName;
    private String stateCode;

    public int getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateCode() {
        return stateCode;
    }
}
