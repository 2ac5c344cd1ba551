// Stand-in for Firebase Authentication's AuthResult: the result type of a sign-in, sign-up or
// link Task; its callers only check the Task's outcome, so it carries nothing.
package com.google.firebase.auth;

public final class AuthResult {
}
