package compat;

import compat.ICompatibilityObserver;

/** The compatibility check: observers get the result of each requested check. */
interface ICompatibilityService {
    boolean registerObserver(ICompatibilityObserver observer);
    void unregisterObserver(ICompatibilityObserver observer);
    void requestCompatibilityData();
}
