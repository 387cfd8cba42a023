/*
 * Holds a named tutorial tip as an array of messages plus a position, currNum, that starts at 0.
 */
package com.telvador.injection;

public class TutorialTip {
    public String name;
    public int currNum;
    public String[] messages;

    public TutorialTip(String name, String[] messages) {
        this.name = name;
        this.messages = messages;
        currNum = 0;
    }

    /**
     * Wraps a single message in a one-element array.
     */
    public TutorialTip(String name, String message) {
        this.name = name;
        String[] messages = {message};
        this.messages = messages;
        currNum = 0;
    }
}
