// Stand-in for the Play billing library, which no registry here serves: nothing is ever bought.
package com.android.billingclient.api;

public class Purchase {
}
