/*
 * Pairs a state id with its name; the no-argument constructor leaves id 0 and name "".
 */
package com.allmodulelib.beans;

public class StateBean {

    private int stateId;
    private String stateName = "";

    public StateBean() {
    }

    public StateBean(int stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    /**
     * Returns only the name, so any widget that renders items by toString shows the state name.
     */
    @Override
    public String toString() {
        return stateName;
    }
}
