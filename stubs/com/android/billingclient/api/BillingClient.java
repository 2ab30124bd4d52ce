// Stand-in for the Play billing library, which no registry here serves: it only lets the app run,
// and it always answers unpaid.
package com.android.billingclient.api;

import android.content.Context;

public class BillingClient {
    public @interface BillingResponse {
        int BILLING_UNAVAILABLE = 3;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** No billing service is reached: the listener hears at once that billing is unavailable. */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
