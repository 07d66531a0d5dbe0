// Stand-in for Google Mobile Ads' InitializationStatus: an empty marker; there are no adapters to report on.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
