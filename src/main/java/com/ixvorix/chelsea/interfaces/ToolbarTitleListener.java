/*
 * Lets a fragment set its host's toolbar title, as WebviewFragment does.
 */
package com.ixvorix.chelsea.interfaces;

public interface ToolbarTitleListener {
    void setToolbarTitle(String title);
}
