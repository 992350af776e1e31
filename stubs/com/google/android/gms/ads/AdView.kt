// Stand-in for the Google Mobile Ads banner view, which is not rebuilt here: only the type is named.
package com.google.android.gms.ads

class AdView
