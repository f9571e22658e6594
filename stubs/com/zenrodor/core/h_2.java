// Stand-in for the ZenroDor push core's config (names as the app calls them): the app's receiver.
package com.zenrodor.core;

public class h_2 {
    private final l_2 receiver;

    public h_2(l_2 receiver) {
        this.receiver = receiver;
    }

    public l_2 c() {
        return receiver;
    }
}
