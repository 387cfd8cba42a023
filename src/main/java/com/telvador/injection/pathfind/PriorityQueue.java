/*
 * A minimum-priority queue held as two parallel Arrays that stay the same length. enqueue appends,
 * and dequeue scans every entry to remove and return the lowest priority, with the earliest-added
 * entry winning ties.
 */
package com.telvador.injection.pathfind;

import com.badlogic.gdx.utils.Array;

public class PriorityQueue<T> {
    private Array<T> data;
    private Array<Float> priorities;

    public PriorityQueue() {
        data = new Array<>();
        priorities = new Array<>();
    }

    public void enqueue(T item, float priority) {
        data.add(item);
        priorities.add(priority);
    }

    /**
     * Callers must check size() first, since with no entries index 0 does not exist.
     */
    public T dequeue() {
        int bestInd = 0;
        for (int i = 0; i < data.size; i++) {
            if (priorities.get(i) < priorities.get(bestInd)) {
                bestInd = i;
            }
        }
        T item = data.get(bestInd);
        data.removeIndex(bestInd);
        priorities.removeIndex(bestInd);
        return item;
    }

    public int size() {
        return data.size;
    }

}
