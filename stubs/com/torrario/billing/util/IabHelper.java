package com.torrario.billing.util;

/**
 * Stand-in for the billing library's helper: only the type of a field that shooter never uses.
 */
public class IabHelper {
}
