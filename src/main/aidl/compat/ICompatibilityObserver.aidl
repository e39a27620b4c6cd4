package compat;

/** Receives the apps whose installed version has a compatibility problem and a newer fixed version. */
interface ICompatibilityObserver {
    void showListFragment(in List list);
}
