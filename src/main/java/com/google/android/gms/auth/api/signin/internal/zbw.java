/*
 * Loader callbacks for SignInHubActivity. When asked for a loader, it builds a zbc from the
 * activity and the clients returned by GoogleApiClient.getAllClients(). When that loader finishes,
 * the activity sets its result and closes.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

final class zbw implements LoaderManager.LoaderCallbacks<Void> {
    final SignInHubActivity zba;

    /**
     * The second argument is ignored; only the activity is kept.
     */
    public zbw(SignInHubActivity signInHubActivity, zbv unused) {
        this.zba = signInHubActivity;
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final Loader<Void> onCreateLoader(int i, Bundle bundle) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final void onLoaderReset(Loader<Void> loader) {
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public final void onLoadFinished(Loader<Void> loader, Void data) {
        SignInHubActivity signInHubActivity = this.zba;
        // setResult must run before finish so that the caller receives the result and data, taken
        // from the activity's static zba and zbb.
        signInHubActivity.setResult(SignInHubActivity.zba(signInHubActivity), SignInHubActivity.zbb(signInHubActivity));
        this.zba.finish();
    }
}
