// Stand-in for a class of an ad SDK whose other classes are not here (an ad service is not rebuilt): see README.md.
// A unit's configuration.
package com.fyber.inneractive.sdk.config;

public interface z {
}
