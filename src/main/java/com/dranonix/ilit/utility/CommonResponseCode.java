package com.dranonix.ilit.utility;

/**
 * Marker for the views that handle service responses; no member is referenced.
 */
public interface CommonResponseCode {
}
