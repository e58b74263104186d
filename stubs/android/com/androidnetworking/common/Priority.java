// Stand-in for an outside networking library that no registry serves, written from its callers.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
