// Stand-in for Aria (com.arialyy.aria) download library: the entry point. Aria.download(obj) gives the receiver that
// registers obj for task callbacks, creates HTTP download tasks, drives them (stop/resume/cancel) and lists them.
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public final class Aria {

    private Aria() {
    }

    /** The download receiver bound to {@code obj} (an Activity, Fragment or any object with a listener proxy). */
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
