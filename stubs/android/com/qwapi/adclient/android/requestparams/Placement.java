/* Stand-in for the QW ad SDK's request parameter (an ad service is not rebuilt here). */
package com.qwapi.adclient.android.requestparams;

public enum Placement {
	bottom
}
