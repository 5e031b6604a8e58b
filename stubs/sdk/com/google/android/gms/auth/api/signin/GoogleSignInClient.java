// Stand-in for Google sign-in's client. Its sign-in intent carries what the app asks for:
// "serverClientId" (the ID token's audience, when asked) and "requestEmail".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        intent.putExtra("requestEmail", options.requestEmail);
        if (options.serverClientId != null) {
            intent.putExtra("serverClientId", options.serverClientId);
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }
}
