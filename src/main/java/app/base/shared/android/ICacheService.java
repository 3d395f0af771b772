/*
 * Declares what a bound screen calls on the download cache service, and the local binder the
 * service hands out. A screen turns the binder it receives into this interface with
 * Stub.asInterface and then calls the methods directly. It passes itself to registerCallback to
 * get progress and errors as ScreenActivity calls, and unregisterCallback ends them.
 */
package app.base.shared.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What a screen asks of the cache service once bound: start or stop the download, log out, and
 * read the progress. The service lives in the app's process, so its binder is handed over as is.
 */
public interface ICacheService {
    boolean needsDownload(String downloadMode) throws RemoteException;

    boolean isDownloading() throws RemoteException;

    String getDownloadMode() throws RemoteException;

    void stopDownload(boolean instantOffline) throws RemoteException;

    void startDownload(String downloadMode) throws RemoteException;

    void logout() throws RemoteException;

    int getProgress() throws RemoteException;

    String getProgressTitle() throws RemoteException;

    String getProgressText() throws RemoteException;

    int getLastProgress() throws RemoteException;

    boolean isSynchronizing() throws RemoteException;

    void registerCallback(ScreenActivity screenActivity) throws RemoteException;

    void unregisterCallback(ScreenActivity screenActivity) throws RemoteException;

    boolean isLoggingOut() throws RemoteException;

    boolean isRetryable() throws RemoteException;

    /** The service's side: a local binder. */
    abstract class Stub extends Binder implements ICacheService {
        /** The service behind [binder], which the service returned from onBind. */
        public static ICacheService asInterface(IBinder binder) {
            // A plain cast, so it works only on the Stub object itself; any other binder fails
            // with a ClassCastException.
            return (ICacheService) binder;
        }
    }
}
