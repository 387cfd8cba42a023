/*
 * Carries an energy count, a success flag and a processImmediately flag that starts false.
 * toString prints them as, for example, 5(true).
 */
package com.telvador.injection.systems;

// The result of an action
public class ActionResult {

    public int energy;
    public boolean success;
    public boolean processImmediately = false;

    public ActionResult(int energy, boolean success) {
        this.energy = energy;
        this.success = success;
    }

    public ActionResult(boolean success) {
        this.energy = 0;
        this.success = success;
    }

    @Override
    public String toString() {
        return energy + "(" + success + ")";
    }

}
