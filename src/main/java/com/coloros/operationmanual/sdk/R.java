package com.coloros.operationmanual.sdk;

public final class R {

    private R() {
    }
}
