package com.facebook.ads;

/**
 * Stand-in for the audience network SDK's ad (no ads service here).
 */
public interface Ad {
}
