/*
 * A synchronized FIFO of pending events with one "current" slot. popEvent takes the head and
 * remembers it as current, and revert puts that current event back at the front for a retry.
 * pushEvent refuses an event equal to the current one and moves an equal queued event to the tail.
 * Every method locks the queue instance, so producers and the consumer share one monitor.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.logger.Logger;

import java.util.LinkedList;

public class EventsQueue {
    private static final String CLASS_TAG = "EventsQueue";
    private LinkedList<Event> mEvents;
    private Event             mCurrentEvent;

    public EventsQueue() {
        mEvents = new LinkedList<Event>();
    }

    public synchronized Event popEvent() {
        Event ev;
        if (mEvents.isEmpty()) {
            ev = null;
        } else {
            ev = mEvents.poll();
            if (ev != null) {
                // Only a polled event becomes current, so popping an empty queue keeps the
                // previous current event.
                mCurrentEvent = ev;
            }
        }
        return ev;
    }

    public synchronized void pushEvent(Event event) {
        if (event.equals(mCurrentEvent)) {
            Logger.e(CLASS_TAG, "add same as current event: " + event.getResponseCode());
        } else {
            // remove drops the first equal entry, so a repeated push leaves one copy at the tail
            // rather than two.
            if (mEvents.remove(event)) {
                Logger.e(CLASS_TAG, "add same event: " + event.getResponseCode());
            }
            mEvents.addLast(event);
        }
    }

    public synchronized void revert() {
        if (mCurrentEvent != null) {
            // addFirst makes the reverted event the next one popped, ahead of anything pushed
            // meanwhile.
            mEvents.addFirst(mCurrentEvent);
            mCurrentEvent = null;
        }
    }

    public synchronized boolean isEmpty() {
        return mEvents.isEmpty();
    }

    public synchronized Event getCurrentEvent() {
        return mCurrentEvent;
    }

    public synchronized void replaceCurrent(Event event) {
        mCurrentEvent = event;
    }
    
    public synchronized void clear() {
        // Only the pending list is emptied; the current event stays until revert or replaceCurrent
        // changes it.
        mEvents.clear();
    }

}
