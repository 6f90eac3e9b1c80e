/*
 * Declares a public and an internal setter for an empty view.
 */
package com.talvanix.core.view.pullRefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);
    public void setEmptyViewInternal(View emptyView);
}
