package com.zaltanex.base;

/**
 * Called by the statistics service each time it collects the app's information.
 */
public interface IInfoStatistics {
    void onInfoStatistics();
}
