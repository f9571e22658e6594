// Stand-in for the ZenroDor push core's register callback (name as the app calls it).
package com.zenrodor.core;

public abstract class f_2 {
    public abstract void a(k_2 platform);
}
