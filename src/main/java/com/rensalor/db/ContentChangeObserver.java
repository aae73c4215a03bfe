/*
 * Base for table change observers. When no Handler was given, dispatchChange calls onChange on the
 * calling thread; otherwise it posts a DispatchTask, so onChange runs on the Handler's thread.
 * setSource and isFrom store and return the table the observer is tied to.
 */
package com.rensalor.db;

import android.os.Handler;

import com.rensalor.db.observer.Observer;

public abstract class ContentChangeObserver implements Observer {

    protected DbTable source;
    protected Handler mHandler;
    public ContentChangeObserver(Handler handler) {
        mHandler = handler;
    }
    
    @Override
    public void dispatchChange(Object values, boolean selfChange) {
        if (mHandler == null) {
            onChange(values, selfChange);
        } else {
            mHandler.post(new DispatchTask(this, values, selfChange));
        }
    }
    
    @Override
    public DbTable isFrom() {
        return source;
    }
    
    
    @Override
    public void setSource(DbTable table) {
        this.source = table;
    }
}
