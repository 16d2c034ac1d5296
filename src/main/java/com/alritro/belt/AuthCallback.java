/*
 * Receives the result of an auth call: onComplete gets the result Bundle, and onException reports
 * a failure.
 */
package com.alritro.belt;

import android.os.Bundle;

public interface AuthCallback {
    public abstract void onComplete(Bundle data);
    public abstract void onException();
}
