// Stand-in for Aria (com.arialyy.aria) download library: the task handed to the listener callbacks (the app reads
// nothing from it).
package com.arialyy.aria.core.task;

public class DownloadTask {
}
