// Stand-in for AdMob's ad request under the name Splash calls it by, with its builder a_2, whose
// a() builds it. It carries nothing.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
