/*
 * Whether overlay permission is held, as reported by permissionState.
 */
package app.brix.rma;

public enum RuntimeState {
    GRANTED, MISSING
}
