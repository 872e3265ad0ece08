/*
 * Callback to refresh a view after shared data changes.
 */
package com.beltavio.confessit;

public interface IDataSetChangedListener {
    void notifyDataSetChanged();
}
