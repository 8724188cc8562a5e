/*
 * A singly linked first-in, first-out queue: inQueue links each new node after tail, outQueue
 * unlinks from head, and head and tail are null together when the queue is empty.
 */
package com.garleza.utilities;

public class Queue<ELEMENT> {
    private Element<ELEMENT> head;
    private Element<ELEMENT> tail;

    public void inQueue(ELEMENT value) {
        if (head == null) {
            head = tail = new Element<>(value);
        }
        else {
            tail.next = new Element<>(value);
            tail = tail.next;
        }
    }

    public boolean isEmpty() {
        return head == null;
    }

    public ELEMENT outQueue() {
        ELEMENT answer;
        if (head == null) {
            answer = null;
        }
        else {
            answer = head.value;
            head = head.next;
            // Clearing tail when the last node leaves keeps inQueue from linking onto a detached
            // node.
            if (head == null) {
                tail = null;
            }
        }
        return answer;
    }

    static class Element<TYPE> {
        Element<TYPE> next;
        final TYPE value;

        public Element(TYPE value) {
            this.value = value;
        }
    }
}
