/*
 * Gives subclasses a no-argument base that builds the parent option with null arguments and false.
 */
package credentials;

import androidx.credentials.GetCustomCredentialOption;

public abstract class CustomCredentialOptionBase extends GetCustomCredentialOption {
    protected CustomCredentialOptionBase() {
        super(null, null, null, false);
    }
}
