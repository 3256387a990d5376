package com.dranonix.ilit.utility;

/**
 * Told whether the GetTOCItems call succeeded.
 */
public interface PostTOCCall {
    void onPostToc(boolean status);
}
