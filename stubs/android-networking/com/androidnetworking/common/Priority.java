/* Stand-in for the Fast Android Networking library (see AndroidNetworking): request priorities the app names. */
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM
}
