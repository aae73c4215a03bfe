/*
 * Carries one change, its value and selfChange flag, so that ContentChangeObserver can deliver
 * onChange later on a Handler's thread.
 */
package com.rensalor.db;

final class DispatchTask implements Runnable {
    final ContentChangeObserver observer;
    
    private boolean selfChange;
    
    private Object value;

    public DispatchTask(ContentChangeObserver observer, Object value, 
            boolean selfChange) {
        this.observer = observer;
        this.value = value;
        this.selfChange = selfChange;
    }
    @Override
    public final void run() {
        observer.onChange(value, selfChange);
    }
}
