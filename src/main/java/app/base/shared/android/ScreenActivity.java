/*
 * Declares the calls that the cache service makes on a registered screen while a download goes on.
 * Both progress calls use DownloadState's 0..1000 scale, so one bar can show either of them. These
 * calls may arrive off the main thread, so a screen moves to it before it touches its views.
 */
package app.base.shared.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The screen that follows the cache service's download: progress, retries, errors and the end.
 * The service may call it from any thread.
 */
public interface ScreenActivity {
    void onDownloadFinished() throws RemoteException;

    void onRetry() throws RemoteException;

    /** A step's progress, on a 0..1000 scale, with its title and its percent text. */
    void onProgress(String title, String text, int progress) throws RemoteException;

    /** The files' progress, on a 0..1000 scale, with its title and its "MB done / MB total" text. */
    void onSizeProgress(String title, String text, int progress) throws RemoteException;

    /** An error: the Throwable under THROWABLE_KEY, and IS_FATAL_KEY when the download stopped. */
    void onError(Bundle bundle) throws RemoteException;
}
