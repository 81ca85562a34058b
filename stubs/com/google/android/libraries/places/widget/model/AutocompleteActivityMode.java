/* Stand-in for the Places SDK: how the picker is shown. */
package com.google.android.libraries.places.widget.model;

/**
 * Lacks the SDK's OVERLAY mode.
 */
public enum AutocompleteActivityMode { FULLSCREEN }
